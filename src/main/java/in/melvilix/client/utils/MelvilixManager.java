/*
 * Central entry point that starts payments, collects telephony details and starts push
 * registration, as a lazy singleton whose Settings and context come from Settings.getInstance on
 * first use. startPayment records the click with MelvilixClient, logs an analytics event, stores the
 * merchant in Settings and launches whatever activity handles the payment action. startDeviceSetup
 * fills Settings with device, operator, network and language values, but only when phone-state
 * permission is already granted. startGcmSetup starts RegistrationIntentService when Play Services
 * is available and preferences do not yet mark a token as sent.
 */
package in.melvilix.client.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import in.melvilix.client.R;
import in.melvilix.client.firebase.AnalyticsHelper;
import in.melvilix.client.network.MelvilixClient;
import in.melvilix.client.network.pojo.beans.MerchantInfo;
import in.melvilix.client.network.pojo.beans.PayToStoresInfo;
import in.melvilix.client.pushNotifications.RegistrationIntentService;

import java.util.Locale;

public class MelvilixManager {
    private static MelvilixManager instance = null;
    private static final String TAG = "MelvilixManager";
    private Context mContext;

    private TelephonyManager mTelephonyManager;

    private Settings settings;

    public static MelvilixManager getInstance() {
        if (instance == null) {
            instance = new MelvilixManager();
        }
        return instance;
    }

    private MelvilixManager() {
        MelvilixLogger.debug(TAG, "Instance created()");
        settings = Settings.getInstance();
        mContext = settings.getContext();
    }

    /**
     * Records the pay button click on the server, logs it to analytics and opens the payment
     * screen with the merchant details.
     */
    public void startPayment(Activity activity, PayToStoresInfo pay) {
        // Runs before the activity is started, so the click is recorded even if no activity
        // handles the action.
        sendPayRecords();
        // Copies the store fields into a MerchantInfo, which travels both in the intent and in
        // Settings.
        MerchantInfo merchantInfo = new MerchantInfo(pay.getDeviceId(), pay.getMelvilix_uuid(), pay.getStoreName(), pay.getStoreAddress(), pay.getStoreLogoURL());
        analytic(merchantInfo.getMerchantDeviceId(), merchantInfo.getMerchantName(), merchantInfo.getMerchantDeviceUuid());

        Intent paymentIntent = new Intent();

        // This is an implicit intent, so the host app must declare an activity with this action,
        // as the error message below says.
        paymentIntent.setAction("in.melvilix.client.PAYMENT_SHOW_AMOUNT_ACTION");
        paymentIntent.putExtra(Constant.MERCHANT_INFO_OBJECT_KEY, merchantInfo);

        // Any exception, including ActivityNotFoundException when nothing handles the action, is
        // only logged through MelvilixLogger.error, which stays silent unless enableLogs was called.
        try {
            settings.setMerchantInfo(merchantInfo);
            activity.startActivity(paymentIntent);
            activity.overridePendingTransition(R.anim.animation1, R.anim.animation2);
        } catch (Exception e) {
            MelvilixLogger.error(TAG, e.getMessage() + " , " + "ActivityNotFoundException , " + "Please use as Action = 'in.melvilix.client.PAYMENT_SHOW_AMOUNT_ACTION' in your amount/coupons screen Activity");
        }
    }

    private void sendPayRecords() {
        MelvilixClient.getInstance().sendPayRecords(Constant.PAYMENT_RECORD_SUCCESS_VALUE);
        MelvilixLogger.debug(TAG, "Pay button Clicked");
    }

    public void startDeviceSetup() {
        // if permission is granted then no need to ask again for permission
        if (PermissionHelper.hasPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
            MelvilixLogger.debug(TAG, "startDeviceSetup : PERMISSION_GRANTED");

            setTeliphoneSetup();
        }
    }

    public void startGcmSetup(final String senderId) {
        // Read from preferences with a default of false; when it is true, no registration service
        // is started again.
        boolean sentToken = MelvilixPrefrence.getInstance(mContext).getBoolean("sentTokenToServer", false);
        if (checkPlayServices()) {
            MelvilixLogger.debug(TAG, "device is supported for push notification.");

            if (!sentToken) {
                //Intent for Sender register and token geneartion at first time
                Intent intent = new Intent(mContext, RegistrationIntentService.class);
                intent.putExtra(Constant.SENDER_ID_KEY, senderId);
                mContext.startService(intent);
            }
        }
    }

    private void setTeliphoneSetup() {

        // Must be assigned before getNetworkType runs, because that method reads this field for
        // the mobile network type.
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // getDeviceId needs READ_PHONE_STATE, which startDeviceSetup checks before calling this
        // method.
        settings.setImeiNumber(mTelephonyManager.getDeviceId());
        settings.setNetworkOperatorName(mTelephonyManager.getNetworkOperatorName());
        settings.setNetworkOperatorType(getNetworkType());
        settings.setNetworkCountryCode(mTelephonyManager.getNetworkCountryIso());
        settings.setDeviceLanguage(Locale.getDefault().getLanguage());
    }

    private String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active Wi-Fi connection is reported before any cellular type is checked.
        if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (mTelephonyManager != null) {
            int networkType = mTelephonyManager.getNetworkType();
            // Maps radio types to labels, so NETWORK_TYPE_HSPAP gives "3G" and NETWORK_TYPE_LTE
            // gives "4G"; any type not listed, including unknown, falls to the default and is
            // reported as "UNKNOWN".
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN: // api< 8: replace by 11
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // api<9 : replace by 12
                case TelephonyManager.NETWORK_TYPE_EHRPD:  // api<11 : replace by 14
                case TelephonyManager.NETWORK_TYPE_HSPAP:  // api<13 : replace by 15
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:    // api<11 : replace by 13
                    return "4G";
                default:
                    return "UNKNOWN";
            }
        }
        // Reached only when there is no Wi-Fi and mTelephonyManager is null, in which case the
        // operator type stored in Settings is null.
        return null;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK available.
     */
    private boolean checkPlayServices() {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(mContext);
        // Any code other than SUCCESS makes startGcmSetup skip registration.
        if (resultCode != ConnectionResult.SUCCESS) {
            MelvilixLogger.debug(TAG, "This device is not supported.");
            return false;
        }
        return true;
    }

    /**
     * The id is sent as a string, so 42 becomes "42", and the user's mobile number from Settings
     * is added under Constant.ANALYTICS_USER_INFO.
     */
    private void analytic(int id, String merchantName, String merchantID) {
        //firebase User Events log
        String user = Settings.getInstance().getUserMobile();
        Bundle bundle = new Bundle();
        bundle.putString(Constant.ANALYTICS_USER_INFO, user);
        bundle.putString("merchant_id", Integer.toString(id));
        bundle.putString("merchant_name", merchantName);
        bundle.putString("merhant_uuid", merchantID);
        AnalyticsHelper.getInstance(mContext).setEventLogs(Constant.ANALYTICS_PAY_BUTTON_CLIKCED, bundle);
    }
}
