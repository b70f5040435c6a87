/*
 * Shared constants: preference keys, broadcast actions, intent extra keys, permission request
 * codes, analytics event and parameter names, push payload keys and status codes. Changing a
 * string value changes the key under which data is stored or looked up, so values already saved
 * under the old string are no longer found.
 */
package in.melvilix.client.utils;

public class Constant {

    // Beacon layout used for parsing BLE advertisements
    public static final String MUMBAI_BLE_LAYOUT = "m:2-3=0215," + "i:4-19," + "i:20-21," + "i:22-23," + "p:24-24," + "d:25-25";

    /**
     * ClientInfo stores the latitude under this key and the longitude under
     * LONGITUDE_PREFERENCE_KEY, both as strings.
     */
    public static final String LATITUDE = "Latitude";
    /**
     * Holds the location time saved by ClientInfo.setAddLocationTime, stored as a string.
     */
    public static final String ADD_LATITUDE_TIME = "ADD_LATITUDE_TIME";
    public static final String LONGITUDE = "Longitude";
    public static final String LONGITUDE_PREFERENCE_KEY = "LONGITUDE_PREFERENCE_KEY";

    public static final String DETECTION_INFO_DIALOG_KEY = "DETECTION_INFO_DIALOG_KEY";
    public static final String SHOULD_SHOW_PERMISSION_DIALOG = "shouldShowRequestPermissionRationale";
    public static final String BACKGROUND_SCAN_MODE_KEY = "BACKGROUND_SCAN_MODE_KEY";
    public static final String FOREGROUND_SCAN_MODE_KEY = "FOREGROUND_SCAN_MODE_KEY";
    public static final String LOCATION_BASED_SCAN_MODE_KEY = "LOCATION_BASED_SCAN_MODE_KEY";

    // BroadCast Action for beacon detection and Bank option
    public static final String BROADCAST_BEACON_DETECTION_ACTION = "in.paybycoin.in.BEACON_DETECTION_ACTION";
    public static final String BROADCAST_BANK_MODE_ACTION = "in.paybycoin.in.BANK_MODE_OPTION_ACTION";

    // Used for transferring merchant details from MelvilixManager to the payment screen
    public static final String MERCHANT_INFO_OBJECT_KEY = "MERCHANT_INFO_OBJECT_KEY";
    /**
     * Separate from MERCHANT_INFO_OBJECT_KEY, which is the key MelvilixManager uses for the payment
     * intent extra.
     */
    public static final String PAYMENT_MERCHANT_INFO_OBJECT_KEY = "PAYMENT_MERCHANT_INFO_OBJECT_KEY";

    // Payment record
    public static final String PAYMENT_RECORD_SUCCESS_VALUE = "1";

    // temp scan
    public static final String TEMP_SAVE_DETECTED_BEACON_TIME_KEY = "TEMP_SAVE_DETECTED_BEACON_TIME_KEY";
    public static final String NEXT_CALL_AFTER_BEACON_DETECTION_TIME_KEY = "NEXT_CALL_AFTER_BEACON_DETECTION";
    public static final String WAITIMG_TIME_FOR_BLUETOOTH_SCAN_KEY = "WAITIMG_TIME_FOR_BLUETOOTH_SCAN_KEY";
    public static final String SHOW_MAX_DETECTED_BEACON_KEY = "SHOW_MAX_DETECTED_BEACON_KEY";

    // Request code for the coarse location permission
    public static final int REQUEST_COARSE_LOCATION = 1103;
    // Request code for the phone permission
    public static final int REQUEST_PHONE = 1104;

    // event name for Firebase
    public static final String ANALYTICS_USER_INFO = "user";
    public static final String ANALYTICS_BLE_SUPPORT_INFO = "ble_support";
    public static final String ANALYTICS_PERMISSION_INFO = "permission";
    public static final String ANALYTICS_BLE_BACKGROUND_COUNT = "background_scan_count_bluetooth";
    public static final String ANALYTICS_LOCATION_BACKGROUND_COUNT = "background_scan_count_location";
    public static final String ANALYTICS_PUSH_NOTIFICATION = "notification_triggers";
    public static final String ANALYTICS_PUSH_NOTIFICATION_CLICKED = "notification_clicked";
    /**
     * Event name that MelvilixManager.analytic logs on each pay tap.
     */
    public static final String ANALYTICS_PAY_BUTTON_CLIKCED = "pay_now_clicked";
    public static final String ANALYTICS_FORGROUND_BEACON_DETECTED = "foreground_beacon_detected_info";
    public static final String ANALYTICS_BACKFROUND_BEACON_COUNT = "background_scan_count";
    public static final String ANALYTICS_FOREGROUND_BEACON_COUNT = "foreground_scan_count";

    //Payload keys
    public static final String NOTIFICATION_CLICK_ACTION_KEY = "melvilix_click_action";
    public static final String NOTIFICATION_ICON_IMAGE_KEY = "melvilix_icon_2";
    public static final String NOTIFICATION_BACKGROUND_IMAGE_KEY = "melvilix_background_image";
    public static final String NOTIFICATION_BODY_KEY = "melvilix_body";
    public static final String NOTIFICATION_TITLE_KEY = "melvilix_title";
    /**
     * Extra key that carries the sender id from startGcmSetup to RegistrationIntentService.
     */
    public static final String SENDER_ID_KEY = "SENDER_ID_KEY";
    // Preference key of the GCM token, which the registration's handset carries as gcm_id
    public static final String GCM_TOKEN_KEY = "gcm_token";
    public static final String NOTIFICATION_MERCHANT_NAME = "melvilix_store_full_name";

    // Status values
    public static final String PENDING_STATUS = "0";
    /**
     * Statuses are numeric strings running from PENDING_STATUS "0" to REJECTED_STATUS "5", so they
     * are compared as strings with equals, not as numbers.
     */
    public static final String SUCCESS_STATUS = "1";
    public static final String CANCELED_STATUS = "2";
    public static final String FAILED_STATUS = "3";
    public static final String ACCEPTED_STATUS = "4";
    public static final String REJECTED_STATUS = "5";

    /**
     * Bundle key under which BeaconItemFragment.newInstance stores the page index and onCreate
     * reads it back.
     */
    public static final String ARG_POSITION = "ARG_POSITION";
}
