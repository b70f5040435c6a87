/*
 * Beacon detection as AltBeacon drives it: the foreground lookup, the background send and the
 * location-based check, with BLEscan's grace window and 15 s limit.
 */
package in.melvilix.client;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import in.melvilix.client.ble.BLEscan;
import in.melvilix.client.ble.BeaconHelper;
import in.melvilix.client.network.pojo.request.DeviceRequest;
import in.melvilix.client.network.pojo.response.NearbyDevicesResponce;
import in.melvilix.client.service.LocateMe;
import in.melvilix.client.utils.ClientInfo;
import in.melvilix.client.utils.Settings;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BeaconDetectionTest extends SdkTestBase {

    @Test
    public void rangedBeaconsInTheForegroundAreLookedUpAndBroadcast() {
        bind();
        Melvilix.getInstance().startMelvilixScan();
        // An AltBeacon Region with all identifiers null matches any beacon, so entering it stands
        // for entering the store area.
        BLEscan.getInstance().didEnterRegion(new Region("test", null, null, null));
        // Three beacons are ranged, but the reply checked below must list only two devices. The
        // first of them is the one built from ids 1 and 101.
        range(beacon(1, 101, -60), beacon(2, 201, -70), beacon(7, 701, -65));
        // The lookup answers asynchronously, so the test polls until BeaconHelper holds the reply.
        waitFor(() -> BeaconHelper.getInstance().getNearbyDevicesResponce() != null);

        NearbyDevicesResponce reply = BeaconHelper.getInstance().getNearbyDevicesResponce();
        assertEquals(2, reply.getDetected_devices().size());
        assertEquals(REGION_UUID + "1101", reply.getDetected_devices().get(0).getMelvilix_uuid());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is checked, so earlier broadcasts, such as those sent during
        // bind, do not affect the result.
        assertEquals("in.paybycoin.in.BEACON_DETECTION_ACTION", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void aVanishedBeaconStaysThroughTheGraceWindowAndIsDroppedAfter() {
        // The backend's temp_detected_time of 30 s sets the window.
        bind();
        // Both beacons are seen once; in the next call the second one is no longer ranged but must
        // stay listed for a while.
        range(beacon(1, 101, -60), beacon(2, 201, -70));
        range(beacon(1, 101, -60));
        // Moving its stored time back 29 s makes the device look last seen 29 s ago. That is still
        // inside the window, so both entries remain.
        age(REGION_UUID + "2201", 29000);
        range(beacon(1, 101, -60));
        assertEquals(2, BLEscan.getInstance().getUuidList().size());
        // Another 2 s brings the total to 31 s, past the window, so the next ranging drops the
        // device.
        age(REGION_UUID + "2201", 2000);
        range(beacon(1, 101, -60));
        assertEquals(1, BLEscan.getInstance().getUuidList().size());
    }

    /**
     * Imitates elapsed time without waiting, by moving the temp time of each matching device back
     * by millis. A uuid not in the list changes nothing.
     */
    private static void age(String uuid, long millis) {
        for (DeviceRequest device : BLEscan.getInstance().getUuidList()) {
            if (device.getUuid().equals(uuid)) {
                device.setTempTime(device.getTempTime() - millis);
            }
        }
    }

    @Test
    public void inTheBackgroundBeaconsAreSentAtMostOncePer15sAndTheReplySchedulesTheNextCheck() {
        bind();
        // A running task whose top activity belongs to another package makes the app count as
        // being in the background.
        ActivityManager.RunningTaskInfo otherApp = new ActivityManager.RunningTaskInfo();
        otherApp.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(otherApp));
        Settings settings = Settings.getInstance();

        // The first background ranging starts a send and raises the stop flag. The flag stays
        // raised until the backend answers.
        range(beacon(1, 101, -60));
        assertTrue(settings.isStopBackgroundScann());
        waitFor(() -> !settings.isStopBackgroundScann());
        // A second ranging right after, inside the 15 s limit, must not raise the flag again,
        // which shows no new send began.
        range(beacon(1, 101, -60));
        assertFalse(settings.isStopBackgroundScann());

        // The reply's scan_interval of 60 s starts the next Bluetooth check.
        BluetoothAdapter.getDefaultAdapter().disable();
        // Idling the main looper through 60 s runs the scheduled check. That check turns Bluetooth
        // back on and raises the flag again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(settings.isStopBackgroundScann());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void aLocationNearAStoreRunsABluetoothCheckThatSendsWhatWasSeen() {
        Settings settings = locateNearAStore();
        range(beacon(1, 101, -60));
        // Once the 15 s limit passes, the check turns Bluetooth off again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Cleared only by the answer to the send of what the check saw.
        waitFor(() -> !settings.isStopBackgroundScann());
    }

    @Test
    public void aLocationCheckThatSeesNoBeaconReopensTheBackgroundPath() {
        Settings settings = locateNearAStore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // With no beacon ranged, the flag is cleared once the 15 s are up, letting the background
        // path run again.
        assertFalse(settings.isStopBackgroundScann());
    }

    /** Reports a location near a store, which starts the Bluetooth check. */
    private Settings locateNearAStore() {
        bind();
        // Both location permissions are granted so the network and GPS update requests in LocateMe
        // both succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Bluetooth starts off, so the later check that it is on shows the location check turned
        // it on.
        BluetoothAdapter.getDefaultAdapter().disable();
        // create() runs onCreate, which registers LocateMe's listener with the shadow
        // LocationManager.
        Robolectric.buildService(LocateMe.class).create();
        Location near = new Location(LocationManager.NETWORK_PROVIDER);
        near.setLatitude(12.9753);
        near.setLongitude(77.6052);
        // The shadow hands this location to registered listeners. The idle below runs any work it
        // posted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(near);
        shadowOf(Looper.getMainLooper()).idle();
        // LocateMe copies each reported location into ClientInfo; this is compared to a tolerance
        // of 1e-9.
        assertEquals(12.9753, ClientInfo.getInstance().getUserLatitude(), 1e-9);
        assertEquals(77.6052, ClientInfo.getInstance().getUserLongitude(), 1e-9);

        Settings settings = Settings.getInstance();
        // The stop flag being raised shows the Bluetooth check has begun.
        waitFor(() -> settings.isStopBackgroundScann());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        return settings;
    }
}
