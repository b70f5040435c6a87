/*
 * Scans for nearby Bluetooth beacons, asks the server which stores own them, and shows the nearest
 * store with a pay button and a swipeable pager of the other nearby stores. onCreate reads timing
 * limits from preferences, styles the action bar, wires the views and starts the
 * location-permission flow. A cached response from BeaconHelper, a beacon-detection broadcast or a
 * network reply from makeRequest all end in showMainUI, which filters and ranks devices through
 * getDeviceList before filling the UI. A one-shot timeout armed by startWaitTimeout falls back to
 * a "merchant not found" view when nothing is shown in time. Permission results, the Play services
 * location-settings check and a battery-level receiver feed state back into Settings and
 * preferences.
 */
package in.melvilix.client.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import in.melvilix.client.MelvilixConfig;
import in.melvilix.client.R;
import in.melvilix.client.ble.BLEscan;
import in.melvilix.client.ble.BeaconHelper;
import in.melvilix.client.ble.BleManager;
import in.melvilix.client.firebase.AnalyticsHelper;
import in.melvilix.client.network.MelvilixClient;
import in.melvilix.client.network.pojo.beans.NearbyDevice;
import in.melvilix.client.network.pojo.beans.PayToStoresInfo;
import in.melvilix.client.network.pojo.request.DeviceRequest;
import in.melvilix.client.network.pojo.request.NearbyDevicesRequest;
import in.melvilix.client.network.pojo.response.NearbyDevicesResponce;
import in.melvilix.client.network.sdk.MelvilixCallback;
import in.melvilix.client.network.sdk.MelvilixError;
import in.melvilix.client.network.sdk.MelvilixRetrofitManager;
import in.melvilix.client.service.LocateMe;
import in.melvilix.client.ui.widgets.CirclePageIndicator;
import in.melvilix.client.ui.widgets.RoundedImageView;
import in.melvilix.client.utils.Constant;
import in.melvilix.client.utils.MelvilixLogger;
import in.melvilix.client.utils.MelvilixManager;
import in.melvilix.client.utils.MelvilixPrefrence;
import in.melvilix.client.utils.PermissionHelper;
import in.melvilix.client.utils.Settings;
import in.melvilix.client.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MelvilixScreen extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Log tag used by every MelvilixLogger call in this activity.
     */
    private static final String TAG = "MelvilixScreen";
    private MelvilixClient melvilixClient;
    private Context mContext;
    private RoundedImageView userPhoto;
    private TextView userName;
    private RoundedImageView merchantLogo;
    private TextView merchantName;
    private TextView merchantAddress;
    private TextView payNow;
    private View noMerchantLayout;
    private View noItemView;
    private View waitingMerchantView;
    private View detectedBeaconLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView noItemText;
    private ImageView noItemImage;
    private View headerNearBy;
    private Settings settings;
    private Button retryView;
    private View permissionView;
    private View permissionLayout;
    private TextView permissionDescription;
    private TextView permissionButton;
    private Animation animShow;
    /**
     * Read by startPermission to choose between opening the system permission settings and
     * requesting the permission in-app.
     */
    private boolean isPermisssionBlocked;
    private CirclePageIndicator mIndicator;
    private ViewPager mPager;
    private MyPagerAdapter mAdapter;
    private List<PayToStoresInfo> merchantList;
    /**
     * Upper bound on how many devices getDeviceList keeps; it is also added to count on every
     * pager rebuild.
     */
    private int SHOW_MAX_BEACON;
    /**
     * Delay in milliseconds before the waiting view gives way to the "no merchant" view if nothing
     * has been detected.
     */
    private int TIME_INTERVAL;
    /**
     * Milliseconds pushed into Settings while stores are shown; showNoMerchantLayout resets that
     * setting to 0.
     */
    private int BEACON_REFRESH_TIME;
    /**
     * Running offset that grows by SHOW_MAX_BEACON on each pager rebuild, so every new adapter
     * hands out item ids that differ from the previous one's.
     */
    private int count;
    private View rootView;
    private ImageView merchantBackground;
    /**
     * Built only on the Marshmallow path, so it stays null otherwise; onStart connects it only
     * when it exists.
     */
    private GoogleApiClient mGoogleApiClient;
    private final static int REQUEST_CHECK_SETTINGS = 1;
    private MelvilixPrefrence pref;
    /**
     * Created in onCreate on the main thread, so the timeout runnable posted by startWaitTimeout
     * runs on the UI thread and may touch views.
     */
    private Handler handler;
    /**
     * True while a timeout is pending; it keeps startWaitTimeout from stacking several delayed
     * runnables.
     */
    private boolean started;
    /**
     * Assigned each time the detection-info dialog is built, and read in that dialog's positive
     * callback.
     */
    private CheckBox checkBox;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_melvilix_screen);
        mContext = this;
        settings = Settings.getInstance();
        settings.setMelvilixScreenStart(false);
        melvilixClient = MelvilixClient.getInstance();
        merchantList = new ArrayList<>();
        pref = MelvilixPrefrence.getInstance(this);
        handler = new Handler();

        // Stored values are in seconds; missing or non-positive values fall back to defaults. For
        // example, 15 gives 15000 ms, while a missing key reads as 0 and gives 30000 ms.
        int timeInterval = pref.getInt(Constant.WAITIMG_TIME_FOR_BLUETOOTH_SCAN_KEY, 0);
        if (timeInterval > 0) {
            TIME_INTERVAL = timeInterval * 1000;
        } else {
            TIME_INTERVAL = 30000;
        }
        // Same conversion: a stored 20 gives 20000 ms, and a missing or zero value gives 40000 ms.
        int refreshTime = pref.getInt(Constant.NEXT_CALL_AFTER_BEACON_DETECTION_TIME_KEY, 0);
        if (refreshTime > 0) {
            BEACON_REFRESH_TIME = refreshTime * 1000;
        } else {
            BEACON_REFRESH_TIME = 40000;
        }

        // A missing or non-positive value caps the list at 8 devices.
        int beaconCount = pref.getInt(Constant.SHOW_MAX_DETECTED_BEACON_KEY, 0);
        if (beaconCount > 0) {
            SHOW_MAX_BEACON = beaconCount;
        } else {
            SHOW_MAX_BEACON = 8;
        }
        ActionBar actionBar = getSupportActionBar();
        // Color.parseColor throws IllegalArgumentException on a malformed color, and the action
        // bar may be absent. Either failure is only logged, so the screen keeps whatever styling
        // was applied before the throw.
        try {
            MelvilixConfig config = MelvilixConfig.getInstance();

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            if (!TextUtils.isEmpty(config.getColorPrimary()))
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(config.getColorPrimary())));
            // Window.setStatusBarColor exists only from API 21, hence the version guard.
            if (!TextUtils.isEmpty(config.getColorPrimaryDark()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(Color.parseColor(config.getColorPrimaryDark()));
            // When both a title and a title color are configured, the title is wrapped in an HTML
            // font tag so the action bar renders it colored. For example, color "#FFFFFF" with
            // title "Pay" becomes "<font color='#FFFFFF'>Pay</font>".
            if (!TextUtils.isEmpty(config.getMelvilixActivityTitle()) && !TextUtils.isEmpty(config.getMelvilixTitleColor())) {
                actionBar.setTitle(Html.fromHtml("<font color='" + config.getMelvilixTitleColor() + "'>" + config.getMelvilixActivityTitle() + "</font>"));
            } else if (!TextUtils.isEmpty(config.getMelvilixActivityTitle())) {
                actionBar.setTitle(config.getMelvilixActivityTitle());
            }
        } catch (Exception e) {
            MelvilixLogger.error(TAG, e.getMessage());
        }


        // View fields must be bound before startLocationService, because the permission dialogs
        // and later callbacks use them. The battery receiver registered here is unregistered in
        // onDestroy. ACTION_BATTERY_CHANGED is sticky, so the current level arrives right after
        // registration.
        initView();
        startLocationService();
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bluetooth is restarted and the wait timeout armed on every resume. onPause stops
        // Bluetooth and unregisters the detection receiver, so detection only updates the UI while
        // the screen is in the foreground.
        BleManager.getInstance().startBletooth();
        startWaitTimeout();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.BROADCAST_BEACON_DETECTION_ACTION);
        mContext.registerReceiver(myBroadcastReceiver, intentFilter);

    }

    /**
     * Arms a one-shot timeout. If the detected layout is still hidden after TIME_INTERVAL (30000 ms
     * by default), the screen switches to the "merchant not found" view. A second call while one is
     * pending is ignored because started is still true.
     */
    private void startWaitTimeout() {
        if (!started) {
            started = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    started = false;
                    if (detectedBeaconLayout.getVisibility() == View.GONE) {
                        showNoMerchantLayout(true, false);
                    }
                }
            }, TIME_INTERVAL);
        }
    }

    /**
     * Reacts to the beacon-detection broadcast registered in onResume.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent payload is ignored; the latest response cached in BeaconHelper is read
            // instead. A null response or an empty detected list leaves the current UI untouched.
            NearbyDevicesResponce nearbyDevices = BeaconHelper.getInstance().getNearbyDevicesResponce();
            if (nearbyDevices != null && nearbyDevices.getDetected_devices().size() > 0) {
                showMainUI(nearbyDevices);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        mContext.unregisterReceiver(myBroadcastReceiver);
        BleManager.getInstance().stopBluetooth();
    }

    /**
     * Binds all view fields, fills the user header, then chooses the first content to show.
     */
    private void initView() {
        rootView = findViewById(R.id.parent_layout);
        noMerchantLayout = findViewById(R.id.no_merchant_layout);
        noItemView = findViewById(R.id.no_item_view);
        detectedBeaconLayout = findViewById(R.id.detected_beacon_layout);
        waitingMerchantView = findViewById(R.id.merchant_waiting);
        noItemText = findViewById(R.id.no_item_text);
        noItemImage = findViewById(R.id.no_item_image);
        headerNearBy = findViewById(R.id.near_by_header);
        permissionLayout = findViewById(R.id.permission_layout_view);
        permissionView = findViewById(R.id.permission_view);
        permissionButton = findViewById(R.id.permission_button);
        permissionDescription = findViewById(R.id.permission_decription);
        animShow = AnimationUtils.loadAnimation(this, R.anim.show_sign_up_animation);
        mSwipeRefreshLayout = findViewById(R.id.beacons_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.myPrimaryColor, R.color.green,
                R.color.yellow, R.color.light_blue);
        userPhoto = findViewById(R.id.userPhoto);
        userName = findViewById(R.id.userName);
        merchantLogo = findViewById(R.id.merchantLogo);
        merchantName = findViewById(R.id.storeName);
        merchantAddress = findViewById(R.id.storeAddress);
        payNow = findViewById(R.id.pay_now);
        merchantBackground = findViewById(R.id.merchantBackground);
        retryView = findViewById(R.id.retry_view);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryBeaconSeach();
            }
        });

        String imageUrl = settings.getUserProfileImageUrl();
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                permissionLayout.setVisibility(View.GONE);
                startPermission();
            }
        });

        // Falls back to the placeholder drawable when no profile image URL is stored.
        if (imageUrl != null && !imageUrl.equals("")) {
            Utils.loadImage(mContext, userPhoto, imageUrl, R.drawable.ic_user_nickname);
        } else {
            userPhoto.setImageResource(R.drawable.ic_user_nickname);
        }

        // Display name order: first and last name, then first name alone, then the mobile number.
        if (!TextUtils.isEmpty(settings.getFirstName()) && !TextUtils.isEmpty(settings.getLastName())) {
            userName.setText(settings.getFirstName() + " " + settings.getLastName());
        } else if (!TextUtils.isEmpty(settings.getFirstName())) {
            userName.setText(settings.getFirstName());
        } else {
            userName.setText(settings.getUserMobile());

        }

        mPager = findViewById(R.id.pager);

        mIndicator = findViewById(R.id.indicator);

        // Starts in the waiting state until a response or the timeout changes it.
        showNoMerchantLayout(false);
        // Posted so it runs after layout, when setRefreshing can show the spinner. A cached
        // response is shown immediately; otherwise a network request is started.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                NearbyDevicesResponce nearbyDevices = BeaconHelper.getInstance().getNearbyDevicesResponce();
                if (nearbyDevices != null) {
                    showMainUI(nearbyDevices);
                } else {
                    mSwipeRefreshLayout.setRefreshing(true);
                    refreshContent();
                }
            }
        });

        // A pull-to-refresh passes true, so it neither resets the screen to the waiting view nor
        // re-arms the timeout.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshContent(true);
            }
        });

    }

    private void refreshContent() {
        refreshContent(false);
    }

    /**
     * Uses the UUID list most recently scanned by BLEscan. A non-refresh call also arms the
     * timeout and shows the waiting view.
     */
    private void refreshContent(boolean isRefresh) {
        BleManager.getInstance().startBletooth();
        BLEscan bleScan = BLEscan.getInstance();
        ArrayList<DeviceRequest> uuidList = bleScan.getUuidList();
        if (!isRefresh) {
            startWaitTimeout();
            showNoMerchantLayout(false);
        }

        // With no scanned UUIDs, no request is sent and the spinner stops. The pending timeout, if
        // any, later switches to the "not found" view.
        if (uuidList.size() > 0) {
            makeRequest(uuidList);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Keeps BEACON_REFRESH_TIME in Settings only while stores are displayed; showNoMerchantLayout
     * sets it back to 0.
     */
    private void showDetectedBeaconLayout() {
        settings.setRefreshBeaconTime(BEACON_REFRESH_TIME);
        noMerchantLayout.setVisibility(View.GONE);
        detectedBeaconLayout.setVisibility(View.VISIBLE);
    }

    private void showNoMerchantLayout(boolean isNoItemDetected) {
        showNoMerchantLayout(isNoItemDetected, false);
    }

    /**
     * The first flag picks between the "waiting" view and the "nothing found" view. The second
     * flag only matters for the "nothing found" view, where it picks the network-error text over
     * the not-found text.
     */
    private void showNoMerchantLayout(boolean isNoItemDetected, boolean isNoInternet) {
        settings.setRefreshBeaconTime(0);
        detectedBeaconLayout.setVisibility(View.GONE);
        noMerchantLayout.setVisibility(View.VISIBLE);

        // Only the "nothing found" branch consults isNoInternet; the waiting view has a single
        // look.
        if (isNoItemDetected) {
            MelvilixLogger.debug(TAG, "Merchant Not Available");
            waitingMerchantView.setVisibility(View.GONE);
            noItemView.setVisibility(View.VISIBLE);
            showNoInternet(isNoInternet);

        } else {
            MelvilixLogger.debug(TAG, "Waiting for merchant");
            waitingMerchantView.setVisibility(View.VISIBLE);
            noItemView.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the message and illustration inside the "nothing found" view.
     */
    private void showNoInternet(boolean isNoInternet) {
        if (isNoInternet) {
            MelvilixLogger.debug(TAG, "Internet Problem");
            noItemText.setText(R.string.network_error_information);
            noItemImage.setImageResource(R.drawable.illustration1);
        } else {
            MelvilixLogger.debug(TAG, "Detection Problem");
            noItemText.setText(R.string.merchant_not_found);
            noItemImage.setImageResource(R.drawable.illustration2);

        }
    }

    /**
     * Sends the scanned UUIDs to the server. Success feeds showMainUI. Every error stops the
     * spinner and shows the error message in a snackbar.
     */
    private void makeRequest(ArrayList<DeviceRequest> uuidList) {
        NearbyDevicesRequest nearbyDevicesRequest = MelvilixRetrofitManager.getInstance().setDetectedDevices(uuidList, true);
        MelvilixLogger.debug(TAG, nearbyDevicesRequest.toString());
        melvilixClient.getDeviceListDefault(nearbyDevicesRequest, new MelvilixCallback<NearbyDevicesResponce>() {
            @Override
            public void success(NearbyDevicesResponce responseListDevicePOJO) {
                showMainUI(responseListDevicePOJO);
                mSwipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void error(MelvilixError error) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Only network errors switch to the no-internet view; other errors leave the
                // current layout as it was.
                if (error.getErrorType() == MelvilixError.Error.NETWORK_ERROR) {
                    showNoMerchantLayout(true, true);
                }
                Utils.snackBarShowShort(rootView,
                        error.getMessage());

            }
        });
    }

    /**
     * Rebuilds both the top card and the pager from a response. An empty filtered list returns
     * without changing any visible view.
     */
    private void showMainUI(NearbyDevicesResponce devicesList) {
        MelvilixLogger.debug(TAG, devicesList.toString());
        merchantList.clear();
        // After filtering and sorting, index 0 is the device ranked first by getDeviceList. It
        // fills the top card, and all later devices go into merchantList for the pager.
        List<NearbyDevice> responceList = getDeviceList(devicesList);
        if (responceList.size() > 0) {
            showDetectedBeaconLayout();
            MelvilixLogger.debug(TAG, responceList.size() + "");
            for (int i = 0; i < responceList.size(); i++) {
                PayToStoresInfo payToMerchant = new PayToStoresInfo();
                NearbyDevice nearbyDevice = responceList.get(i);
                payToMerchant.setStoreName(nearbyDevice.getStore().getStore_name());
                payToMerchant.setStoreAddress(nearbyDevice.getStore().getAddress().toString());
                payToMerchant.setStoreID(nearbyDevice.getStore().getId());
                payToMerchant.setStoreLogoURL(nearbyDevice.getStore().getLogo_url());
                payToMerchant.setStoreBackgroundURL(nearbyDevice.getStore().getImage_url());
                payToMerchant.setPhone(nearbyDevice.getStore().getPhone());
                payToMerchant.setStore_type(nearbyDevice.getStore().getStore_type().getName());
                payToMerchant.setMelvilix_uuid(nearbyDevice.getMelvilix_uuid());
                payToMerchant.setDeviceId(nearbyDevice.getId());
                // Analytics fire once per call, for the first device, with the total device count.
                if (i == 0) {
                    analytic(responceList.size(), payToMerchant.getStoreName(), payToMerchant.getDeviceId());
                    MelvilixLogger.debug(TAG, "getLogo_url() : " + nearbyDevice.getStore().getLogo_url() + " getImage_url() : " + nearbyDevice.getStore().getImage_url());
                    MelvilixLogger.debug(TAG, "UUID :  " + responceList.get(i).getMelvilix_uuid() + " , RSSI : " + responceList.get(i).getRssi() + "  TOP");
                    showNearestMerchantUI(payToMerchant);
                } else {
                    MelvilixLogger.debug(TAG, "UUID : " + responceList.get(i).getMelvilix_uuid() + " , RSSI : " + responceList.get(i).getRssi() + "   Bottom");
                    merchantList.add(payToMerchant);
                }
                // showSuggestionDialog sets the session flag first, so later loop iterations and
                // calls skip this dialog. The preference key suppresses it permanently once the
                // user ticks the checkbox.
                if (!pref.getBoolean(Constant.DETECTION_INFO_DIALOG_KEY, false) && !settings.isDetectionInfoshow()) {
                    showSuggestionDialog();
                }
            }
            try {
                if (merchantList.size() > 0) {
                    headerNearBy.setVisibility(View.VISIBLE);
                    MelvilixLogger.sdkDebug(TAG, "more than 1 merchant detected,, "
                            + merchantList.size());
                    // A fresh adapter is created on every update. The adapter copies merchantList,
                    // so the clear at the top of a later call does not affect pages already shown.
                    mAdapter = new MyPagerAdapter(getSupportFragmentManager(), merchantList);
                    // Example with SHOW_MAX_BEACON 8 and 3 pager stores: the first call gives
                    // count 8 and baseId 3+8=11 (ids 11, 12, 13). The next call gives count 16 and
                    // baseId 19. FragmentPagerAdapter tags fragments by item id, so new ids stop
                    // stale fragments from being reused.
                    count += SHOW_MAX_BEACON;
                    mAdapter.notifyChangeInPosition(count);
                    mPager.setAdapter(mAdapter);
                    mIndicator.setViewPager(mPager);
                } else {
                    headerNearBy.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                MelvilixLogger.debug(TAG, e.toString());
            }
        }
    }

    /**
     * Keeps only the server-reported devices that appear in the local scan, copies the scanned
     * RSSI onto them, sorts with NearbyDevice.DESCENDING_COMPARATOR, and keeps at most
     * SHOW_MAX_BEACON. Each scan entry with a matching UUID adds the device again.
     */
    private List<NearbyDevice> getDeviceList(NearbyDevicesResponce nearbyDevices) {
        List<NearbyDevice> devicesList = new ArrayList<>();
        List<NearbyDevice> detectedList = nearbyDevices.getDetected_devices();
        List<NearbyDevice> filteredList = new ArrayList<>();
        BLEscan bleScan = BLEscan.getInstance();
        ArrayList<DeviceRequest> uuidList = bleScan.getUuidList();

        // Example: the server returns A, B and C, and the scan holds A at -60 and C at -70. Only A
        // and C survive, each carrying its scanned RSSI. With no scan list, the server list is
        // used whole, with its own RSSI values.
        if (uuidList != null && uuidList.size() > 0) {
            for (int i = 0; i < detectedList.size(); i++) {
                for (DeviceRequest device : uuidList) {
                    if (device.getUuid().equals(detectedList.get(i).getMelvilix_uuid())) {
                        detectedList.get(i).setRssi(device.getRssi());
                        filteredList.add(detectedList.get(i));
                    }
                }
            }

            Collections.sort(filteredList, NearbyDevice.DESCENDING_COMPARATOR);
            MelvilixLogger.debug(TAG, "All Sorted devices : " + filteredList.toString());
        } else {
            filteredList.addAll(detectedList);
            Collections.sort(filteredList, NearbyDevice.DESCENDING_COMPARATOR);
        }

        // With a limit of 8, a 5-device list is kept whole, and a 10-device list is cut to its
        // first 8 after sorting. A list of exactly 8 takes the loop branch with the same result.
        if (filteredList.size() < SHOW_MAX_BEACON) {
            devicesList.addAll(filteredList);
            Collections.sort(devicesList, NearbyDevice.DESCENDING_COMPARATOR);
        } else {
            for (int i = 0; i < SHOW_MAX_BEACON; i++) {
                devicesList.add(filteredList.get(i));
            }
            Collections.sort(devicesList, NearbyDevice.DESCENDING_COMPARATOR);
            MelvilixLogger.debug(TAG, "Top " + SHOW_MAX_BEACON + " sorted devices: " + filteredList.toString());
        }

        MelvilixLogger.debug(TAG, "getDeviceList() + " + devicesList.toString());
        return devicesList;
    }

    /**
     * Fills the top card, using placeholder drawables when the logo or background URL is empty.
     */
    private void showNearestMerchantUI(final PayToStoresInfo payToMerchant) {
        MelvilixLogger.debug(TAG, "showNearestMerchantUI()");
        merchantName.setText(payToMerchant.getStoreName());
        if (!TextUtils.isEmpty(payToMerchant.getStoreAddress())) {
            merchantAddress.setText(payToMerchant.getStoreAddress());
        } else {
            merchantAddress.setText("");
        }
        String imageUrl = payToMerchant.getStoreLogoURL();
        if (imageUrl != null && !imageUrl.equals("")) {
            Utils.loadImage(mContext, merchantLogo, imageUrl, R.drawable.restaurant_deftault);
        } else {
            merchantLogo.setImageResource(R.drawable.restaurant_deftault);
        }
        String backgroundImage = payToMerchant.getStoreBackgroundURL();

        if (backgroundImage != null && !backgroundImage.equals("")) {
            Utils.loadImage(mContext, merchantBackground, backgroundImage, R.drawable.restaurant_bg_image);
        } else {
            merchantBackground.setImageResource(R.drawable.restaurant_bg_image);
        }


        // The listener is replaced on every update, so the button always pays the store currently
        // shown as nearest.
        payNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MelvilixManager.getInstance().startPayment(MelvilixScreen.this, payToMerchant);
            }
        });


    }

    /**
     * Pager of the stores after the top one. Ids start at baseId, so a new adapter never repeats
     * the ids of an earlier one.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        List<PayToStoresInfo> merchantList;
        long baseId = 0;

        public MyPagerAdapter(FragmentManager fm, List<PayToStoresInfo> merchant) {
            super(fm);
            // A private copy, isolated from later changes to the activity's merchantList.
            this.merchantList = new ArrayList<>();
            this.merchantList.addAll(merchant);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and recreate every page whenever the data set
            // changes, instead of keeping old pages.
            return POSITION_NONE;
        }

        /**
         * Offsetting by baseId changes the fragment tags FragmentPagerAdapter derives from ids,
         * which forces new fragments after a rebuild.
         */
        public long getItemId(int position) {
            return baseId + position;
        }

        @Override
        public int getCount() {
            return merchantList.size();
        }

        /**
         * Must be called before the adapter is attached, because it shifts every id the adapter
         * reports. For example, 4 pages with n = 8 move baseId from 0 to 12.
         */
        public void notifyChangeInPosition(int n) {
            baseId += getCount() + n;
        }


        @Override
        public Fragment getItem(int position) {
            // Each page gets its index together with the whole list, so the fragment picks its own
            // store from the list.
            return BeaconItemFragment.newInstance(position, merchantList);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow acts as back. Every menu item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Without coarse location the permission dialog runs first; location work starts only once
     * access is granted.
     */
    private void startLocationService() {
        if (!PermissionHelper.hasPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            showPermissiondialog();
        } else {
            startLocationChanges();
        }
    }

    private void startLocationChanges() {
        // The Play services client and the location-settings check are built only on Marshmallow
        // and above. On the onCreate path, onStart runs next and connects the new client.
        if (PermissionHelper.isMarshmallow()) {
            buildGoogleApiClient();
            buildLocationSettingsRequest();
        }
        AnalyticsHelper.getInstance(this).setUserProperty(Constant.ANALYTICS_PERMISSION_INFO,
                settings.getUserMobile() + " : " + settings.getGrantedPermissionAnalytics());
        // Starts the LocateMe service whenever location access is in place.
        Intent intent = new Intent(mContext, LocateMe.class);
        startService(intent);
    }

    /**
     * Retries the scan and, on Marshmallow, rebuilds and connects a new client so the
     * location-settings prompt can appear again.
     */
    private void retryBeaconSeach() {
        refreshContent();
        if (PermissionHelper.isMarshmallow()) {
            buildGoogleApiClient();
            buildLocationSettingsRequest();
            mGoogleApiClient.connect();
        }

    }

    /**
     * Each call disconnects and replaces mGoogleApiClient with a new client that reports to this
     * activity's callbacks.
     */
    protected synchronized void buildGoogleApiClient() {
        MelvilixLogger.debug(TAG, "Building GoogleApiClient");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects only a client that startLocationChanges has already built.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
            MelvilixLogger.debug(TAG, "Building GoogleApiClient");
        }
    }

    /**
     * Connection outcomes are not acted on; the location-settings check reports through its own
     * result callback instead.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    private void showPermissiondialog() {

        // The key defaults to true, so the first launch offers the in-app "Allow" flow. False is
        // stored after a denial with no rationale, and the next launch then offers a button into
        // system settings.
        if (pref.getBoolean(Constant.SHOULD_SHOW_PERMISSION_DIALOG, true)) {
            showLocationPermissionDialog(false);
        } else {
            showLocationPermissionDialog(true);
        }
    }

    private void startPermission() {
        // Triggered by the in-layout permission button, after that layout has been hidden.
        if (isPermisssionBlocked) {
            PermissionHelper.startPermissionSettings(mContext);
        } else {
            showLocationPermission();
        }
    }

    private void showLocationPermission() {
        if (!PermissionHelper.hasPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Coarse and fine location are requested together under REQUEST_COARSE_LOCATION, which
            // is handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    Constant.REQUEST_COARSE_LOCATION);
        }
    }

    /**
     * The dialog has autoDismiss off, so each callback dismisses it explicitly. Denying finishes
     * the activity, since the screen cannot work without location.
     */
    private void showLocationPermissionDialog(final boolean isBlockedPermission) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(R.string.permission_header)
                .positiveColorRes(R.color.accept_btn_color)
                .negativeColorRes(R.color.edit_hint_color)
                .customView(R.layout.permission_info_dialog, true)
                .neutralColorRes(R.color.text_color)
                .autoDismiss(false)
                .theme(Theme.LIGHT)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // When phone state is also missing, it is requested first. Its result
                        // (REQUEST_PHONE) then chains into the location request, so both prompts
                        // appear one after the other.
                        if (!isBlockedPermission) {
                            if (!PermissionHelper.hasPermission(MelvilixScreen.this,
                                    Manifest.permission.READ_PHONE_STATE)) {
                                showPhonePermission();
                            } else {
                                showLocationPermission();
                            }
                        } else {
                            PermissionHelper.startPermissionSettings(mContext);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        finish();
                        dialog.dismiss();
                    }
                });
        if (isBlockedPermission) {
            builder.negativeText(R.string.deny);
            builder.positiveText(R.string.settings);
        } else {
            builder.negativeText(R.string.deny);
            builder.positiveText(R.string.allow);
        }
        MaterialDialog dialog = builder.build();

        // Each permission section inside the dialog is shown only for a permission that is still
        // missing. The location text switches to the settings wording when the permission is
        // blocked.
        View v = dialog.getCustomView();
        if (!PermissionHelper.hasPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            v.findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
            TextView textView = v.findViewById(R.id.location_description);
            if (isBlockedPermission) {
                textView.setText(R.string.permission_rationale_location_settings);
            } else {
                textView.setText(R.string.permission_rationale_location);
            }
        } else {
            v.findViewById(R.id.location_layout).setVisibility(View.GONE);
        }

        if (!PermissionHelper.hasPermission(this,
                Manifest.permission.READ_PHONE_STATE)) {
            v.findViewById(R.id.phone_layout).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.phone_layout).setVisibility(View.GONE);
        }
        dialog.show();
    }

    private void showPhonePermission() {
        if (!PermissionHelper.hasPermission(this,
                Manifest.permission.READ_PHONE_STATE)) {
            // REQUEST_PHONE is handled in onRequestPermissionsResult, which moves on to the location
            // request whatever the user answered.
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_PHONE_STATE},
                    Constant.REQUEST_PHONE);
        }
    }

    private void showSuggestionDialog() {
        // Set before the dialog is built, so repeated calls within one showMainUI loop cannot open
        // duplicates.
        settings.setDetectionInfoshow(true);
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.about_detection_header)
                .customView(R.layout.detection_info_dialog, true)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.accept_btn_color)
                .autoDismiss(false)
                .theme(Theme.LIGHT)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Only a ticked checkbox persists the "don't show again" preference;
                        // otherwise the dialog may reappear once the in-memory flag is cleared.
                        if (checkBox.isChecked()) {
                            pref.put(Constant.DETECTION_INFO_DIALOG_KEY, true);
                            pref.commit();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).build();
        View v = dialog.getCustomView();
        // Bound after build but before show, so checkBox is set before any button can be pressed.
        checkBox = v.findViewById(R.id.checkbox);
        dialog.show();
    }

    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // Asks for balanced-power location together with BLE. setAlwaysShow removes the "never"
        // choice from the system dialog.
        builder.addLocationRequest(new LocationRequest().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY));
        builder.setNeedBle(true);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        MelvilixLogger.debug(TAG, "LocationSettingsStatusCodes.SUCCESS");
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        break;
                    // The system resolution dialog reports back through onActivityResult with
                    // REQUEST_CHECK_SETTINGS.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            MelvilixLogger.debug(TAG, "LocationSettingsStatusCodes.RESOLUTION_REQUIRED");
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(MelvilixScreen.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        MelvilixLogger.debug(TAG, "LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    // Once the user accepts the settings change, BLE scanning starts at once.
                    case Activity.RESULT_OK:
                        BLEscan.getInstance().startBleScann();
                        MelvilixLogger.debug(TAG, "User agreed to make required location settings changes.");
                        break;
                    // On refusal, a follow-up dialog offers a direct link to the system location
                    // settings.
                    case Activity.RESULT_CANCELED:
                        MelvilixLogger.debug(TAG, "User chose not to make required location settings changes.");
                        new MaterialDialog.Builder(this)
                                .title(R.string.location_dialog_title)
                                .content(R.string.location_dialog_description)
                                .positiveText(R.string.ok)
                                .positiveColorRes(R.color.accept_btn_color)
                                .negativeColorRes(R.color.edit_hint_color)
                                .theme(Theme.LIGHT)
                                .negativeText(R.string.cancel)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                        break;

                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case Constant.REQUEST_COARSE_LOCATION:
                // On a grant, startLocationChanges builds the client on Marshmallow and it is then
                // connected. This is the only place outside onStart and retry that connects it.
                if (PermissionHelper.verifyPermissions(grantResults)) {
                    startLocationChanges();
                    mGoogleApiClient.connect();
                    MelvilixLogger.debug(TAG, "coarse location permission granted");
                } else {
                    // Records whether Android would still show a rationale. If not, the user chose
                    // "don't ask again", and the next launch's dialog points to system settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        //When permission is denied
                        pref.put(Constant.SHOULD_SHOW_PERMISSION_DIALOG, true);
                        pref.commit();
                    } else {
                        pref.put(Constant.SHOULD_SHOW_PERMISSION_DIALOG, false);
                        pref.commit();
                    }
                    // A denied location permission closes the screen.
                    finish();
                }
                break;
            case Constant.REQUEST_PHONE:
                // The phone-state answer is not checked; the flow always continues to the location
                // request.
                showLocationPermission();
                break;

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the battery receiver lives exactly as long
        // as the activity. The pending wait timeout goes with it.
        unregisterReceiver(mBatInfoReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Defaults to 0 when the extra is missing. The value is stored as a string in Settings
            // for use elsewhere.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            MelvilixLogger.debug(TAG, " Battery Level : " + level + " % ");
            settings.setBatteryLevel(Integer.toString(level));
        }
    };

    private void analytic(int count, String merchant_name, int deviceId) {
        Bundle bundle = new Bundle();
        // One bundle is reused for three events. content_type is added only before the third, so
        // the first two events are logged without it.
        bundle.putDouble("value", count);
        bundle.putString("merchant_name_top", merchant_name);
        bundle.putString("merchant_deviceid_top", Integer.toString(deviceId));
        AnalyticsHelper.getInstance(mContext).setEventLogs
                (Constant.ANALYTICS_FORGROUND_BEACON_DETECTED, bundle);
        AnalyticsHelper.getInstance(mContext).setEventLogs
                (Constant.ANALYTICS_FOREGROUND_BEACON_COUNT, bundle);
        bundle.putString("content_type", Constant.ANALYTICS_FORGROUND_BEACON_DETECTED);
        AnalyticsHelper.getInstance(mContext).setEventLogs
                ("select_content", bundle);
    }
}
