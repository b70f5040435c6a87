/*
 * Common host set-up for the SDK's tests: a fresh backend replacement on localhost that the SDK
 * reaches through the melvilix.baseUrl property, fresh SDK singletons, AltBeacon's service bound
 * to a binder that takes its messages and does nothing (there is no radio), and helpers that play
 * the radio and run the main looper until an asynchronous answer has arrived.
 */
package in.melvilix.client;

import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import in.melvilix.backend.MelvilixBackend;
import in.melvilix.client.ble.BLEscan;
import in.melvilix.client.ble.BeaconHelper;
import in.melvilix.client.ble.BleManager;
import in.melvilix.client.firebase.AnalyticsHelper;
import in.melvilix.client.network.MelvilixClient;
import in.melvilix.client.network.sdk.MelvilixCallback;
import in.melvilix.client.network.sdk.MelvilixError;
import in.melvilix.client.network.sdk.MelvilixEnvironment;
import in.melvilix.client.utils.ClientInfo;
import in.melvilix.client.utils.MelvilixManager;
import in.melvilix.client.utils.MelvilixPrefrence;
import in.melvilix.client.utils.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static final String CLIENT_ID = "host-client";
    protected static final String CLIENT_SECRET = "host-secret";
    protected static final String REGION_UUID = "EE4B5D02-1FD4-4B8D-BD71-97F4DABECCC2";
    protected static final String MOBILE = "9876543210";

    protected Application app;
    protected MelvilixBackend backend;

    @Before
    public void startHost() throws Exception {
        for (Class<?> c : new Class<?>[]{Melvilix.class, MelvilixClient.class, Settings.class, BleManager.class,
                BLEscan.class, BeaconHelper.class, MelvilixManager.class, MelvilixPrefrence.class,
                ClientInfo.class, AnalyticsHelper.class, BeaconManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        backend = new MelvilixBackend(CLIENT_ID, CLIENT_SECRET);
        System.setProperty("melvilix.baseUrl", backend.start());
    }

    @After
    public void stopHost() throws Exception {
        backend.shutdown();
    }

    protected void init() {
        Melvilix.init(app, CLIENT_ID, CLIENT_SECRET, MelvilixEnvironment.SANDBOX);
    }

    /** Initialises the SDK and binds the user, as a host does at start. */
    protected void bind() {
        init();
        final List<Boolean> result = new ArrayList<>();
        Melvilix.getInstance().bindWithMelvilix(MOBILE, "asha@example.com", "Asha", "Rao", null,
                new ResponseCallBack<Boolean>() {
                    @Override
                    public void response(Boolean response) {
                        result.add(response);
                    }
                });
        waitFor(() -> !result.isEmpty());
        if (!result.get(0)) {
            fail("bind failed");
        }
    }

    protected static Beacon beacon(int major, int minor, int rssi) {
        List<Long> data = new ArrayList<>();
        data.add(80L);
        return new Beacon.Builder().setId1(REGION_UUID).setId2(Integer.toString(major))
                .setId3(Integer.toString(minor)).setRssi(rssi).setDataFields(data).build();
    }

    /** Plays the radio: one ranging pass of AltBeacon over the given beacons. */
    protected static void range(Beacon... beacons) {
        Collection<Beacon> seen = new ArrayList<>();
        for (Beacon b : beacons) {
            seen.add(b);
        }
        BLEscan.getInstance().didRangeBeaconsInRegion(seen, new Region("test", null, null, null));
    }

    /** Runs the main looper until the condition holds; answers from the backend arrive there. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Keeps what a MelvilixCallback was given. */
    protected static class Answer<T> implements MelvilixCallback<T> {
        public T response;
        public MelvilixError error;

        @Override
        public void success(T response) {
            this.response = response;
        }

        @Override
        public void error(MelvilixError melvilixError) {
            this.error = melvilixError;
        }

        public boolean arrived() {
            return response != null || error != null;
        }
    }
}
