/*
 * The Melvilix screen opened as a host opens it, and paying a store from it: the nearest store by
 * scanned RSSI on the card and the others in the pager, the cap, the not-found timeout, the
 * network-error view, the pay intent and the dialer.
 */
package in.melvilix.client;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import in.melvilix.client.ble.BeaconHelper;
import in.melvilix.client.network.pojo.beans.MerchantInfo;
import in.melvilix.client.network.pojo.beans.PayToStoresInfo;
import in.melvilix.client.ui.BeaconItemFragment;
import in.melvilix.client.ui.MelvilixScreen;
import in.melvilix.client.ui.widgets.CirclePageIndicator;
import in.melvilix.client.utils.Constant;
import in.melvilix.client.utils.MelvilixPrefrence;

import java.time.Duration;
import java.util.Collections;

import org.altbeacon.beacon.Beacon;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MelvilixScreenTest extends SdkTestBase {

    /** Lets the radio see the beacons and opens the screen from a host activity. */
    private MelvilixScreen open(Beacon... beacons) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Melvilix.getInstance().startMelvilixScan();
        // Opening with no beacons leaves the screen with nothing detected, which the not-found
        // test relies on.
        if (beacons.length > 0) {
            range(beacons);
            // Waits for the foreground lookup, so the screen opens with a reply already held in
            // BeaconHelper.
            waitFor(() -> BeaconHelper.getInstance().getNearbyDevicesResponce() != null);
        }
        Activity host = Robolectric.setupActivity(Activity.class);
        // Nothing launches the started activity here. The test takes the intent the host started
        // and builds MelvilixScreen from it, then idles the main looper to run work posted during
        // setup.
        Melvilix.getInstance().startMelvilixScreen(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        MelvilixScreen screen = Robolectric.buildActivity(MelvilixScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Reads the text of the view with this id under parent. The view must exist and be a TextView,
     * or the call throws.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theStrongestScannedStoreIsOnTheCardAndTheOthersInThePager() {
        bind();
        // The backend's own RSSI ranks them the other way round.
        MelvilixScreen screen = open(beacon(1, 101, -80), beacon(2, 201, -70), beacon(3, 301, -55));
        // Beacon 3, ranged strongest at -55, supplies the store shown on the card.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.detected_beacon_layout).getVisibility());
        assertEquals("Page Turner Books", text(screen.getWindow().getDecorView(), R.id.storeName));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // Three stores minus the one on the card leaves two pages.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Green Basket Grocers", text(pager.getChildAt(0), R.id.merchant_name));
        ((CirclePageIndicator) screen.findViewById(R.id.indicator)).setCurrentItem(1);
        // The indicator passes setCurrentItem on to the pager, so the pager moves to page 1 as
        // well.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storesBeyondTheCapAreLeftOut() {
        bind();
        MelvilixPrefrence pref = MelvilixPrefrence.getInstance(app);
        // A cap of 2 is saved before opening. Of the three stores, one goes on the card and only
        // one is left for the pager.
        pref.put(Constant.SHOW_MAX_DETECTED_BEACON_KEY, 2);
        pref.commit();
        MelvilixScreen screen = open(beacon(1, 101, -60), beacon(2, 201, -70), beacon(3, 301, -55));
        // Beacon 3 is again the strongest at -55, so the same store takes the card even with the
        // cap applied.
        assertEquals("Page Turner Books", text(screen.getWindow().getDecorView(), R.id.storeName));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void withNothingDetectedTheWaitEndsInTheNotFoundView() {
        bind();
        MelvilixScreen screen = open();
        // With nothing detected, the waiting view shows first.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.merchant_waiting).getVisibility());
        // The backend's wait_ui_time is 15 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // After the wait the not-found view replaces it, showing the merchant-not-found text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_item_view).getVisibility());
        assertEquals(app.getString(R.string.merchant_not_found), text(screen.getWindow().getDecorView(), R.id.no_item_text));
        screen.findViewById(R.id.retry_view).performClick();
        // Retry brings the waiting view back, starting the wait again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.merchant_waiting).getVisibility());
    }

    @Test
    public void aNetworkFailureShowsTheNetworkErrorView() {
        bind();
        // The backend is stopped before any ranging, so every request fails.
        backend.shutdown();
        // The foreground lookup fails, so the screen asks the backend itself.
        range(beacon(1, 101, -60));
        MelvilixScreen screen = open();
        // No reply is held, because the foreground lookup failed.
        assertNull(BeaconHelper.getInstance().getNearbyDevicesResponce());
        // The screen's own request fails asynchronously, so the test polls for the error view.
        waitFor(() -> screen.findViewById(R.id.no_item_view).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.network_error_information), text(screen.getWindow().getDecorView(), R.id.no_item_text));
    }

    @Test
    public void payHandsTheStoreToTheHostAmountScreenAndCallOpensTheDialer() {
        bind();
        MelvilixScreen screen = open(beacon(1, 101, -58), beacon(2, 201, -66));
        // The card's pay button hands the card's store to the host amount screen.
        screen.findViewById(R.id.pay_now).performClick();
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals("in.melvilix.client.PAYMENT_SHOW_AMOUNT_ACTION", pay.getAction());
        // The extra is read with the key from Melvilix here and with
        // Constant.MERCHANT_INFO_OBJECT_KEY further down. Both reads succeed only if the two keys
        // are the same.
        MerchantInfo merchant = (MerchantInfo) pay.getSerializableExtra(Melvilix.getInstance().getMerchantInfoObjectKey());
        assertEquals("Chai Corner", merchant.getMerchantName());
        // The device id matches the second number given to beacon 1, the strongest at -58.
        assertEquals(101, merchant.getMerchantDeviceId());
        // The pay click also posts a success record to the backend, which arrives asynchronously.
        waitFor(() -> backend.getRecords().contains(Constant.PAYMENT_RECORD_SUCCESS_VALUE));

        // The pay and call buttons of the first pager page act on that page's store.
        View page = ((ViewPager) screen.findViewById(R.id.pager)).getChildAt(0);
        BeaconItemFragment.newInstance(0, Collections.singletonList(new PayToStoresInfo()));
        page.findViewById(R.id.pay_now).performClick();
        merchant = (MerchantInfo) shadowOf(screen).getNextStartedActivity().getSerializableExtra(Constant.MERCHANT_INFO_OBJECT_KEY);
        assertEquals("Green Basket Grocers", merchant.getMerchantName());
        page.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialer gets the store's number with the leading plus sign percent-encoded as %2B.
        assertEquals("tel:%2B918041230002", dial.getDataString());
    }
}
