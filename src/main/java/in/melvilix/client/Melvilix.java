/*
 * Public entry point of the SDK: init creates one shared Melvilix bound to the application context,
 * then sets up MelvilixClient with the credentials and environment. After that, callers get the
 * object with getInstance() and use it to register the user (bindWithMelvilix), start or stop beacon
 * scanning, and open MelvilixScreen. Every BLE action first calls isBleSupport, which needs both
 * handset Bluetooth support from BleManager and API level 18 or higher. Settings holds the shared
 * state: the constructor gives it the application context, and once startMelvilixScreen sets its
 * screen flag, stopMelvilixScan refuses to stop scanning.
 */
package in.melvilix.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.widget.Toast;

import in.melvilix.client.ble.BLEscan;
import in.melvilix.client.ble.BleManager;
import in.melvilix.client.firebase.AnalyticsHelper;
import in.melvilix.client.network.MelvilixClient;
import in.melvilix.client.network.pojo.response.UserRegistrationResponce;
import in.melvilix.client.network.sdk.MelvilixCallback;
import in.melvilix.client.network.sdk.MelvilixEnvironment;
import in.melvilix.client.network.sdk.MelvilixError;
import in.melvilix.client.ui.MelvilixScreen;
import in.melvilix.client.utils.Constant;
import in.melvilix.client.utils.MelvilixLogger;
import in.melvilix.client.utils.Settings;

public class Melvilix {

    private static final String TAG = "Melvilix";
    /**
     * Single shared instance; it stays null until init runs, so getInstance() throws before that.
     */
    private static Melvilix instance;
    private Context mContext;
    private Settings mSettings;

    /**
     * Double-checked creation: the outer null test skips locking after the first call, and the
     * inner test stops two threads that both saw null from each building an object. Later calls
     * ignore the context they pass in.
     */
    private static Melvilix getInstance(Context context) {

        if (instance == null) {
            synchronized (Melvilix.class) {

                if (instance == null) {
                    instance = new Melvilix(context);
                    MelvilixLogger.debug(TAG, "Melvilix instance created");
                }
            }
        }
        return instance;
    }

    /**
     * Returns the object created by init, or throws a NullPointerException saying so if init has
     * not run yet, so callers must run init first.
     */
    public static Melvilix getInstance() {
        if (instance == null) {
            throw new NullPointerException("Melvilix SDK is not initialized, Please call Melvilix.init(,)");
        }
        return instance;
    }

    private Melvilix(Context context) {
        // Keeps the application context rather than the caller's context, so this long-lived
        // singleton holds no reference to an Activity.
        mContext = context.getApplicationContext();
        mSettings = Settings.getInstance();
        // BLEscan and BeaconHelper later read the context back from Settings, so this must run
        // before either of them is created.
        mSettings.setContext(mContext);
    }


    public void enableLog(boolean isLogEnable) {
        if(isLogEnable) {
            MelvilixLogger.enableLogs();
        } else {
            MelvilixLogger.disableLogs();
        }
    }

    /**
     * Initialises the Melvilix SDK for the given environment.
     *
     * @param context context
     * @param clientID clientID
     * @param clientSecret clientSecret
     * @param melvilixEnvironment melvilixEnvironment
     */
    public static void init(@NonNull Context context, @NonNull  String clientID, @NonNull String clientSecret, @NonNull MelvilixEnvironment melvilixEnvironment) {
        // The order matters: the Melvilix singleton and the Settings context are set up before
        // MelvilixClient. A second init call keeps the first Melvilix instance.
        Melvilix.getInstance(context);
        MelvilixClient.init(context, clientID, clientSecret, melvilixEnvironment);
    }


    /**
     * Quick setup for Melvilix SDK by default environment is Production;
     * @param context
     * @param clientID
     * @param clientSecret
     */
    public static void init(@NonNull Context context, @NonNull  String clientID, @NonNull String clientSecret) {
        init(context, clientID, clientSecret, MelvilixEnvironment.PRODUCTION);
    }

