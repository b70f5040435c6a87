/*
 * The host's calls on Melvilix: init, bindWithMelvilix and starting and stopping the scan, with
 * the rules they rest on.
 */
package in.melvilix.client;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import in.melvilix.client.ble.BLEscan;
import in.melvilix.client.ble.BleManager;
import in.melvilix.client.network.MelvilixClient;
import in.melvilix.client.network.sdk.MelvilixEnvironment;
import in.melvilix.client.network.sdk.RetroFitClientMelvilix;
import in.melvilix.client.utils.Constant;
import in.melvilix.client.utils.MelvilixLogger;
import in.melvilix.client.utils.MelvilixPrefrence;
import in.melvilix.client.utils.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MelvilixTest extends SdkTestBase {

    @Test
    public void initBuildsTheClientAndFillsDeviceDetailsOnceThePhonePermissionIsHeld() {
        // The device id is set before the phone permission is granted. The first init therefore
        // cannot read it and leaves the IMEI null.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        init();
        // enableLog switches MelvilixLogger on, which the next assertion reads back.
        Melvilix.getInstance().enableLog(true);
        assertTrue(MelvilixLogger.isEnableLogs());
        assertNotNull(MelvilixClient.getInstance());
        assertNotNull(RetroFitClientMelvilix.getMelvilixRetroFitClient());
        // After init the client and Retrofit client exist and the environment is SANDBOX.
        assertEquals(MelvilixEnvironment.SANDBOX, Settings.getInstance().getEnvironment());
        assertNull(Settings.getInstance().getImeiNumber());

        // Granting the permission and calling init again fills in the IMEI and network operator.
        // So init reads device details on each call, not only the first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        init();
        assertEquals("356938035643809", Settings.getInstance().getImeiNumber());
        assertNotNull(Settings.getInstance().getNetworkOperatorType());
    }

    @Test
    public void bindSavesTheUserAndTuningValuesAndBroadcastsThePaymentOption() {
        bind();
        Settings settings = Settings.getInstance();
        // bind keeps the user's mobile number, first name and email in Settings.
        assertEquals(MOBILE, settings.getUserMobile());
        assertEquals("Asha", settings.getFirstName());
        assertEquals("asha@example.com", settings.getUserEmail());
        MelvilixPrefrence pref = MelvilixPrefrence.getInstance(app);
        // The tuning values from the bind answer are saved in MelvilixPrefrence under these keys.
        assertEquals(5, pref.getInt(Constant.SHOW_MAX_DETECTED_BEACON_KEY));
        assertEquals(15, pref.getInt(Constant.WAITIMG_TIME_FOR_BLUETOOTH_SCAN_KEY));
        assertTrue(BleManager.getInstance().isAppBackgroundScanON());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is checked: it must be the payment option action.
        assertEquals("in.melvilix.client.LOAD_PAYMENT_OPTION", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void bindAnswersFalseOnAServerErrorAndOnAHandsetWithoutBle() {
        init();
        final List<Boolean> results = new ArrayList<>();
        ResponseCallBack<Boolean> callBack = new ResponseCallBack<Boolean>() {
            @Override
            public void response(Boolean response) {
                results.add(response);
            }
        };
        // The backend refuses a registration without a mobile number.
        Melvilix.getInstance().bindWithMelvilix("", "asha@example.com", "Asha", "Rao", null, callBack);
        // The refusal arrives asynchronously as a single false answer.
        waitFor(() -> results.size() == 1);
        assertFalse(results.get(0));

        // BleManager is first built on the next success, so it finds no adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Melvilix.getInstance().bindWithMelvilix(MOBILE, "asha@example.com", "Asha", "Rao", null, callBack);
        waitFor(() -> results.size() == 2);
        assertFalse(results.get(1));
        // Without BLE the scan refuses to start.
        assertFalse(Melvilix.getInstance().startMelvilixScan());
        Activity host = Robolectric.setupActivity(Activity.class);
        Melvilix.getInstance().startMelvilixScreen(host);
        // Opening the screen starts no activity and shows a toast with the unsupported-handset
        // text instead.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(app.getString(R.string.handset_support_description), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanTurnsBluetoothOnAndStopTurnsItOffUnlessTheScreenIsOpening() {
        init();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        Melvilix melvilix = Melvilix.getInstance();
        // Starting the scan turns on the Bluetooth that was off and gives BLEscan an application
        // context.
        assertTrue(melvilix.startMelvilixScan());
        assertTrue(adapter.isEnabled());
        assertNotNull(BLEscan.getInstance().getApplicationContext());

        Activity host = Robolectric.setupActivity(Activity.class);
        // Opening the screen sets the screen-start flag. While it is set, stop returns false and
        // Bluetooth stays on.
        melvilix.startMelvilixScreen(host);
        assertNotNull(shadowOf(host).getNextStartedActivity());
        assertFalse(melvilix.stopMelvilixScan());
        assertTrue(adapter.isEnabled());

        // With the flag cleared, stop succeeds and turns off the Bluetooth that start had turned
        // on.
        Settings.getInstance().setMelvilixScreenStart(false);
        assertTrue(melvilix.stopMelvilixScan());
        assertFalse(adapter.isEnabled());

        // The user then turns Bluetooth on: the next scan finds it on and its stop leaves it on.
        adapter.enable();
        assertTrue(melvilix.startMelvilixScan());
        melvilix.stopMelvilixScan();
        assertTrue(adapter.isEnabled());
    }
}
