/*
 * Sends detected-beacon lists to the server through MelvilixClient and drives the timed background
 * scan cycle. Foreground: getForeGroundDetectedDevices reads BLEscan's list, stores the
 * nearby-devices reply and always ends with the detection broadcast, even on error or an empty
 * list. Background: sendLatLang posts a request without devices; if the reply reports a nearby
 * device, Bluetooth runs in forced foreground mode for 15 seconds, the collected list is sent, and
 * a positive scan_interval in the reply schedules the next cycle. The Settings stop flag is raised
 * during these steps so BLEscan does not send at the same time.
 */
package in.melvilix.client.ble;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import in.melvilix.client.firebase.AnalyticsHelper;
import in.melvilix.client.network.MelvilixClient;
import in.melvilix.client.network.pojo.request.DeviceRequest;
import in.melvilix.client.network.pojo.request.NearbyDevicesRequest;
import in.melvilix.client.network.pojo.response.NearbyDevicesResponce;
import in.melvilix.client.network.sdk.MelvilixCallback;
import in.melvilix.client.network.sdk.MelvilixError;
import in.melvilix.client.network.sdk.MelvilixRetrofitManager;
import in.melvilix.client.utils.Constant;
import in.melvilix.client.utils.MelvilixLogger;
import in.melvilix.client.utils.Settings;

import java.util.ArrayList;

public class BeaconHelper {

    private static final String TAG = "BeaconHelper";

    private static BeaconHelper instance;
    private MelvilixClient melvilixClient;
    private Context mContext;
    /**
     * Last successful foreground reply. It is null until one arrives and is kept after later
     * errors.
     */
    private NearbyDevicesResponce nearbyDevicesResponce;

    private Settings settings;

    public static BeaconHelper getInstance() {
        if (instance == null) {
            instance = new BeaconHelper();
        }
        return instance;
    }

    private BeaconHelper() {
        MelvilixLogger.debug(TAG, "instance created");
        melvilixClient = MelvilixClient.getInstance();
        settings = Settings.getInstance();
        // The context comes from Settings and is used for broadcasts and analytics.
        mContext = settings.getContext();
    }

    public void getForeGroundDetectedDevices() {
        BLEscan bleScan = BLEscan.getInstance();
        ArrayList<DeviceRequest> uuidList = bleScan.getUuidList();
        // An empty list skips the network call and broadcasts at once.
        if (uuidList.size() > 0) {
            MelvilixLogger.debug(TAG, "getForeGroundDetectedDevices :: uuidList Size" + uuidList.size());
            requestForeGroundDetecetDevices(uuidList);
        } else {
            MelvilixLogger.debug(TAG, "Device is not detected");
            startBroadcasting();
        }
    }


    private void requestForeGroundDetecetDevices(ArrayList<DeviceRequest> uuidList) {

        // The boolean passed here is true; on the background path it is false.
        NearbyDevicesRequest nearbyDevicesRequest = MelvilixRetrofitManager.getInstance().setDetectedDevices(uuidList, true);
        MelvilixLogger.debug(TAG, nearbyDevicesRequest.toString());
        melvilixClient.getDeviceListDefault(nearbyDevicesRequest, new MelvilixCallback<NearbyDevicesResponce>() {
            @Override
            public void success(NearbyDevicesResponce responseListDevicePOJO) {
                nearbyDevicesResponce = responseListDevicePOJO;
                MelvilixLogger.debug(TAG, responseListDevicePOJO.toString());
                // Broadcasts after storing the reply, so receivers that read
                // getNearbyDevicesResponce see the new value. After an error they see the previous
                // one.
                startBroadcasting();
            }

            @Override
            public void error(MelvilixError error) {
                startBroadcasting();
            }
        });
    }



    private void startBroadcasting() {
        MelvilixLogger.debug(TAG, "startBroadcasting : ");
        Intent intent = new Intent(Constant.BROADCAST_BEACON_DETECTION_ACTION);
        mContext.sendBroadcast(intent);
    }

    public NearbyDevicesResponce getNearbyDevicesResponce() {
        return nearbyDevicesResponce;
    }