    /**
     *
     * Binding Melvilix with App By Using mobileNumber and emailID
     *
     * @param mobileNumber @Not_Null user mobile number
     * @param emailId @Not_Null user emailId
     * @param profileImageUrl user profile image url
     */
    public void bindWithMelvilix(@NonNull String mobileNumber, @NonNull String emailId, String firstName, String lastName, String profileImageUrl, final ResponseCallBack<Boolean> callBack) {
        MelvilixClient melvilixClient = MelvilixClient.getInstance();
        melvilixClient.getUserRegistration(mobileNumber, emailId, firstName, lastName, profileImageUrl, new MelvilixCallback<UserRegistrationResponce>() {
            @Override
            public void success(UserRegistrationResponce responce) {
                // Registration success alone is not enough: the callback gets true only when the
                // handset also supports BLE. A user who registers on a phone without BLE still
                // gets false.
                if (isBleSupport()) {
                    // The ble_support property joins the response's getGcm_sender_id value and the
                    // support flag. For example, sender id 42 gives "42 : true".
                    AnalyticsHelper.getInstance(mContext).setUserProperty(Constant.ANALYTICS_BLE_SUPPORT_INFO,responce.getGcm_sender_id() + " : " + String.valueOf(true));
                    MelvilixLogger.debug(TAG, "Binding Success");
                    callBack.response(true);
                } else {
                    AnalyticsHelper.getInstance(mContext).setUserProperty(Constant.ANALYTICS_BLE_SUPPORT_INFO,responce.getGcm_sender_id() + " : " + String.valueOf(false));
                    MelvilixLogger.debug(TAG, "Binding ERROR");
                    MelvilixLogger.error(TAG, "Handset is not support BLE feature");
                    callBack.response(false);
                }
            }

            @Override
            public void error(MelvilixError error) {

                // Every registration error maps to false; the error details reach only the debug
                // log.
                callBack.response(false);
                MelvilixLogger.debug(TAG, "Binding ERROR");
                MelvilixLogger.debug(TAG, error.getError() + " " + error.getMessage());
            }
        });
    }


    /**
     *
     * Start BLE Scanning for bluetooth device Scann
     *
     * @return false when the handset does not support BLE, otherwise the result of starting bluetooth
     */
    public boolean startMelvilixScan() {
        if (isBleSupport()) {
            // Called for its side effect: the first call builds the scanner and registers the
            // beacon region before Bluetooth is switched on.
            BLEscan.getInstance();
            return BleManager.getInstance().startBletooth();
        }
        return false;
    }

    public boolean stopMelvilixScan() {
        // While the flag set by startMelvilixScreen is true, scanning keeps running and false is
        // returned.
        if (mSettings.isMelvilixScreenStart()) {
            return false;
        }
        return BleManager.getInstance().stopBluetooth();
    }


    public String getMerchantInfoObjectKey() {
        return Constant.MERCHANT_INFO_OBJECT_KEY;
    }


    public void startMelvilixScreen(Activity activity) {
        if (isBleSupport()) {
            BLEscan.getInstance();
            // The flag is set before the activity starts, so stopMelvilixScan already refuses to stop
            // scanning while MelvilixScreen is opening.
            mSettings.setMelvilixScreenStart(true);
            Intent intent = new Intent(activity, MelvilixScreen.class);
            activity.startActivity(intent);
        } else {
            // On handsets without BLE the screen never opens; the user sees a short toast instead.
            Toast.makeText(activity, R.string.handset_support_description, Toast.LENGTH_SHORT).show();
            MelvilixLogger.error(TAG, "Handset is not support BLE feature");
        }
    }

    private boolean isBleSupport() {
        boolean isHandsetSupport = BleManager.getInstance().isBluetootSupport();
        // True only when both checks pass. For example, a BLE-capable phone on API 17 gives false.
        if (isJellybean() && isHandsetSupport) {
            return true;
        }
        return false;
    }

    private boolean isJellybean() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }
        return false;
    }

}
