/*
 * Shows one store from a shared list as a page with its name, address, logo, a pay button and a
 * call button. newInstance puts the list in a static field that every instance shares and puts
 * only the page index in the arguments. onCreate reads that index back, and onCreateView inflates
 * the layout and lets initViews fill it from the list entry at that index. Tapping pay passes the
 * store to MelvilixManager.startPayment, and tapping the contact view opens the dialer with the
 * store's phone number. If the list is null or empty, the details area is hidden and no listeners
 * are set.
 */
package in.melvilix.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.melvilix.client.R;
import in.melvilix.client.network.pojo.beans.PayToStoresInfo;
import in.melvilix.client.utils.MelvilixLogger;
import in.melvilix.client.utils.MelvilixManager;
import in.melvilix.client.utils.Constant;
import in.melvilix.client.utils.Utils;

import java.util.List;

public class BeaconItemFragment extends Fragment {
    private static final String TAG = "BeaconItemFragment";

    private TextView vMerchantName;
    private TextView vMerchantContact;
    private TextView vPayNowBtn;
    private TextView vAddress;

    private ImageView merchantLogo;

    // Store instance variables
    private int position;

    /**
     * Static, so every page reads the list last passed to newInstance; each fragment's saved
     * position indexes into whatever list is current when its view is built.
     */
    private static List<PayToStoresInfo> mMerchantList;

    private View rootView;
    private View merchantView;

    /**
     * Only position goes into the Bundle, so only the index survives fragment recreation; the list
     * itself lives in the static field, not in the arguments.
     */
    public static BeaconItemFragment newInstance(int position, List<PayToStoresInfo> merchantList) {
        MelvilixLogger.sdkDebug(TAG, "BeaconItemFragment.newInstance() ");
        BeaconItemFragment f = new BeaconItemFragment();
        Bundle b = new Bundle();

        mMerchantList = merchantList;

        b.putInt(Constant.ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    public BeaconItemFragment() {
        MelvilixLogger.sdkDebug(TAG, "BeaconItemFragment()");
    }

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MelvilixLogger.sdkDebug(TAG, "BeaconItemFragment.onCreate() ");
        // Reads back the index written by newInstance; if the public constructor is used without
        // setArguments, getArguments returns null here.
        position = getArguments().getInt(Constant.ARG_POSITION);
        // Kept for loading the logo and for starting the dialer later.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beacon_item, container, false);

        MelvilixLogger.sdkDebug(TAG, "BeaconItemFragment.onCreateView() ");
        initViews(rootView);
        return rootView;
    }

    private void initViews(View parent) {
        vMerchantName = parent.findViewById(R.id.merchant_name);
        vMerchantContact = parent.findViewById(R.id.call);
        vPayNowBtn = parent.findViewById(R.id.pay_now);
        vAddress = parent.findViewById(R.id.merchant_address);

        merchantLogo = parent.findViewById(R.id.merchant_logo);

        merchantView = parent.findViewById(R.id.merchant_details_info_layout);

        // Null and empty lists are handled alike: the details block is hidden and the method
        // returns before any view is filled, so the pay and call buttons get no listeners.
        if (mMerchantList == null) {
            merchantView.setVisibility(View.GONE);
            return;
        } else {
            merchantView.setVisibility(View.VISIBLE);
        }

        if (mMerchantList.size() == 0) {
            merchantView.setVisibility(View.GONE);
            return;
        } else {
            merchantView.setVisibility(View.VISIBLE);
        }

        // position must lie in 0..size-1; for example, with 3 stores, positions 0, 1 and 2 work
        // and any other value makes get throw IndexOutOfBoundsException.
        final PayToStoresInfo store = mMerchantList.get(position);

        vMerchantName.setText(store.getStoreName());

        // A null or empty address clears the text instead of leaving whatever the layout held.
        if (!TextUtils.isEmpty(store.getStoreAddress())) {
            vAddress.setText(store.getStoreAddress());
        } else {
            vAddress.setText("");
        }

        // Puts the pin drawable to the left of the address and removes any drawables from the
        // name.
        vAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pin, 0, 0, 0);
        vMerchantName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        vPayNowBtn.setVisibility(View.VISIBLE);

        vPayNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Activity activity = getActivity();
                if (activity != null) {
                    // This transition is set before startPayment runs, and startPayment sets the
                    // same transition again after startActivity; the null check covers only this
                    // call, and startPayment receives the activity as it is.
                    activity.overridePendingTransition(R.anim.animation1, R.anim.animation2);
                }
                // Pays the store captured when the view was built, the one the page shows, even
                // if a later newInstance has replaced the static list.
                MelvilixManager.getInstance().startPayment(activity, store);
            }
        });

        String imageUrl = mMerchantList.get(position).getStoreLogoURL();

        // A missing or empty URL shows the default restaurant image directly; otherwise
        // Utils.loadImage also gets that image as its fallback.
        if (imageUrl != null && !imageUrl.equals("")) {
            Utils.loadImage(mContext, merchantLogo, imageUrl, R.drawable.restaurant_deftault);
        } else {
            merchantLogo.setImageResource(R.drawable.restaurant_deftault);
        }
        vMerchantContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String call_num = store.getPhone();

                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The trimmed number is URI-encoded and prefixed with tel:, so " 98 76 " becomes
                // tel:98%2076; ACTION_DIAL only opens the dialer with the number filled in and
                // does not place the call.
                intent.setData(Uri.parse("tel:" + Uri.encode(call_num.trim())));
                mContext.startActivity(intent);
            }
        });

    }
}
