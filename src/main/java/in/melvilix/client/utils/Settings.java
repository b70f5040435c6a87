/*
 * Holds process-wide SDK state in one lazily created shared instance: the access token,
 * environment, merchant info, user profile fields, BLE and scanning flags, and device details such
 * as operator, battery and language. Callers fill these fields through setters. getUserAgentHeader
 * later combines the device fields into one header string. The two permission methods read the
 * stored Context, so setContext must run before either is called. Values are kept only in memory
 * and last as long as this instance.
 */
package in.melvilix.client.utils;

import android.Manifest;
import android.content.Context;

import in.melvilix.client.network.pojo.beans.MerchantInfo;
import in.melvilix.client.network.sdk.MelvilixAccessToken;
import in.melvilix.client.network.sdk.MelvilixEnvironment;

public class Settings {

    /**
     * Set by callers and returned as is; nothing in this class checks or refreshes it.
     */
    private MelvilixAccessToken accessToken;
    /**
     * Created on the first getInstance call and returned by every later call, so all callers share
     * one set of values.
     */
    private static Settings instance;
    private boolean stopBackgroundScann;
    private boolean bleEnableByMelvilix;
    /**
     * Starts as true, unlike the other flags, which start false until set.
     */
    private boolean bleStatus = true;
    /**
     * Needed by getGrantedPermission and getGrantedPermissionAnalytics, which pass it to
     * PermissionHelper.
     */
    private Context context;
    private String userProfileImageUrl;
    private int refreshBeaconTime;
    private String firstName;
    private String lastName;
    private String userMobile;
    private String userEmail;
    private boolean isMelvilixScreenStart;
    private MelvilixEnvironment environment;
    private MerchantInfo merchantInfo;
    private String batteryLevel;
    private String imeiNumber;
    private String networkOperatorName;
    private String networkOperatorType;
    private String networkCountryCode;
    private String deviceLanguage;
    /**
     * Placed between the values inside the parentheses of the user-agent header.
     */
    private final static String SEPERATOR = "; ";
    private boolean isDetectionInfoshow;

    /**
     * There is no reset, so a stored value stays until a setter replaces it.
     */
    public static Settings getInstance() {
        if (instance == null)
            instance = new Settings();
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain a Settings.
     */
    private Settings() {
    }

    public MelvilixAccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(MelvilixAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isStopBackgroundScann() {
        return stopBackgroundScann;
    }

    public void setStopBackgroundScann(boolean stopBackgroundScann) {
        this.stopBackgroundScann = stopBackgroundScann;
    }

    public boolean isBleEnableByMelvilix() {
        return bleEnableByMelvilix;
    }

    public void setBleEnableByMelvilix(boolean bleEnableByMelvilix) {
        this.bleEnableByMelvilix = bleEnableByMelvilix;
    }

    public boolean isBleStatus() {
        return bleStatus;
    }

    public void setBleStatus(boolean bleStatus) {
        this.bleStatus = bleStatus;
    }

    public Context getContext() {
        return context;
    }


    public void setContext(Context context) {
        this.context = context;
    }

    public String getUserProfileImageUrl() {
        return userProfileImageUrl;
    }

    public void setUserProfileImageUrl(String userProfileImageUrl) {
        this.userProfileImageUrl = userProfileImageUrl;
    }

    public int getRefreshBeaconTime() {
        return refreshBeaconTime;
    }

    public void setRefreshBeaconTime(int refreshBeaconTime) {
        this.refreshBeaconTime = refreshBeaconTime;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    public void setNetworkOperatorName(String networkOperatorName) {
        this.networkOperatorName = networkOperatorName;
    }

    public String getNetworkOperatorType() {
        return networkOperatorType;
    }

    public void setNetworkOperatorType(String networkOperatorType) {
        this.networkOperatorType = networkOperatorType;
    }

    public String getNetworkCountryCode() {
        return networkCountryCode;
    }

    public void setNetworkCountryCode(String networkCountryCode) {
        this.networkCountryCode = networkCountryCode;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public String getImeiNumber() {
        return imeiNumber;
    }

    public void setImeiNumber(String imeiNumber) {
        this.imeiNumber = imeiNumber;
    }
    /**
     * Appends the device fields to the system http.agent property in a fixed order: operator name,
     * operator type, battery level, language, country code. For example, agent X with the values
     * A, B, 80, en, in gives "X (A; B; 80; en; in)". The same string is built twice, once for the
     * debug log and once as the result.
     */
    public String getUserAgentHeader(){
        MelvilixLogger.debug("Settings", System.getProperty("http.agent")+" ("+ networkOperatorName+SEPERATOR+networkOperatorType+SEPERATOR+batteryLevel+SEPERATOR+deviceLanguage+SEPERATOR+networkCountryCode+")");
        return System.getProperty("http.agent")+" ("+ networkOperatorName+SEPERATOR+networkOperatorType+SEPERATOR+batteryLevel+SEPERATOR+deviceLanguage+SEPERATOR+networkCountryCode+")";
    }

    public boolean isMelvilixScreenStart() {
        return isMelvilixScreenStart;
    }

    public void setMelvilixScreenStart(boolean melvilixScreenStart) {
        isMelvilixScreenStart = melvilixScreenStart;
    }

    public MelvilixEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(MelvilixEnvironment environment) {
        this.environment = environment;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public MerchantInfo getMerchantInfo() {
        return merchantInfo;
    }

    public void setMerchantInfo(MerchantInfo merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    public boolean isDetectionInfoshow() {
        return isDetectionInfoshow;
    }

    public void setDetectionInfoshow(boolean detectionInfoshow) {
        isDetectionInfoshow = detectionInfoshow;
    }

    /**
     * Returns null when neither permission is held, "phone_permission_granted" when only the
     * phone-state permission is held and "location_permission_granted" when only location is held.
     * When both are held it returns "phone_permission_granted, location_permission_granted". Only
     * coarse location is checked.
     */
    public String getGrantedPermission() {
        String permission = null;
        if (PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            permission = "phone_permission_granted";
        }
        if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permission = permission == null ? "location_permission_granted" : permission + ", " + "location_permission_granted";
        }
        return permission;
    }

    /**
     * Makes the same two checks as getGrantedPermission with shorter labels. It returns an empty
     * string when neither permission is held, "Phone" for phone state alone, "Location" for
     * location alone, and "Phone, Location" when both are held.
     */
    public String getGrantedPermissionAnalytics() {
        String permission = "";
        if (PermissionHelper.hasPermission(context,  Manifest.permission.READ_PHONE_STATE)) {
            permission = "Phone";
        }
        if (PermissionHelper.hasPermission(context,  Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permission = permission.isEmpty() ? "Location" : permission + ", " + "Location";
        }
        return permission;
    }
}
