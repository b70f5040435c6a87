/*
 * Singleton beacon scanner built on the AltBeacon library. Creating it configures a BeaconManager
 * and a RegionBootstrap for one fixed region, and the library then calls back into didEnterRegion,
 * didRangeBeaconsInRegion and didExitRegion. Each ranging pass rebuilds uuidList from the visible
 * beacons plus recently seen ones still inside a grace window, so a brief dropout does not remove
 * a device. In the foreground it asks BeaconHelper to fetch nearby-device data, rate-limited by
 * the refresh time in Settings; in the background it sends the list to BeaconHelper at most once
 * per 15 seconds. Settings supplies the context and the stop-background-scan flag it shares with
 * BeaconHelper.
 */
package in.melvilix.client.ble;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import in.melvilix.client.firebase.AnalyticsHelper;
import in.melvilix.client.network.pojo.request.DeviceRequest;
import in.melvilix.client.utils.Constant;
import in.melvilix.client.utils.MelvilixLogger;
import in.melvilix.client.utils.MelvilixPrefrence;
import in.melvilix.client.utils.Settings;
import in.melvilix.client.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.service.ArmaRssiFilter;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class BLEscan implements BootstrapNotifier, RangeNotifier {

    private static final String TAG = "BLEscan";

    private Context mContext;
    private Settings settings;

    private BeaconManager beaconManager;

    private static BLEscan instance;
    private Region mRegion;

    /**
     * Grace period, in milliseconds, during which a beacon no longer seen stays in uuidList. It is
     * read from preferences in seconds and defaults to 50000 ms.
     */
    private int BEACON_TIME_INTERVAL;

    /**
     * Current result: beacons seen in this pass plus recent ones still within
     * BEACON_TIME_INTERVAL. getUuidList hands out copies of it.
     */
    private ArrayList<DeviceRequest> uuidList;
    /**
     * Result of the previous pass, used to carry missing beacons forward and to compare list
     * sizes.
     */
    private ArrayList<DeviceRequest> tempDeviceRequestList;

    /**
     * Set only on the second ranging pass, when its list size matches the first pass; it then
     * suppresses the second foreground request.
     */
    private boolean isSameDevices;
    /**
     * True while startAsForegroundMode is in effect; it blocks the background send path in
     * didRangeBeaconsInRegion.
     */
    private boolean startForegroundMode;
    /**
     * Records that the previous ranging pass ran in the foreground, so the first background pass
     * after it skips the background send.
     */
    private boolean appForegroundMode;

    private final int backGroundScannInterval = 15000;
    /**
     * Time of the last background send, compared against backGroundScannInterval.
     */
    private long lastBackgroundSendTime;
    /**
     * Time of the last timed foreground request. It starts at 0, so the first timed check always
     * passes.
     */
    private long lastRequestTime;
    /**
     * Count of ranging callbacks so far, incremented at the end of each one; the values 0, 1 and 2
     * get special handling.
     */
    private int beaconInreginCount;

    public static BLEscan getInstance() {
        if (instance == null) {
            instance = new BLEscan();
        }
        return instance;
    }

    private BLEscan() {
        MelvilixLogger.debug(TAG, "Instance Created");
        settings = Settings.getInstance();
        // The foreground refresh gap is reset to 10000 ms whenever the scanner is created,
        // overriding any earlier Settings value.
        settings.setRefreshBeaconTime(10000);
        // The context comes from Settings, so Melvilix must have stored it first.
        mContext = settings.getContext();
        uuidList = new ArrayList<>();

        // get temprab save yuuid time from shareprefrance
        MelvilixPrefrence pref = MelvilixPrefrence.getInstance(mContext);
        // The stored value is in seconds, so 30 becomes 30000 ms; 0 or a missing value falls back
        // to 50000 ms.
        int tempTime = pref.getInt(Constant.TEMP_SAVE_DETECTED_BEACON_TIME_KEY,0);
        if(tempTime > 0) {
            BEACON_TIME_INTERVAL = tempTime * 1000;
        } else {
            BEACON_TIME_INTERVAL = 50000;
        }

        startBleScann();
    }



    public void startBleScann() {
        // On handsets that fail this check, beaconManager and mRegion stay null, and
        // startAsForegroundMode and stopAsForegroundMode then do nothing.
        if (Utils.isJellybean()) {
            beaconManager = BeaconManager.getInstanceForApplication(mContext);
            // Registers the beacon layout; filterBeacons later reads its first data field as the
            // battery level.
            beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(Constant.MUMBAI_BLE_LAYOUT));
            // The ARMA filter smooths the RSSI readings the library reports.
            BeaconManager.setRssiFilterImplClass(ArmaRssiFilter.class);
            // Scan periods in milliseconds: 11000 in background mode and 1310 in foreground mode.
            beaconManager.setBackgroundScanPeriod(11000);
            beaconManager.setForegroundScanPeriod(1310);
            // Matches beacons whose first identifier is this UUID, with any second and third
            // identifier, because null acts as a wildcard.
            mRegion = new Region("in.paybycoin.in", Identifier.parse("EE4B5D02-1FD4-4B8D-BD71-97F4DABECCC2"), null, null);
            // RegionBootstrap starts monitoring the region and sends region events to this
            // object's BootstrapNotifier methods.
            RegionBootstrap regionBootstrap = new RegionBootstrap(this, mRegion);
            // BackgroundPowerSaver moves the library between the foreground and background scan
            // periods as the app's activities come and go.
            BackgroundPowerSaver backgroundPowerSaver = new BackgroundPowerSaver(mContext);
        } else {
            MelvilixLogger.debug(TAG, "Handset is not comfortable BLE , requred jellybean android 4.3");
        }
    }

    /**
     * Rebuilds uuidList in place and returns it. The list holds every visible beacon, stamped with
     * the current time, plus entries from the previous pass that are now absent but were stamped
     * within BEACON_TIME_INTERVAL. With the 50000 ms default, a beacon last stamped at 100000 is
     * kept until 150000 and dropped after that.
     */
    private ArrayList<DeviceRequest> filterBeacons(Collection<Beacon> beacons) {

        if (uuidList == null) {
            uuidList = new ArrayList<>(beacons.size());
        }

        uuidList.clear();

        // Convert the ranged beacons to device requests
        for(Beacon beacon : beacons){
            DeviceRequest device = new DeviceRequest();
            // The key is the upper-cased first identifier followed directly by the second and
            // third, with no separator. Carry-over matching compares these keys.
            device.setUuid(beacon.getId1().toString().toUpperCase() + "" + beacon.getId2() + "" + beacon.getId3());
            // The battery level is taken from the beacon's first data field.
            Long batterylevel = beacon.getDataFields().get(0);
            device.setBattery_level(batterylevel);
            device.setRssi(beacon.getRssi());

            Calendar c = Calendar.getInstance();
            Date date = c.getTime();
            // Milliseconds since the epoch, the same unit as BEACON_TIME_INTERVAL.
            long currentTimeInMillis = date.getTime();

            device.setTempTime(currentTimeInMillis);

            uuidList.add(device);
        }

        // temp detected beacon list
        if (tempDeviceRequestList == null) {
            tempDeviceRequestList = new ArrayList<>();
        }

        // keep previously detected beacons that are missing now for BEACON_TIME_INTERVAL
        if (tempDeviceRequestList != null && tempDeviceRequestList.size() > 0) {
            for (DeviceRequest tempDevice : tempDeviceRequestList) {
                boolean isUuidAvailable = false;
                for (DeviceRequest devicesRequest : uuidList) {
                    // A previous entry counts as present if any current beacon has the same key;
                    // only absent entries are considered for carry-over.
                    if (tempDevice.getUuid().equals(devicesRequest.getUuid())) {
                        isUuidAvailable = true;
                        break;
                    }
                }

                if (!isUuidAvailable) {
                    Calendar c = Calendar.getInstance();
                    Date date = c.getTime();
                    long currentTimeInMillis = date.getTime();
                    // A carried entry keeps its old stamp, so carrying it again does not extend
                    // its life.
                    if (tempDevice.getTempTime() + BEACON_TIME_INTERVAL >= currentTimeInMillis) {
                        uuidList.add(tempDevice);
                    }
                }
            }
        }


        // Only the list sizes are compared here; the keys themselves are not checked.
        if (beaconInreginCount == 1 && tempDeviceRequestList.size() > 0) {
            if (tempDeviceRequestList.size() == uuidList.size()) {
                isSameDevices = true;
            }
        }

        // This pass's list becomes the previous list for the next call.
        tempDeviceRequestList.clear();
        tempDeviceRequestList.addAll(uuidList);

        MelvilixLogger.sdkDebug(TAG, "All beacon size ------ :: :: " + uuidList.size());
        return uuidList;
    }


    /**
     * Geting Detected beacon
     *
     * @return list of detected devices
     */
    public ArrayList<DeviceRequest> getUuidList() {
        // Returns a copy, so callers can keep or change it while ranging rebuilds uuidList. The
        // DeviceRequest objects inside are still shared.
        ArrayList<DeviceRequest> tempUuidList = new ArrayList<>();
        tempUuidList.addAll(uuidList);
        return tempUuidList;
    }

    @Override
    public void didEnterRegion(Region region) {
        MelvilixLogger.debug(TAG, "didEnterRegion()");
        try {
            if (beaconManager != null) {
                // Ranging starts when the region is entered, and its results arrive in
                // didRangeBeaconsInRegion once the notifier below is set.
                beaconManager.startRangingBeaconsInRegion(mRegion);
            }
        } catch (RemoteException e) {   e.printStackTrace(); MelvilixLogger.error(TAG, e.getMessage());}
        if (beaconManager != null) {
            beaconManager.setRangeNotifier(this);
        }
    }

    @Override
    public void didExitRegion(Region region) {
        MelvilixLogger.debug(TAG, "didExitRegion()");

        // Leaving the region empties the list. If makeRequestDetectedBeacons then calls
        // BeaconHelper, it finds nothing and only broadcasts.
        if (uuidList != null) {
            uuidList.clear();
        }
        makeRequestDetectedBeacons();
    }

    @Override
    public void didDetermineStateForRegion( int state, Region region) {
        MelvilixLogger.debug(TAG, "didDetermineStateForRegion()");
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        MelvilixLogger.debug(TAG, "didRangeBeaconsInRegion () :: Count : " + beaconInreginCount);

        // Every pass filters first, then branches on whether the app is in the background.
        filterBeacons(beacons);
        boolean isBackgroundMode = Utils.isApplicationBroughtToBackground(mContext);

        if (!isBackgroundMode) {
            appForegroundMode = true;
            // In the foreground, passes 0 and 1 always reach makeRequestDetectedBeacons, pass 2 is
            // skipped, and from pass 3 on the call is time-limited there. So counts 0, 1, 3 and 4
            // call it, and count 2 does not.
            if (beaconInreginCount == 0 || beaconInreginCount == 1) {
                MelvilixLogger.debug(TAG, "isForeground : " + isBackgroundMode);
                makeRequestDetectedBeacons();
            } else if (beaconInreginCount > 2) {
                makeRequestDetectedBeacons();
            }
        } else {
            MelvilixLogger.debug(TAG, "didRangeBeaconsInRegion () :: isForeground : " + isBackgroundMode);
            // A background send needs all three: BleManager background scanning on, a previous
            // pass that was not in the foreground, and the Settings stop flag clear (BeaconHelper
            // raises that flag while its own requests run).
            if (BleManager.getInstance().isAppBackgroundScanON() && !appForegroundMode
                    && !settings.isStopBackgroundScann()) {
                MelvilixLogger.debug(TAG, "didRangeBeaconsInRegion () :: isBackScanning : " + settings.isStopBackgroundScann());
                ArrayList<DeviceRequest> uuid = getUuidList();
                // Skipped while forced foreground mode is active or when no beacons are listed.
                if (!startForegroundMode && uuid.size() > 0) {
                    Calendar c = Calendar.getInstance();
                    Date date = c.getTime();
                    long currentTimeInMillis = date.getTime();
                    MelvilixLogger.debug(TAG, "didRangeBeaconsInRegion () :: UUID_SIZE : " + uuid.size());
                    calldetectedBeaconWithBackground(uuid, currentTimeInMillis);
                } else {
                    MelvilixLogger.debug(TAG, "didRangeBeaconsInRegion () :: UUID_SIZE : " + uuid.size());
                }
            }
            // Reset so that the next background pass can send.
            appForegroundMode = false;
        }
        beaconInreginCount++;
    }

    private void calldetectedBeaconWithBackground(ArrayList<DeviceRequest> uuid, long currentTime) {
        MelvilixLogger.debug(TAG, "calling in background mode after 15 sec using bluetoth");
        // Sends at most once per 15000 ms. With the last send at 100000, a call at 110000 is
        // dropped and one at 115001 goes through. The first call always passes because
        // lastBackgroundSendTime starts at 0.
        if (currentTime > lastBackgroundSendTime + backGroundScannInterval) {
            BeaconHelper.getInstance().sendBackgroundDetectedBeaconDetais(uuid);
            lastBackgroundSendTime = currentTime;
            // analytic
            analytic(uuid.size());
        }
    }

    /**
     * On pass 1 it asks BeaconHelper unless isSameDevices is set. On other passes it asks only
     * once the Settings refresh time has passed since lastRequestTime. With 10000 ms and
     * lastRequestTime 0, the first timed call passes and sets lastRequestTime; pass 1 does not
     * update it.
     */
    private void makeRequestDetectedBeacons() {

        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        long currentTimeInMillis = date.getTime();
        MelvilixLogger.debug(TAG, "currentTimeInMillis :: " + currentTimeInMillis + ",  lastRequestTime : " + lastRequestTime);
        if (beaconInreginCount == 1) {
            MelvilixLogger.debug(TAG, "isSameDevicesFound :: " + isSameDevices);
            if (!isSameDevices) {
                BeaconHelper.getInstance().getForeGroundDetectedDevices();
            }
        } else if (currentTimeInMillis > lastRequestTime +  settings.getRefreshBeaconTime()) {
            lastRequestTime = currentTimeInMillis;
            MelvilixLogger.debug(TAG, "Api call as foregroundMode :: " );
            BeaconHelper.getInstance().getForeGroundDetectedDevices();
        }
    }


    /**
     * Switches the library to foreground scan periods and blocks the background send path until
     * stopAsForegroundMode runs. It does nothing if setup never ran.
     */
    public void startAsForegroundMode() {
        if (beaconManager != null) {
            startForegroundMode = true;
            MelvilixLogger.debug(TAG, "startAsForegroundMode()");
            beaconManager.setBackgroundMode(false);
        }
    }

    public void stopAsForegroundMode() {
        if (beaconManager != null) {
            MelvilixLogger.debug(TAG, "stopAsForegroundMode()");
            beaconManager.setBackgroundMode(true);
            startForegroundMode = false;
        }
    }



    public Context getApplicationContext() {
        return mContext;
    }


    /**
     * Logs the count under three event names. The third event also carries content_type, which is
     * added only after the first two are logged.
     */
    private void analytic(int count) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", count);
        AnalyticsHelper.getInstance(mContext).setEventLogs(Constant.ANALYTICS_BLE_BACKGROUND_COUNT,bundle);
        AnalyticsHelper.getInstance(mContext).setEventLogs(Constant.ANALYTICS_BACKFROUND_BEACON_COUNT,bundle);
        bundle.putString("content_type", Constant.ANALYTICS_BLE_BACKGROUND_COUNT);
        AnalyticsHelper.getInstance(mContext).setEventLogs("select_content", bundle);
    }
}
