/*
 * Push registration, started by MelvilixManager.startGcmSetup with the sender id under
 * Constant.SENDER_ID_KEY. On its worker thread it gets a GCM token for that sender, stores it in
 * MelvilixPrefrence under "gcm_token" (where MelvilixRetrofitManager reads the handset's gcm_id)
 * and registers the bound user again, so the backend receives the token; on that success
 * MelvilixClient marks sentTokenToServer.
 */
package in.melvilix.client.pushNotifications;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import in.melvilix.client.network.MelvilixClient;
import in.melvilix.client.network.pojo.response.UserRegistrationResponce;
import in.melvilix.client.network.sdk.MelvilixCallback;
import in.melvilix.client.network.sdk.MelvilixError;
import in.melvilix.client.network.sdk.MelvilixOauthToken;
import in.melvilix.client.utils.Constant;
import in.melvilix.client.utils.MelvilixLogger;
import in.melvilix.client.utils.MelvilixPrefrence;
import in.melvilix.client.utils.Settings;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String senderId = intent == null ? null : intent.getStringExtra(Constant.SENDER_ID_KEY);
        if (TextUtils.isEmpty(senderId)) {
            MelvilixLogger.error(TAG, "no sender id");
            return;
        }
        String token;
        try {
            token = InstanceID.getInstance(this).getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        } catch (IOException e) {
            MelvilixLogger.error(TAG, "token request failed : " + e.getMessage());
            return;
        }
        MelvilixLogger.debug(TAG, "GCM token : " + token);
        MelvilixPrefrence pref = MelvilixPrefrence.getInstance(this);
        pref.put(Constant.GCM_TOKEN_KEY, token);
        pref.commit();
        sendRegistrationToServer();
    }

    /**
     * Registers again with the details saved at binding; the request's handset carries the token.
     */
    private void sendRegistrationToServer() {
        MelvilixClient client = MelvilixClient.getInstance();
        MelvilixOauthToken oauthToken = new MelvilixOauthToken(this);
        String phone = oauthToken.getUserPhone();
        if (client == null || TextUtils.isEmpty(phone)) {
            MelvilixLogger.error(TAG, "SDK not initialised or no bound user, token not sent");
            return;
        }
        Settings settings = Settings.getInstance();
        client.getUserRegistration(phone, oauthToken.getUserEmail(), settings.getFirstName(),
                settings.getLastName(), settings.getUserProfileImageUrl(),
                new MelvilixCallback<UserRegistrationResponce>() {
                    @Override
                    public void success(UserRegistrationResponce response) {
                        MelvilixLogger.debug(TAG, "GCM token sent to server");
                    }

                    @Override
                    public void error(MelvilixError melvilixError) {
                        MelvilixLogger.error(TAG, "GCM token not sent : " + melvilixError.getMessage());
                    }
                });
    }
}
