/*
 * Holds the user's last location and the time it was added, plus cached device and app
 * descriptions. Each location value lives in a field backed by MelvilixPrefrence: a setter writes the
 * field and commits it as a string, and a getter falls back to the stored string while the field
 * is still zero. Device name, Android version, version name and version code are computed once
 * into static fields and then reused. The singleton's constructor takes its context from Settings,
 * so Settings must already hold a context when getInstance is first called.
 */
package in.melvilix.client.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class ClientInfo {

    private double userLatitude = 0.0;
    private double userLongitude = 0.0;
    private long addLocationTime = 0;
    private Context mContext;
    private MelvilixPrefrence mPref;

    private static String deviceName;
    private static String androidVersion;
    private static String androidVersionName;
    private static Integer appVersionCode;

    /**
     * Lazy singleton with no synchronization; the first caller creates the instance.
     */
    public static ClientInfo getInstance() {
        if (instance == null) {
            instance = new ClientInfo();
        }
        return instance;
    }

    private ClientInfo() {
        mContext = Settings.getInstance().getContext();
        mPref = MelvilixPrefrence.getInstance(mContext);
    }

    private static ClientInfo instance = null;

    public Double getUserLatitude() {
        // Zero also means not loaded, so a real latitude of exactly 0.0 is read from preferences
        // again on every call, and 0.0 is returned when nothing is stored.
        if (userLatitude == 0.0) {
            String oldLattitude = mPref.getString(Constant.LATITUDE, null);
            if (oldLattitude != null) {
                // setUserLatitude saves the value as text with Double.toString, so 19.07 is stored
                // as "19.07" and parsed back here.
                userLatitude = Double.parseDouble(oldLattitude);
            }
        }
        return userLatitude;
    }

    public void setUserLatitude(double userLatitude) {
        this.userLatitude = userLatitude;
        mPref.put(Constant.LATITUDE, Double.toString(userLatitude));
        // commit writes synchronously and also saves any other put calls still pending on
        // MelvilixPrefrence's single shared editor.
        mPref.commit();
    }

    public long getAddLocationTime() {
        // Same zero-means-unloaded rule as the latitude: with nothing stored, 0 is returned.
        if (addLocationTime == 0) {
            String oldLattitude = mPref.getString(Constant.ADD_LATITUDE_TIME, null);
            if (oldLattitude != null) {
                addLocationTime = Long.parseLong(oldLattitude);
            }
        }
        return addLocationTime;
    }

    public void setAddLocationTime(long addLatitudeTime) {
        this.addLocationTime = addLatitudeTime;
        mPref.put(Constant.ADD_LATITUDE_TIME, Long.toString(addLatitudeTime));
        mPref.commit();
    }

    public Double getUserLongitude() {
        // Reads LONGITUDE_PREFERENCE_KEY, the key that setUserLongitude writes, not
        // Constant.LONGITUDE.
        if (userLongitude == 0.0) {
            String oldLongitude = mPref.getString(Constant.LONGITUDE_PREFERENCE_KEY, null);
            if (oldLongitude != null) {
                userLongitude = Double.parseDouble(oldLongitude);
            }
        }
        return userLongitude;
    }

    public void setUserLongitude(double userLongitude) {
        this.userLongitude = userLongitude;
        mPref.put(Constant.LONGITUDE_PREFERENCE_KEY, Double.toString(userLongitude));
        mPref.commit();
    }

    public static String getDeviceName() {
        if (deviceName == null) {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // The comparison is case-sensitive; manufacturer "Google" with model "Google Pixel"
            // gives "Google Pixel", while "samsung" with "SM-G950F" gives "Samsung SM-G950F".
            if (model.startsWith(manufacturer)) {
                deviceName = capitalize(model);
            } else {
                deviceName = capitalize(manufacturer) + " " + model;
            }
        }
        return deviceName;
    }

    public static String getAndroidVersion() {
        if (androidVersion == null) {
            String release = Build.VERSION.RELEASE;
            int sdkVersion = Build.VERSION.SDK_INT;
            // For example, SDK 23 with release 6.0 gives "Android SDK: 23 (6.0)".
            androidVersion = "Android SDK: " + sdkVersion + " (" + release + ")";
        }
        return androidVersion;
    }

    /**
     * Cached in a static field on first call, so later calls ignore their context argument;
     * getAppVersionCode below works the same way.
     */
    public static String getVersionName(Context context) {
        if (androidVersionName == null) {
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            androidVersionName = pInfo.versionName;
        }
        return androidVersionName;
    }

    public static Integer getAppVersionCode(Context context) {
        if (appVersionCode == null) {
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            appVersionCode = pInfo.versionCode;
        }
        return appVersionCode;
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged, so "motorola" becomes
     * "Motorola"; null or empty input returns an empty string.
     */
    public static String capitalize(String string) {
        if (string == null || string.length() == 0) {
            return "";
        }
        char first = string.charAt(0);
        if (Character.isUpperCase(first)) {
            return string;
        } else {
            return Character.toUpperCase(first) + string.substring(1);
        }
    }
}
