/*
 * Turns a non-2xx Retrofit response into a MelvilixError: the error body read with Gson into
 * MelvilixError's own fields, plus the HTTP status code. An empty or unreadable body gives an
 * error carrying only the status code and the HTTP message. A failed call becomes a
 * NETWORK_ERROR when it failed on I/O.
 */
package in.melvilix.client.network.sdk;

import android.text.TextUtils;

import com.google.gson.Gson;

import in.melvilix.client.utils.MelvilixLogger;

import java.io.IOException;

import retrofit2.Response;

public class ErrorUtils {

    private static final String TAG = "ErrorUtils";

    private ErrorUtils() {
    }

    public static MelvilixError parseError(Response<?> response) {
        MelvilixError error = null;
        try {
            if (response.errorBody() != null) {
                String body = response.errorBody().string();
                if (!TextUtils.isEmpty(body)) {
                    error = new Gson().fromJson(body, MelvilixError.class);
                }
            }
        } catch (Exception e) {
            // IOException while reading, or a body that is not a MelvilixError JSON object.
            MelvilixLogger.debug(TAG, "parseError : " + e.getMessage());
            error = null;
        }
        if (error == null) {
            error = new MelvilixError();
        }
        error.setStatusCode(response.code());
        // Callers show getMessage(); fall back to the server text, then to the HTTP message.
        if (TextUtils.isEmpty(error.getMessage())) {
            error.setMessage(!TextUtils.isEmpty(error.getError_message()) ? error.getError_message() : response.message());
        }
        return error;
    }

    /**
     * Only IOException failures, such as no connection or a timeout, are tagged NETWORK_ERROR.
     * Other throwables get the given message and no error type.
     */
    public static MelvilixError parseFailure(Throwable t, String message) {
        MelvilixError error = new MelvilixError();
        if (t instanceof IOException) {
            error.setError(MelvilixError.Error.NETWORK_ERROR.toString());
            error.setErrorType(MelvilixError.Error.NETWORK_ERROR);
            error.setMessage("Network Connection Error");
        } else {
            error.setMessage(message);
        }
        return error;
    }
}