    /**
     * Send Lat/lang for back;ground location scann helper
     */
    public void sendLatLang() {
        NearbyDevicesRequest nearbyDevicesRequest = MelvilixRetrofitManager.getInstance().setDetectedDevices(null, false, true);
        melvilixClient.getDeviceListDefault(nearbyDevicesRequest, new MelvilixCallback<NearbyDevicesResponce>() {
            @Override
            public void success(NearbyDevicesResponce nearbyDevicesResponce) {
                // Only a reply with isNearby_device_found true starts a Bluetooth check; errors
                // are only logged.
                if (nearbyDevicesResponce.isNearby_device_found()) {
                    // now start scan
                    MelvilixLogger.debug(TAG, "sendLatLang : Sucess : now start bluetooth for 15 sec");
                    startBluetoothTocheckBeacon();
                }
            }

            @Override
            public void error(MelvilixError error) {
                MelvilixLogger.debug(TAG, "error : " + error.getMessage());
            }
        });
    }



    /**
     * Raises the stop flag, turns Bluetooth on and forces foreground scanning, then after 15000 ms
     * undoes both and sends what BLEscan collected, or clears the flag when it collected nothing.
     * The no-argument Handler binds to the calling thread's Looper.
     */
    private synchronized void startBluetoothTocheckBeacon() {
        // Set first so that BLEscan's background path stays quiet while this check runs.
        settings.setStopBackgroundScann(true);
        BleManager.getInstance().startBletooth();
        final BLEscan bleScan = BLEscan.getInstance();

        bleScan.startAsForegroundMode();

        Handler handler = new Handler();

        Runnable r = new Runnable() {
            public void run() {
                bleScan.stopAsForegroundMode();
                BleManager.getInstance().stopBluetooth();
                ArrayList<DeviceRequest> uuid = bleScan.getUuidList();
                // With nothing seen there is no send whose answer clears the stop flag, so it is
                // cleared here.
                if (uuid.isEmpty()) {
                    settings.setStopBackgroundScann(false);
                }
                sendBackgroundDetectedBeaconDetais(uuid);
                // analytic
                analytic(uuid.size());
            }
        };
        handler.postDelayed(r, 15000);
    }

    /**
     *
     * Send background detected beacon
     *
     * @param uuidList
     */
    public void sendBackgroundDetectedBeaconDetais(ArrayList<DeviceRequest> uuidList) {
        // A null or empty list is ignored, and the stop flag is left unchanged.
        if (uuidList != null && uuidList.size() > 0) {
            settings.setStopBackgroundScann(true);
            NearbyDevicesRequest nearbyDevicesRequest = MelvilixRetrofitManager.getInstance().setDetectedDevices(uuidList, false);
            MelvilixLogger.debug(TAG, nearbyDevicesRequest.toString());
            melvilixClient.getDeviceListDefault(nearbyDevicesRequest, new MelvilixCallback<NearbyDevicesResponce>() {
                @Override
                public void success(NearbyDevicesResponce nearbyDevicesResponce) {
                    // The flag is cleared on both success and error, which reopens BLEscan's
                    // background path.
                    settings.setStopBackgroundScann(false);
                    final int  time = nearbyDevicesResponce.getScan_interval();
                    if (time > 0) {
                        MelvilixLogger.debug(TAG, "sendBackgroundDetectedBeaconDetais :: sucess : time " + nearbyDevicesResponce.getScan_interval());
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                startBluetoothTocheckBeacon();
                            }
                        };
                        // scan_interval is in seconds, so 60 schedules the next check after 60000
                        // ms. A value of 0 or less ends the cycle.
                        handler.postDelayed(r, time * 1000);
                    }
                }

                @Override
                public void error(MelvilixError error) {
                    settings.setStopBackgroundScann(false);
                    MelvilixLogger.debug(TAG, "sendBackgroundDetectedBeaconDetais :: error" + error.getMessage());
                }
            });
        }
    }


    /**
     * Logs the same three events as BLEscan's analytic, but under the location names.
     */
    private void analytic(int count) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", count);
        AnalyticsHelper.getInstance(mContext).setEventLogs(Constant.ANALYTICS_LOCATION_BACKGROUND_COUNT,bundle);
        AnalyticsHelper.getInstance(mContext).setEventLogs(Constant.ANALYTICS_BACKFROUND_BEACON_COUNT,bundle);
        bundle.putString("content_type", Constant.ANALYTICS_LOCATION_BACKGROUND_COUNT);
        AnalyticsHelper.getInstance(mContext).setEventLogs("select_content", bundle);
    }
}
