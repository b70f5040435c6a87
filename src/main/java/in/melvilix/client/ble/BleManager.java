/*
 * Stores the SDK's Bluetooth scan preferences and turns the device Bluetooth adapter on and off.
 * Three boolean flags are written to the shared preference store and committed at once.
 * startBletooth and stopBluetooth share state through Settings: start records whether the adapter
 * was already on (bleStatus) and whether Melvilix enabled it, and stop reads bleStatus so that it
 * turns the adapter off only when it was off before. The constructor reads its context from
 * Settings, so Settings must already hold a context when the instance is first requested.
 */
package in.melvilix.client.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import in.melvilix.client.utils.Constant;
import in.melvilix.client.utils.MelvilixLogger;
import in.melvilix.client.utils.MelvilixPrefrence;
import in.melvilix.client.utils.Settings;
import in.melvilix.client.utils.Utils;

public class BleManager {

    /**
     * The instance is created on the first getInstance call and reused after that.
     */
    private static BleManager instance;
    private MelvilixPrefrence pref;
    private BluetoothAdapter btAdapter;
    private Context mContext;
    private Settings settings;

    public static BleManager getInstance() {
        if (instance == null)
            instance = new BleManager();
        return instance;
    }

    private BleManager() {
        mContext = Settings.getInstance().getContext();
        // btAdapter stays null on devices without Bluetooth, and every Bluetooth method checks for
        // that.
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        pref = MelvilixPrefrence.getInstance(mContext);
        settings = Settings.getInstance();
    }

    /**
     * Set BLE AppBackground Scanmode
     *
     * @param isAppBackgroundScanmodeOn
     */
    public void setBleAppBackgroundScanmode(boolean isAppBackgroundScanmodeOn) {

        pref.put(Constant.BACKGROUND_SCAN_MODE_KEY, isAppBackgroundScanmodeOn);
        pref.commit();
    }

    /**
     * BLE Scanmode is ON or OFF
     */
    public boolean isAppBackgroundScanON() {

        return pref.getBoolean(Constant.BACKGROUND_SCAN_MODE_KEY, false); // BLE scanmode is OFF by default
    }

    /**
     * Set BLE Foreground Scanmode according to MELVILIX Client
     *
     * @param isForegroundScanModeOn
     */
    public void setBleAppForegroundScanmode(boolean isForegroundScanModeOn) {

        pref.put(Constant.FOREGROUND_SCAN_MODE_KEY, isForegroundScanModeOn);
        pref.commit();
    }

    /**
     * Get if BLE Scanmode is set according to MELVILIX Client
     */
    public boolean isAppForegroundScanON() {

        return pref.getBoolean(Constant.FOREGROUND_SCAN_MODE_KEY, false); // BLE scanmode is OFF by default
    }

    /**
     * Set location based BLE scan mode according to MELVILIX Client
     *
     * @param isLocationBasedBLEscann
     */
    public void setLocationBasedBLEscanMode(boolean isLocationBasedBLEscann) {

        pref.put(Constant.LOCATION_BASED_SCAN_MODE_KEY, isLocationBasedBLEscann);
        pref.commit();
    }

    /**
     * Get if LOCATION BASED BLE scan mode is set
     */
    public boolean isLocationBasedBLEscanON() {

        // Unlike the two scan flags above, this one defaults to true when no value has been
        // stored.
        return pref.getBoolean(Constant.LOCATION_BASED_SCAN_MODE_KEY, true); // BLE scanmode is ON by default
    }

    /**
     * Turns the bluetooth on if needed
     * and records in settings whether it was already on or enabled by Melvilix,
     * so that it can be turned off again when needed
     */
    public boolean startBletooth() {
        // Example outcomes: if the adapter is on and not marked as enabled by Melvilix, bleStatus is
        // set to true and the method returns true. If the adapter is off, Melvilix is recorded as the
        // enabler, bleStatus is set to false, and the result of enable() is returned. If the
        // adapter is on but already marked as enabled by Melvilix, the method falls through and
        // returns false.
        if (btAdapter != null && Utils.isJellybean()) {
            if (btAdapter.isEnabled() && !settings.isBleEnableByMelvilix()) {
                MelvilixLogger.debug("Melvilix", "Bluetooth is already Enabled" + settings.isBleEnableByMelvilix());
                settings.setBleStatus(true);
                return true;
            } else if (!btAdapter.isEnabled()) {
                settings.setBleEnableByMelvilix(true);
                settings.setBleStatus(false);
                return btAdapter.enable();
            }
        }
        return false;
    }

    public boolean stopBluetooth() {
        if (btAdapter != null && Utils.isJellybean()) {
            // A false bleStatus means the adapter was off before start, so it is disabled here and
            // Melvilix is no longer its enabler, so a later start sees a user's own switch-on.
            // Otherwise the adapter is left on, and the result reports whether it is currently
            // off.
            if (!settings.isBleStatus()) {
                settings.setBleEnableByMelvilix(false);
                if (!btAdapter.disable())
                    return btAdapter.disable();
                return true;
            }
            return !btAdapter.isEnabled();
        }
        return false;
    }

    public boolean isBluetootSupport() {
        if (btAdapter == null) {
            return false;
        }
        return true;
    }
}
