/*
 * Example host app for the SDK, run under Robolectric (the Android host here) against the backend
 * replacement on localhost: init, bind a user, start scanning, play three beacons through
 * BLEscan's AltBeacon callbacks, open the Melvilix screen from a host activity and tap pay.
 * Prints what each step returned. Run: mvn test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package in.melvilix.example;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import in.melvilix.backend.MelvilixBackend;
import in.melvilix.client.Melvilix;
import in.melvilix.client.R;
import in.melvilix.client.ResponseCallBack;
import in.melvilix.client.ble.BLEscan;
import in.melvilix.client.network.pojo.beans.MerchantInfo;
import in.melvilix.client.network.sdk.MelvilixEnvironment;
import in.melvilix.client.ui.MelvilixScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's runner lets the Android classes used below (Application, Looper, Activity and the
 * shadows) run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        MelvilixBackend backend = new MelvilixBackend("host-client", "host-secret");
        // backend.start() gives the local URL; RetroFitClientMelvilix prefers this property over
        // the environment's URL, so it is set before the SDK is initialised with the same client
        // id and secret the backend was built with.
        System.setProperty("melvilix.baseUrl", backend.start());
        Application app = RuntimeEnvironment.getApplication();
        // No radio here: AltBeacon's service is a binder that takes its messages and does nothing;
        // the example plays the beacons.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        // Robolectric reports permissions as denied unless granted, so location is granted before
        // any scanning starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);

        Melvilix.init(app, "host-client", "host-secret", MelvilixEnvironment.SANDBOX);
        Melvilix melvilix = Melvilix.getInstance();
        melvilix.enableLog(true);
        // The callback only runs when the main Looper is idled, because RetroFitClientMelvilix
        // posts Retrofit callbacks there; the list lets the loop below see the result.
        final List<Boolean> bound = new ArrayList<>();
        melvilix.bindWithMelvilix("9876543210", "asha@example.com", "Asha", "Rao", null, new ResponseCallBack<Boolean>() {
            @Override
            public void response(Boolean response) {
                bound.add(response);
            }
        });
        // Polls at most 500 times, about 20 ms each, so roughly ten seconds; if no answer came,
        // bound.get(0) below throws IndexOutOfBoundsException.
        for (int i = 0; i < 500 && bound.isEmpty(); i++) {
            idle();
        }
        System.out.println("bindWithMelvilix -> " + bound.get(0));
        System.out.println("startMelvilixScan -> " + melvilix.startMelvilixScan());

        // A Region with all identifiers null matches any beacon.
        Region region = new Region("example", null, null, null);
        BLEscan.getInstance().didEnterRegion(region);
        // The three beacons share one id1 and differ by major and minor; at -58 dBm the first is
        // the strongest, and MelvilixScreen ranks devices strongest first with
        // NearbyDevice.DESCENDING_COMPARATOR.
        BLEscan.getInstance().didRangeBeaconsInRegion(Arrays.asList(beacon("1", "101", -58),
                beacon("2", "201", -66), beacon("3", "301", -74)), region);
        // Runs the work the ranging callback posted to the main Looper.
        idle();

        Activity host = Robolectric.setupActivity(Activity.class);
        melvilix.startMelvilixScreen(host);
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the host's shadow and the screen is built from it by hand.
        Intent open = shadowOf(host).getNextStartedActivity();
        MelvilixScreen screen = Robolectric.buildActivity(MelvilixScreen.class, open).setup().get();
        // Waits, at most 100 idles or about two seconds, until the pager has an adapter; if it
        // never gets one, getCount below throws a NullPointerException.
        for (int i = 0; i < 100 && ((ViewPager) screen.findViewById(R.id.pager)).getAdapter() == null; i++) {
            idle();
        }
        System.out.println("nearest store -> " + ((TextView) screen.findViewById(R.id.storeName)).getText());
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        System.out.println("other stores in the pager -> " + pager.getAdapter().getCount());

        // The click starts another activity; its intent carries the chosen store's MerchantInfo
        // under the SDK's own extra key.
        screen.findViewById(R.id.pay_now).performClick();
        Intent pay = shadowOf(screen).getNextStartedActivity();
        MerchantInfo merchant = (MerchantInfo) pay.getSerializableExtra(melvilix.getMerchantInfoObjectKey());
        System.out.println("payment intent " + pay.getAction() + " -> " + merchant.getMerchantName()
                + ", " + merchant.getMerchantAddress() + ", device " + merchant.getMerchantDeviceId());
        // Reached only when every step above succeeded; an exception earlier leaves the backend
        // running.
        backend.shutdown();
    }

    private static Beacon beacon(String major, String minor, int rssi) {
        return new Beacon.Builder().setId1("EE4B5D02-1FD4-4B8D-BD71-97F4DABECCC2").setId2(major).setId3(minor)
                .setRssi(rssi).setDataFields(Arrays.asList(90L)).build();
    }

    /**
     * Idling runs the tasks posted to the main Looper; the short sleep gives the backend and
     * OkHttp threads time to answer before the next idle.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
