/*
 * Background service that MelvilixScreen starts once location permission is held. It asks
 * Android's LocationManager for updates from the network and GPS providers (those present), stores
 * each location in ClientInfo and, while the location-based scan mode is on, sends it through
 * BeaconHelper.sendLatLang so the server can say whether a Melvilix device is nearby. Updates
 * stop when the service is destroyed.
 */
package in.melvilix.client.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import in.melvilix.client.ble.BeaconHelper;
import in.melvilix.client.ble.BleManager;
import in.melvilix.client.utils.ClientInfo;
import in.melvilix.client.utils.MelvilixLogger;

import java.util.List;

public class LocateMe extends Service {

    private static final String TAG = "LocateMe";
    // A provider reports at most once a minute, and only after the user moved this far.
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 50;

    private LocationManager mLocationManager;

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            return;
        }
        List<String> providers = mLocationManager.getAllProviders();
        requestUpdates(providers, LocationManager.NETWORK_PROVIDER);
        requestUpdates(providers, LocationManager.GPS_PROVIDER);
    }

    private void requestUpdates(List<String> providers, String provider) {
        if (!providers.contains(provider)) {
            return;
        }
        try {
            mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, mLocationListener);
            MelvilixLogger.debug(TAG, "location updates requested from " + provider);
        } catch (SecurityException e) {
            // GPS needs fine location, which may be missing while coarse location is held.
            MelvilixLogger.error(TAG, provider + " : " + e.getMessage());
        }
    }

    private void onNewLocation(Location location) {
        MelvilixLogger.debug(TAG, "location : " + location.getLatitude() + ", " + location.getLongitude());
        ClientInfo clientInfo = ClientInfo.getInstance();
        clientInfo.setUserLatitude(location.getLatitude());
        clientInfo.setUserLongitude(location.getLongitude());
        clientInfo.setAddLocationTime(System.currentTimeMillis());
        if (BleManager.getInstance().isLocationBasedBLEscanON()) {
            BeaconHelper.getInstance().sendLatLang();
        }
    }

    @Override
    public void onDestroy() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
