/*
 * Gates Android log output behind static flags. debug and error write only after enableLogs
 * switches both of their flags on. sdkDebug has its own flag, which starts on and is changed by
 * neither enableLogs nor disableLogs. Every method skips the call when the tag or message is null
 * or empty, and adds a fixed marker in front of the tag.
 */
package in.melvilix.client.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * This is the global utility class to enable/disable logs and for logging too.
 */
public class MelvilixLogger {

    private static boolean IS_DEBUG_ENABLE = false;
    private static boolean IS_SDK_DEBUG_ENABLE = true;
    private static boolean IS_ERROR_ENABLED = false;

    private static final String LOG_TAG = "Melvilix_Loger";

    public static void enableLogs() {
        IS_DEBUG_ENABLE = true;
        IS_ERROR_ENABLED = true;
    }

    public static void disableLogs() {
        IS_DEBUG_ENABLE = false;
        IS_ERROR_ENABLED = false;
    }

    public static void debug(String tag, String data) {
        if (isEnableLogs() && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(data)) {
            Log.d("**CoinnSDK**" + tag, data);
        }
    }

    public static void sdkDebug(String tag, String data) {
        if (IS_SDK_DEBUG_ENABLE && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(data)) {
            Log.d("**CoinnSDK**" + tag, data);
        }
    }

    public static void error(String tag, String data) {
        if (isEnableErrors() && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(data)) {
            Log.e("**MelvilixSDK**ERROR* " + tag, data);
        }
    }

    public static boolean isEnableLogs() {
        return IS_DEBUG_ENABLE;
    }

    public static boolean isEnableErrors() {
        return IS_ERROR_ENABLED;
    }
}
