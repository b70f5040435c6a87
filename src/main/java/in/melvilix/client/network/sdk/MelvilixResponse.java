/*
 * Carries the outcome of a transaction as a message and a Status, filled by Gson from the reason
 * and status keys or by the public constructor. It implements Parcelable so it can cross Android
 * component boundaries. writeToParcel and the private Parcel constructor must write and read the
 * same fields in the same order.
 */
package in.melvilix.client.network.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * This class provides with response message associated with rest API after
 * initiating transaction between app and the API.
 */

public class MelvilixResponse implements Parcelable {

    /** Provides information about payment status of the transaction. */
    public enum Status {
        SUCCESSFUL,
        FAILED,
        CANCELLED,
        NOT_REGISTERED,
        NETWORK_UNAVAILABLE
    }

    /** Response message given by the API */
    @SerializedName("reason")
    protected String message = null;

    /** Response status SUCCESSFUL, FAILED, CANCELLED, NOT_REGISTERED or NETWORK_UNAVAILABLE */
    @SerializedName("status")
    protected Status status = null;

    MelvilixResponse(){

    }

    /** Constructs a response with the given message and status. */
    public MelvilixResponse(String message, Status status) {
        this.message = message;
        this.status = status;
    }

    /** Gives response message returned by the API */
    public String  getMessage  () {
        return message;
    }

    /** Instance of Status enum. @see Status */
    public Status  getStatus   () {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        // A null status is encoded as -1 because no ordinal is negative, and the reader maps -1
        // back to null.
        dest.writeInt(status == null ? -1 : status.ordinal());
    }

    private MelvilixResponse(Parcel in) {
        message = in.readString();
        int status_ordinal = in.readInt();
        // Decodes by ordinal: FAILED is written as 1 and read back as values()[1]. Inserting or
        // reordering Status constants shifts the ordinals, so parcels written before such a change
        // are misread.
        status = status_ordinal == -1 ? null : Status.values()[status_ordinal];
    }

    public static final Parcelable.Creator<MelvilixResponse> CREATOR = new Parcelable.Creator<MelvilixResponse>() {
        @Override
        public MelvilixResponse createFromParcel(Parcel source) {
            return new MelvilixResponse(source);
        }

        @Override
        public MelvilixResponse[] newArray(int size) {
            return new MelvilixResponse[size];
        }
    };
}
