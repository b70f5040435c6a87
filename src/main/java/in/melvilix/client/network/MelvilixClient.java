/*
 * Gives the app one entry point to the Melvilix backend over Retrofit. init must run first: it
 * creates the singleton with the application context, stores the client id and secret, builds the
 * Retrofit API for the chosen environment, and starts device setup. Most requests first get a
 * sign-in access token from MelvilixOauthToken, then enqueue the Retrofit call with that token as
 * header and pass the body or a MelvilixError to the caller's MelvilixCallback. Registration uses the
 * client OAuth header instead. On success it saves the returned token, profile and tuning values
 * to preferences and Settings, then sets the BLE scan modes and starts GCM setup.
 */
package in.melvilix.client.network;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import in.melvilix.client.ble.BLEscan;
import in.melvilix.client.ble.BleManager;
import in.melvilix.client.firebase.AnalyticsHelper;
import in.melvilix.client.network.pojo.beans.AppData;
import in.melvilix.client.network.pojo.beans.User;
import in.melvilix.client.network.pojo.request.CreateTransactionRequestPOJO;
import in.melvilix.client.network.pojo.request.NearbyDevicesRequest;
import in.melvilix.client.network.pojo.request.RecordRequest;
import in.melvilix.client.network.pojo.request.UserRegistratrionRequest;
import in.melvilix.client.network.pojo.response.NearbyDevicesResponce;
import in.melvilix.client.network.pojo.response.TransactionResponse;
import in.melvilix.client.network.pojo.response.UserRegistrationResponce;
import in.melvilix.client.network.sdk.MelvilixAPI;
import in.melvilix.client.network.sdk.MelvilixAccessToken;
import in.melvilix.client.network.sdk.MelvilixCallback;
import in.melvilix.client.network.sdk.MelvilixEnvironment;
import in.melvilix.client.network.sdk.MelvilixError;
import in.melvilix.client.network.sdk.MelvilixOauthToken;
import in.melvilix.client.network.sdk.MelvilixRetrofitManager;
import in.melvilix.client.network.sdk.ErrorUtils;
import in.melvilix.client.network.sdk.RetroFitClientMelvilix;
import in.melvilix.client.utils.Constant;
import in.melvilix.client.utils.MelvilixLogger;
import in.melvilix.client.utils.MelvilixManager;
import in.melvilix.client.utils.MelvilixPrefrence;
import in.melvilix.client.utils.Settings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MelvilixClient {

    private static final String TAG = "MelvilixClient";
    /**
     * Preference name of the token store that loadUserInformation writes after a successful
     * registration.
     */
    private static final String SIGNIN_TOKEN = "signin_token";
    private static MelvilixClient instance;
    /**
     * This is static and is set only in init when validation passes, so it stays null otherwise.
     * Only getUserRegistration sends it.
     */
    private static String clientOuthHeader;
    private MelvilixAPI retrofitClient;
    private Context mContext;
    private String clientID;
    private String clientSecret;
    private MelvilixOauthToken oauthToken;
    /**
     * Makes init set the id, secret, environment and Retrofit client only once per process.
     */
    private boolean initialized = false;
    private MelvilixEnvironment environment;
    private MelvilixPrefrence mPref;

    /**
     * Uses double-checked locking so that concurrent first calls create one instance. The context
     * passed by any later caller is ignored.
     */
    private static MelvilixClient getInstance(Context context) {
        if (instance == null) {
            synchronized (MelvilixClient.class) {

                if (instance == null) {
                    instance = new MelvilixClient(context);
                    MelvilixLogger.debug(TAG, "Melvilix instance created");
                }
            }

        }
        return instance;
    }

    /**
     * Returns null until init has run.
     */
    public static MelvilixClient getInstance() {
        return instance;
    }

    private MelvilixClient(Context context) {
        // The application context is kept so that the singleton does not hold on to an Activity.
        this.mContext = context.getApplicationContext();
        mPref = MelvilixPrefrence.getInstance(mContext);
        // This token source supplies the sign-in access token for every request except
        // registration. A 400 answer to registration clears it.
        oauthToken = new MelvilixOauthToken(context);
    }

    public void enableLog(boolean isLogEnabled) {
        if (isLogEnabled) {
            MelvilixLogger.enableLogs();
        } else {
            MelvilixLogger.disableLogs();
        }
    }

    /**
     * Later calls keep the first id, secret and environment, but still call startDeviceSetup every
     * time. initialized becomes true even when validation fails; retrofitClient then stays null,
     * and later init calls cannot supply new credentials.
     */
    public static void init(@NonNull Context context, @NonNull String clientID, @NonNull String clientSecret, @NonNull MelvilixEnvironment environment) {
        getInstance(context);
        if (!instance.initialized) {
            instance.environment = environment;
            MelvilixLogger.debug(TAG, "Init()" + "clientID :" + clientID + "MelvilixEnvironment :" + environment.getBaseUrl());
            instance.clientID = clientID;
            instance.clientSecret = clientSecret;
            if (!MelvilixLogger.isEnableLogs()) {
                MelvilixLogger.disableLogs();
            }
            if (instance.validate()) {
                // Example: id "abc" and secret "xyz" give the header "OAuth abc:xyz".
                clientOuthHeader = "OAuth " + clientID + ":" + clientSecret;
                instance.initRetrofitClient();
            }
            instance.initialized = true;
        }
        MelvilixManager.getInstance().startDeviceSetup();
    }

    private void initRetrofitClient() {
        // A null environment falls back to SANDBOX. The same value is stored in Settings, so other
        // components read the environment that set the Retrofit base URL.
        if (environment == null) {
            environment = MelvilixEnvironment.SANDBOX;
        }
        Settings.getInstance().setEnvironment(environment);
        RetroFitClientMelvilix.initRetroFitClient(environment);
        retrofitClient = RetroFitClientMelvilix.getMelvilixRetroFitClient();
        MelvilixLogger.debug(TAG, "initRetrofitClient()" + "MelvilixEnvironment :" + environment.getBaseUrl());
    }

    /**
     * Validation fails if the id or the secret is null or empty. Every request method except
     * registration then returns without sending anything and without calling its callback;
     * registration reports an error to its callback.
     */
    private synchronized boolean validate() {
        if (TextUtils.isEmpty(clientID) || TextUtils.isEmpty(clientSecret)) {
            MelvilixLogger.sdkDebug(TAG, "Please make sure ClientID and ClientSecret exists, clientID :" + clientID);
            return false;
        }
        MelvilixLogger.sdkDebug(TAG, "validate()" + "clientID :" + clientID);
        return true;
    }

    public String getClientID() {
        return clientID;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * A null callback is allowed, and the result is then dropped.
     */
    private <T> void sendResponse(MelvilixCallback callback, T response) {
        if (callback != null) {
            callback.success(response);
        }
    }

    private void sendError(MelvilixCallback callback, MelvilixError error) {
        if (callback != null) {
            callback.error(error);
        }
    }

    /**
     * Turns a non-success Retrofit response into a MelvilixError through ErrorUtils and delivers it.
     * The status code and message are logged after the callback runs.
     */
    private void sendError(MelvilixCallback callback, Response response) {
        MelvilixError error = ErrorUtils.parseError(response);
        sendError(callback, error);
        MelvilixLogger.sdkDebug(TAG, error.getStatusCode() + error.getMessage());
    }

    private void sendError(MelvilixCallback callback, Call call, Throwable t) {
        MelvilixLogger.debug(TAG, "Error : " + t.getMessage() + " , isExecuted " + call.isExecuted() + " , isCanceled " + call.isCanceled());
        // Throwables other than IOException get a message with the call state.
        sendError(callback, ErrorUtils.parseFailure(t, "Error : " + t.getMessage() + " , isExecuted " + call.isExecuted() + " , isCanceled " + call.isCanceled()));
    }

    /**
     * Get nearby devices list using default token
     *
     * @param nearbyDevicesRequest
     * @param melvilixCallback
     */
    public synchronized void getDeviceListDefault(final NearbyDevicesRequest nearbyDevicesRequest, final MelvilixCallback<NearbyDevicesResponce> melvilixCallback) {
        // The request is sent only after the sign-in token arrives. A token failure is passed to
        // the caller unchanged, and no network call is made. synchronized covers only starting the
        // token fetch, not the callbacks that run later.
        if (validate()) {
            oauthToken.getSignInToken(new MelvilixCallback<MelvilixAccessToken>() {
                @Override
                public void success(final MelvilixAccessToken melvilixAccessToken) {
                    Call<NearbyDevicesResponce> call = retrofitClient.getDevice(melvilixAccessToken.getHeaderAccessToken(), nearbyDevicesRequest);
                    call.enqueue(new Callback<NearbyDevicesResponce>() {
                        @Override
                        public void onResponse(Call<NearbyDevicesResponce> call, Response<NearbyDevicesResponce> response) {
                            if (response.isSuccessful()) {
                                sendResponse(melvilixCallback, response.body());
                            } else {
                                sendError(melvilixCallback, response);
                            }
                        }

                        @Override
                        public void onFailure(Call<NearbyDevicesResponce> call, Throwable t) {
                            sendError(melvilixCallback, call, t);
                        }
                    });
                }

                @Override
                public void error(MelvilixError error) {
                    sendError(melvilixCallback, error);
                }
            });
        }
    }

    /**
     * Create transaction with token and   body of CreateTransactionRequestPOJO
     *
     * @param createTransactionRequestPOJO
     * @param callback
     */
    public synchronized void createTransaction(final CreateTransactionRequestPOJO createTransactionRequestPOJO, final MelvilixCallback<TransactionResponse> callback) {
        // Follows the same token-then-call flow as getDeviceListDefault. A successful HTTP
        // response delivers the TransactionResponse body, and anything else becomes a MelvilixError.
        if (validate()) {
            oauthToken.getSignInToken(new MelvilixCallback<MelvilixAccessToken>() {
                @Override
                public void success(final MelvilixAccessToken melvilixAccessToken) {
                    Call<TransactionResponse> call = retrofitClient.createTransaction(melvilixAccessToken.getHeaderAccessToken(), createTransactionRequestPOJO);
                    call.enqueue(new Callback<TransactionResponse>() {
                        @Override
                        public void onResponse(Call<TransactionResponse> call, Response<TransactionResponse> response) {
                            if (response.isSuccessful()) {
                                sendResponse(callback, response.body());
                            } else {
                                sendError(callback, response);
                            }
                        }

                        @Override
                        public void onFailure(Call<TransactionResponse> call, Throwable t) {
                            sendError(callback, call, t);
                        }
                    });
                }

                @Override
                public void error(MelvilixError error) {
                    sendError(callback, error);
                }
            });
        }
    }

    /**
     * Method to send Pay record to Server
     *
     * @param payRecord
     */
    public synchronized void sendPayRecords(String payRecord) {
        // The record string is wrapped before validation, so a client that fails validation still
        // builds the request but never sends it.
        final RecordRequest request = new RecordRequest();
        request.setA(payRecord);
        if (validate()) {
            // Fire and forget: there is no callback, so success and every failure, including a
            // token failure, are only logged.
            oauthToken.getSignInToken(new MelvilixCallback<MelvilixAccessToken>() {
                @Override
                public void success(final MelvilixAccessToken melvilixAccessToken) {
                    Call<Void> call = retrofitClient.sendRecords(melvilixAccessToken.getHeaderAccessToken(), request);
                    call.enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (response.isSuccessful()) {
                                MelvilixLogger.debug(TAG, " record Send");
                            } else {
                                MelvilixLogger.debug(TAG, " record Failed");
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            MelvilixLogger.debug(TAG, "Pay record Failed");
                        }
                    });
                }

                @Override
                public void error(MelvilixError error) {
                    MelvilixLogger.debug(TAG, "Pay record Failed");
                }
            });
        }
    }

    /**
     * To check the status of transactionId
     *
     * @param transactionId
     * @param callback
     */
    public synchronized void getTransactionStatus(final int transactionId, final MelvilixCallback<TransactionResponse> callback) {
        // The transactionId is captured for the Retrofit call that runs once the sign-in token is
        // available. Results and errors flow back as in createTransaction.
        if (validate()) {
            oauthToken.getSignInToken(new MelvilixCallback<MelvilixAccessToken>() {
                @Override
                public void success(final MelvilixAccessToken melvilixAccessToken) {
                    final Call<TransactionResponse> call = retrofitClient.getTransactionStatus(melvilixAccessToken.getHeaderAccessToken(), transactionId);
                    call.enqueue(new Callback<TransactionResponse>() {
                        @Override
                        public void onResponse(Call<TransactionResponse> call, Response<TransactionResponse> response) {
                            if (response.isSuccessful()) {
                                sendResponse(callback, response.body());
                            } else {
                                sendError(callback, response);
                            }
                        }

                        @Override
                        public void onFailure(Call<TransactionResponse> call, Throwable t) {
                            sendError(callback, call, t);
                        }
                    });
                }

                @Override
                public void error(MelvilixError error) {
                    sendError(callback, error);
                }
            });
        }
    }


    /**
     * User registration for MELVILIX Client
     *
     * @param mobileNumber
     * @param emailId
     * @param first_name
     * @param last_name
     * @param profileImageUrl
     * @param callback
     */
    public synchronized void getUserRegistration(@NonNull String mobileNumber, String emailId, String first_name, String last_name, String profileImageUrl, final MelvilixCallback<UserRegistrationResponce> callback) {
        // Registration skips validate and the sign-in token and uses the client OAuth header from
        // init. If init failed validation or had no environment URL, retrofitClient is null and
        // the caller gets an error instead.
        if (retrofitClient == null) {
            sendError(callback, new MelvilixError("Please make sure ClientID, ClientSecret and environment are set in init", null));
            return;
        }
        final UserRegistratrionRequest request = MelvilixRetrofitManager.getInstance().setUserRegistration(mobileNumber, emailId, first_name, last_name, profileImageUrl);
        // The GCM id is read now so that loadUserInformation can decide whether to mark the push
        // token as sent.
        final String gcm_id = request.getHandset().getGcm_id();
        Call<UserRegistrationResponce> call = retrofitClient.getUserRegistration(clientOuthHeader, request);
        call.enqueue(new Callback<UserRegistrationResponce>() {
            @Override
            public void onResponse(Call<UserRegistrationResponce> call, Response<UserRegistrationResponce> response) {
                if (response.isSuccessful()) {
                    UserRegistrationResponce userResponce = response.body();
                    // The caller is notified before the token, profile and settings are saved, so
                    // code in the callback cannot yet rely on them.
                    sendResponse(callback, userResponce);
                    loadUserInformation(userResponce, gcm_id);
                    loadPaymentOption();
                    MelvilixLogger.debug(TAG, "******* Binding Success ********");
                } else {
                    // A 400 answer clears the stored sign-in token before the error is reported.
                    if (response != null && response.code() == 400) {
                        oauthToken.clearToken();
                    }
                    MelvilixLogger.debug(TAG, "******* Binding Failed ******** ");
                    sendError(callback, response);
                }
            }

            @Override
            public void onFailure(Call<UserRegistrationResponce> call, Throwable t) {
                sendError(callback, call, t);
                MelvilixLogger.debug(TAG, "******* Binding Failed ******** " + t.getMessage());
            }
        });
    }

    private void loadPaymentOption() {
        // Any receiver registered for this action learns that registration succeeded and that
        // payment options can be loaded.
        Intent bindingSucess = new Intent("in.melvilix.client.LOAD_PAYMENT_OPTION");
        mContext.sendBroadcast(bindingSucess);
    }


    private void loadUserInformation(UserRegistrationResponce userRegistrationResponce, String gcm_id) {
        Settings settings = Settings.getInstance();
        MelvilixAccessToken melvilixAccessToken = userRegistrationResponce.getToken();
        User user = userRegistrationResponce.getUser();
        // The access token from the response is written to the SIGNIN_TOKEN store, together with
        // the user's email and phone.
        MelvilixOauthToken token = new MelvilixOauthToken(mContext, SIGNIN_TOKEN);
        token.createToken(melvilixAccessToken.getJSON());
        token.saveUserDetails(user.getEmail(), userRegistrationResponce.getPhone());
        // The flag is set once, only when a non-empty GCM id was sent and the flag is still false;
        // it is never reset here.
        if (!mPref.getBoolean("sentTokenToServer") && !TextUtils.isEmpty(gcm_id)) {
            mPref.put("sentTokenToServer", true);
            mPref.commit();
        }
        AnalyticsHelper.getInstance(mContext).setUserProperty(Constant.ANALYTICS_USER_INFO, userRegistrationResponce.getPhone());
        settings.setUserMobile(userRegistrationResponce.getPhone());
        settings.setUserEmail(user.getEmail());
        settings.setFirstName(user.getFirst_name());
        settings.setLastName(user.getLast_name());

        AppData appData = userRegistrationResponce.getAppdata();
        if (appData != null) {
            // Each present value is parsed with Integer.parseInt, so "30" is stored as 30. A
            // non-numeric string throws NumberFormatException, which skips the rest of this method
            // and the payment-option broadcast. A single commit saves all four values.
            String next_call = appData.getApi_time_interval();
            if (!TextUtils.isEmpty(next_call)) {
                mPref.put(Constant.NEXT_CALL_AFTER_BEACON_DETECTION_TIME_KEY, Integer.parseInt(next_call));
            }
            String max_beacon = appData.getShow_max_beacon();
            if (!TextUtils.isEmpty(max_beacon)) {
                mPref.put(Constant.SHOW_MAX_DETECTED_BEACON_KEY, Integer.parseInt(max_beacon));
            }
            String tempBeaconData_time = appData.getTemp_detected_time();
            if (!TextUtils.isEmpty(tempBeaconData_time)) {
                mPref.put(Constant.TEMP_SAVE_DETECTED_BEACON_TIME_KEY, Integer.parseInt(tempBeaconData_time));
            }
            String waitTime = appData.getWait_ui_time();
            if (!TextUtils.isEmpty(waitTime)) {
                mPref.put(Constant.WAITIMG_TIME_FOR_BLUETOOTH_SCAN_KEY, Integer.parseInt(waitTime));
            }
            mPref.commit();
        }

        // The single allow_background_processing flag sets both the background-scan and the
        // location-based-scan preferences. When it is true, the BLEscan instance is also created.
        if (isJellybean()) {
            boolean allowBackgroundProcessing = userRegistrationResponce.isAllow_background_processing();
            MelvilixLogger.debug(TAG, "Allow_background_processing  : " + allowBackgroundProcessing);
            if (allowBackgroundProcessing) {
                BLEscan.getInstance();
            }
            BleManager.getInstance().setBleAppBackgroundScanmode(allowBackgroundProcessing);
            BleManager.getInstance().setLocationBasedBLEscanMode(allowBackgroundProcessing);
        }
        // GCM setup starts only when the server returned a sender id.
        if (!TextUtils.isEmpty(userRegistrationResponce.getGcm_sender_id()))
            MelvilixManager.getInstance().startGcmSetup(userRegistrationResponce.getGcm_sender_id());
    }

    private boolean isJellybean() {
        // True on API level 18 (JELLY_BEAN_MR2) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        } else {
            return false;
        }
    }
}
