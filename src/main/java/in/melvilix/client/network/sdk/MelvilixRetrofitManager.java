/*
 * Builds the request bodies MelvilixClient sends: the registration request with its Handset
 * (device and app details from ClientInfo, IMEI and permissions from Settings, the stored GCM
 * token) and the nearby-devices request with the scanned devices and the last known location.
 */
package in.melvilix.client.network.sdk;

import android.content.Context;

import in.melvilix.client.network.pojo.beans.Handset;
import in.melvilix.client.network.pojo.request.DeviceRequest;
import in.melvilix.client.network.pojo.request.NearbyDevicesRequest;
import in.melvilix.client.network.pojo.request.UserRegistratrionRequest;
import in.melvilix.client.utils.ClientInfo;
import in.melvilix.client.utils.Constant;
import in.melvilix.client.utils.MelvilixPrefrence;
import in.melvilix.client.utils.Settings;

import java.util.ArrayList;

public class MelvilixRetrofitManager {

    private static MelvilixRetrofitManager instance;

    public static MelvilixRetrofitManager getInstance() {
        if (instance == null) {
            instance = new MelvilixRetrofitManager();
        }
        return instance;
    }

    private MelvilixRetrofitManager() {
    }

    public UserRegistratrionRequest setUserRegistration(String mobile, String email, String firstName, String lastName, String profileImageUrl) {
        Settings settings = Settings.getInstance();
        Context context = settings.getContext();
        // MelvilixScreen shows this image in its user header.
        settings.setUserProfileImageUrl(profileImageUrl);

        Handset handset = new Handset();
        handset.setName(ClientInfo.getDeviceName());
        handset.setOs_version(ClientInfo.getAndroidVersion());
        handset.setApp_version_number(ClientInfo.getVersionName(context));
        handset.setApp_version_code(String.valueOf(ClientInfo.getAppVersionCode(context)));
        handset.setImei_code(settings.getImeiNumber());
        handset.setApp_permissions(settings.getGrantedPermission());
        handset.setGcm_id(MelvilixPrefrence.getInstance(context).getString(Constant.GCM_TOKEN_KEY));

        UserRegistratrionRequest request = new UserRegistratrionRequest();
        request.setMobile(mobile);
        request.setEmail(email);
        request.setFirst_name(firstName);
        request.setLast_name(lastName);
        request.setProfile_image_url(profileImageUrl);
        request.setHandset(handset);
        return request;
    }

    public NearbyDevicesRequest setDetectedDevices(ArrayList<DeviceRequest> devices, boolean foreground) {
        return setDetectedDevices(devices, foreground, false);
    }

    /**
     * locationOnly marks the location check, which sends no devices (null list).
     */
    public NearbyDevicesRequest setDetectedDevices(ArrayList<DeviceRequest> devices, boolean foreground, boolean locationOnly) {
        ClientInfo clientInfo = ClientInfo.getInstance();
        NearbyDevicesRequest request = new NearbyDevicesRequest();
        request.setDevices(devices);
        request.setForeground(foreground);
        request.setLocation_only(locationOnly);
        request.setLatitude(clientInfo.getUserLatitude());
        request.setLongitude(clientInfo.getUserLongitude());
        return request;
    }
}
