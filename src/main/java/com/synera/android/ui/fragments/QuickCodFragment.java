/*
 * Runs a quick cash-on-delivery checkout. It reads the saved addresses, asks the server for the
 * cart plus COD eligibility for one pincode, and shows both through QuickCodAdapter. It then
 * either creates a COD order, after OTP verification when the server reports the phone unverified,
 * or sends the user to the general payment screen. Cart edits from the adapter (delete, quantity,
 * coupon, move to wishlist) each run their own async task and reload through loadQuickCod on
 * success. defaultAddress, mCart and the availability flags are shared and rewritten by each load,
 * so getAddresses must run first for the address id to be sent.
 */
package com.synera.android.ui.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.LoginManager;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CartDeleteItemAsync;
import com.synera.android.async.CartUpdateItemAsync;
import com.synera.android.async.CouponAsync;
import com.synera.android.async.CreateOrderAsync;
import com.synera.android.async.MoveToWishListAsync;
import com.synera.android.async.QuickCodAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.models.QuickCod.QuickCod;
import com.synera.android.models.QuickCod.QuickCodData;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.AddressArray;
import com.synera.android.models.address.ListOfAddress;
import com.synera.android.models.cart.Cart;
import com.synera.android.models.cart.LineItem;
import com.synera.android.models.cart.PushCart;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.AddBillingShippingActivity;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.QuickCodActivity;
import com.synera.android.ui.activities.ThankYouActivity;
import com.synera.android.ui.activities.VerifyOtpActivity;
import com.synera.android.ui.activities.ViewAddressActivity;
import com.synera.android.ui.adapters.CartAdapterRecycler;
import com.synera.android.ui.adapters.QuickCodAdapter;
import com.synera.android.ui.fragments.filters.NetworkStatusDialogFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each async task below is built with this fragment as its listener, so request results come back
 * through the interface methods listed here rather than being handled inside the tasks. The login
 * broadcast and the ripple buttons also re-enter through the same public methods.
 */
public class QuickCodFragment extends Fragment implements RippleView.OnRippleCompleteListener, CartDeleteItemAsync.DeleteItemCartLoader,
        CartUpdateItemAsync.UpdateItemCartLoader, MoveToWishListAsync.MoveToWishListLoader, CartAdapterRecycler.DataChanged,
        CouponAsync.CouponApplyLoader, QuickCodAdapter.AddressChangedListener, QuickCodAsync.QuickCodLoader, CreateOrderAsync.CreateOrderLoader {

    /**
     * Used as the log and crash-report prefix for every message in this class, and passed as the
     * Source extra when the add-address screen is opened from here.
     */
    public static final String TAG = QuickCodFragment.class.getSimpleName();
    /**
     * Request codes for the address screens. The OTP screen uses VerifyOtpActivity.REQUEST_CODE.
     */
    private static final int ADD_ADDRESS_INTENT = 1411;
    private static final int EDIT_ADDRESS_INTENT = 1412;
    /**
     * Sent as pay_type in the create-order body on the COD path. The path to the payment screen
     * uses a different label, which setPaymentInfo stores in PaymentActivity.PAY_TYPE.
     */
    public static final String PAYMENT_TYPE = "Cash On Delivery";

    /**
     * Copy of mLineItem taken when a wishlist move starts. moveToWishList reads its line-item id
     * and design id to build the request URL.
     */
    LineItem mLineItemToMove;
    private RippleView mRetryButtonRippleContainer;
    private MaterialProgressBar mProgressWheel;
    private RecyclerView mQuickCodListView;
    private LinearLayout mPlaceOrderLL, mProgressWheelLL;
    private RippleView mPlaceOrderRippleView;
    private Button placeOrderButton;
    private AnimationSet mAnimationSet;
    private TextView mNoInternetTextView;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * One reference per request kind. Each new request replaces the reference, and onDestroy
     * cancels the load, delete, update, coupon and wishlist tasks it still holds.
     */
    private QuickCodAsync mQuickCodAsync;
    private CartDeleteItemAsync mCartDeleteItemAsync;
    MoveToWishListAsync mMoveToWishListAsync;
    private QuickCodAdapter mQuickCodAdapter;
    private CartUpdateItemAsync mCartUpdateItemAsync;
    private CouponAsync mCouponAsync;
    private CreateOrderAsync mCreateOrderAsync;
    /**
     * Address used for both shipping and billing. getAddresses sets it through
     * chooseDefaultAddress, and onQuickCodLoaded clears it when its pincode differs from mPincode.
     * A null value therefore means there is no usable address for the pincode being checked out.
     */
    private Address defaultAddress;
    private SharedPreferencesManager mAppSharedPrefs;
    private View mShadowView;
    NestedScrollView mNestedScrollView;
    private boolean mShowProgressWheelOnCartLoad = false;
    /**
     * Filled from each quick-COD response. The first two say whether COD charges and COD itself
     * are available for this cart, and onComplete needs both true to take the COD path.
     * otp_verified skips the OTP screen; it is also set locally after the OTP screen returns
     * RESULT_OK.
     */
    private boolean quick_cod_available = false, cod_available = false, otp_verified = false;
    /**
     * mPincode comes from the host intent's pincode extra, and setPincode later replaces it with
     * the pincode of the chosen address. mInvalidPhoneMessage holds the server's phone-validity
     * text for the current cart.
     */
    private String mPincode, mInvalidPhoneMessage = "";
    private Cart mCart;
    /**
     * Design ids the server reports as not available for COD. They are passed to the adapter, and
     * their count appears in the redirect dialog title and in the redirect analytics.
     */
    private List<Integer> nonCod;
    /**
     * Adapter position to scroll to and shake. It is copied from QuickCodAdapter.scrollToPosition
     * just before animateRecyclerView runs.
     */
    private int mScrollToPosition = 0;
    /**
     * Request timing in milliseconds. loadQuickCod and createOrder set the start, and the matching
     * callbacks set the end. The tag methods report end minus start.
     */
    private long mStartTime, mEndTime;
    private boolean isCouponApplied = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from attach time and used for network checks, toasts, dialogs and one preferences
        // manager. Several callbacks use it without first checking whether the fragment is still
        // added.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);
        // Requires the host activity's intent to carry an extras bundle. The pincode itself may be
        // missing; loadQuickCod then only shows a toast instead of loading.
        mPincode = getActivity().getIntent().getExtras().getString("pincode");
        // Registered here and unregistered in onDestroy. Because of that, a login that finishes
        // while this fragment is in the back stack still resumes a pending wishlist move or
        // reloads the cart.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginLogoutReceiver, new IntentFilter("login_success"));
    }

    public QuickCodFragment newInstance() {
        Bundle args = new Bundle();
        QuickCodFragment fragment = new QuickCodFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_quick_cod, container, false);
        // Created here, before onViewCreated, because getAddresses reads the saved address JSON
        // from it on the very next step.
        mAppSharedPrefs = new SharedPreferencesManager(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before either request, because the callbacks fill and animate them.
        // getAddresses runs before loadQuickCod so the load can append the default address id.
        initViews(view);
        getAddresses();
        loadQuickCod();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles the login_success broadcast. A wishlist move that was blocked waiting for login
     * resumes with the item picked in removeItem. Any other login reloads addresses and the cart,
     * since a logged-in user's saved addresses and cart can differ from the guest's.
     */
    BroadcastReceiver mLoginLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mMoveToWishList) {
                // Cleared before the retry, so a later login broadcast reloads the cart instead of
                // repeating the move.
                mMoveToWishList = false;
                moveItemToWishList(0);
            } else {
                getAddresses();
                loadQuickCod();
            }
        }
    };

    /**
     * Parses the saved address JSON as ListOfAddress. A null parse result clears defaultAddress, a
     * non-empty list picks a new one, and an empty list leaves defaultAddress as it was. Any
     * exception while parsing or reading the list clears defaultAddress and is sent to both crash
     * services.
     */
    private void getAddresses() {
        try {
            Gson gson = new Gson();
            ListOfAddress listOfAddress = gson.fromJson(mAppSharedPrefs.getAddresses(), ListOfAddress.class);

            if (listOfAddress != null) {
                ArrayList<Address> mAddressArray = listOfAddress.getAddresses();
                Logger.v(TAG, mAppSharedPrefs.getAddresses());
                if (!mAddressArray.isEmpty()) {
                    chooseDefaultAddress(mAddressArray);
                }
            } else {
                defaultAddress = null;
            }
        } catch (Exception e) {
            defaultAddress = null;
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Error getting Addresses\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Error getting Addresses\n" + e.toString()));
        }
    }

    /**
     * Re-parses the stored JSON instead of looking at defaultAddress, so it sees addresses saved
     * since the last load. Returns true only when the list exists and has at least one entry.
     */
    private boolean hasAddresses() {
        boolean found = false;
        Gson gson = new Gson();
        ListOfAddress listOfAddress = gson.fromJson(mAppSharedPrefs.getAddresses(), ListOfAddress.class);
        if (listOfAddress != null) {
            ArrayList<Address> mAddressArray = listOfAddress.getAddresses();
            if (mAddressArray.size() != 0)
                found = true;
        }
        return found;
    }

    /**
     * Picks the shipping address for the whole fragment (AddressUtil.pickShippingAddress: a
     * ship-address flag wins over a default flag, which wins over the first entry). The list must
     * not be empty.
     */
    private void chooseDefaultAddress(ArrayList<Address> addresses) {
        defaultAddress = AddressUtil.pickShippingAddress(addresses);
    }

    /**
     * Returns true when no address is chosen, or when AddressUtil's shipping id equals its billing
     * id. Otherwise it shows the cod_information toast, scrolls the list to the address row and
     * returns false. A null address is let through because startOtpVerification reports that case
     * with its own message. An exception while reading AddressUtil also yields false.
     */
    private boolean checkBillingShippingAddress() {
        boolean isValid = false;
        try {
            if (defaultAddress == null
                    || AddressUtil.getShipping_id() == AddressUtil.getBilling_id()) {
                isValid = true;
            } else {
                Logger.v(TAG, AddressUtil.getBillingAddress().toString() + "||||" + AddressUtil.getShippingAddress());
                Toast.makeText(getActivity(), getResources().getString(R.string.cod_information), Toast.LENGTH_SHORT).show();
                mQuickCodAdapter.scrollToAddress(mQuickCodListView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("Billing or shipping address not available " + e.getMessage()));
            FirebaseCrash.report(new Exception("Billing or shipping address not available " + e.getMessage()));
        }
        return isValid;
    }


    /**
     * Leaves the screen in its loading state: the progress wheel is visible, while the list,
     * place-order bar, shadow and retry views stay hidden until a response arrives.
     */
    private void initViews(View view) {
        initEmptyQuickCodView(view);
        initProgressWheel(view);
        initQuickCodListView(view);
        initPlaceOrderView(view);
        initNestedScrollView(view);
    }

    private void initNestedScrollView(View view) {
        mNestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedSrollView);
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelLL.setVisibility(View.VISIBLE);

    }

    private void initEmptyQuickCodView(View view) {
        mNoInternetTextView = (TextView) view.findViewById(R.id.noInternetTextView);
        // The no-internet text and retry button stay hidden until onQuickCodEmpty receives
        // response code 0.
        mNoInternetTextView.setVisibility(View.GONE);
        mRetryButtonRippleContainer = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        mRetryButtonRippleContainer.setVisibility(View.GONE);
        // Clicks on the retry ripple arrive in onComplete, which tells them apart from the
        // place-order ripple by view id.
        mRetryButtonRippleContainer.setOnRippleCompleteListener(this);
    }

    private void initQuickCodListView(View view) {
        mQuickCodListView = (RecyclerView) view.findViewById(R.id.quickCodListView);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mQuickCodListView.setLayoutManager(mLinearLayoutManager);
        // Hidden until onQuickCodLoaded has an adapter to show.
        mQuickCodListView.setVisibility(View.GONE);
        mQuickCodListView.setNestedScrollingEnabled(true);
    }



    private void initPlaceOrderView(View view) {
        mPlaceOrderLL = (LinearLayout) view.findViewById(R.id.placeOrderLL);
        mShadowView = view.findViewById(R.id.shadowView);
        placeOrderButton = (Button) view.findViewById(R.id.placeOrderButton);
        // The place-order bar and its shadow appear only after a successful load, so the button
        // cannot be used before mCart exists.
        mPlaceOrderLL.setVisibility(View.GONE);
        mShadowView.setVisibility(View.GONE);
        mPlaceOrderRippleView = (RippleView) view.findViewById(R.id.rippleView);
        mPlaceOrderRippleView.setOnRippleCompleteListener(this);
    }

    /**
     * Builds the button label from the cart's grand total and hex code point. The hex string is
     * parsed in base 16 and cast to a char, so "24" becomes 36, the '$' sign. The "0" pattern
     * rounds the total to no decimals, so 1499.6 shows as 1500, giving "Place Order for $1500". A
     * non-hex symbol throws NumberFormatException, which onQuickCodLoaded turns into its failure
     * path.
     */
    public void setPlaceOrderText(Double Total, String hexSymbol){
        DecimalFormat numberFormat = new DecimalFormat("0");
        String curSymbol = String.valueOf(Character.toChars((char) Integer.parseInt(hexSymbol, 16)));
        SpannableStringBuilder str = new SpannableStringBuilder("Place Order for ");
        // Bolds characters 0 to 14, that is "Place Order for" without the trailing space. The
        // exclusive span does not grow over the symbol and amount appended afterwards, so they
        // stay regular.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(curSymbol).append(numberFormat.format(Total));
        placeOrderButton.setText(str);
        placeOrderButton.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void moveToWishList() {
        if (mMoveToWishListAsync != null) {
            if (mMoveToWishListAsync.getStatus() != AsyncTask.Status.RUNNING) {
                mAnimationSet.reset();
                MaterialProgressDrawable drawable = new MaterialProgressDrawable(getActivity(), mProgressWheel);
                mProgressWheel.setImageDrawable(drawable);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
                if (!mProgressWheelLL.isShown()) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                }
                // Switches to the loading view. The wishlist callbacks restore the list, either
                // directly on failure or through the reload that follows success.
                mQuickCodListView.setVisibility(View.GONE);
                mRetryButtonRippleContainer.setVisibility(View.GONE);
                mNoInternetTextView.setVisibility(View.GONE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));
                mMoveToWishListAsync.cancel(true);
                mMoveToWishListAsync = new MoveToWishListAsync(this, getActivity());

                int line_item_id = mLineItemToMove.getId();
                int design_id = mLineItemToMove.getDesignId();
                // The line item id goes in the path and the design id in the query. For example,
                // line item 7 with design 42 gives .../line_item/7/move_to_wishlist?design_id=42,
                // sent as DELETE.
                String url = "https://api.shop.example/api/v1/user/cart/line_item/" + line_item_id + "/move_to_wishlist?design_id=" + design_id;

                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
                HashMap<String, String> headerMap = new HashMap<>();
                try {
                    headerMap.put("Token", getString(R.string.token));
                    headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                    // Each auth header is the first element of the matching array under mHeaders
                    // in the stored login response. A JSONException stops filling at that point.
                    // The request still goes out with the headers added so far, which may leave
                    // out app_source, app_version and Sub-App, since here they come after the auth
                    // headers.
                    JSONObject head = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                    headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                    headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
                    headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                    headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
                    headerMap.put("app_source", NetworkUtil.getSource());
                    headerMap.put("app_version", NetworkUtil.getAppVersion());
                    headerMap.put("Sub-App", EventManager.SUB_APP);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                }

                Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.DELETE)
                        .setHeaders(headerMap)
                        .build();
                mMoveToWishListAsync.executeTask(request);
            }
        }
    }

    @Override
    public void moveToWishListSuccess(Response response) {
        if (response.getResponseCode() == 200) {
            showSnackBar("Item successfully moved to Wish List", Snackbar.LENGTH_LONG);
            Intent intent = new Intent("new_wishlist");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            loadQuickCod();
            ((BaseMenuActivity) getActivity()).loadCartCount();
            tagItemCartMoveToWishListSuccessEvent();
        } else {
            moveToWishListFailure(response);
        }
    }

    @Override
    public void moveToWishListFailure(Response response) {
        String message;
        if (response.getResponseCode() == 0) {
            showSnackBar(getActivity().getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG);
            message = getActivity().getResources().getString(R.string.no_internet);
        } else {
            showSnackBar(getActivity().getResources().getString(R.string.internal_server_error), Snackbar.LENGTH_LONG);
            message = getActivity().getResources().getString(R.string.internal_server_error);
        }
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mQuickCodListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
        tagItemCartMoveToWishListFailureEvent(response);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A dialog already shown under the same tag is dismissed and removed in the same
        // transaction first, so repeated failures leave a single retry dialog on screen.
        MoveToWishlistNetworkStatusDialogFragment prev = (MoveToWishlistNetworkStatusDialogFragment) fm.findFragmentByTag(MoveToWishlistNetworkStatusDialogFragment.TAG);
        if (prev != null) {
            prev.dismissAllowingStateLoss();
            ft.remove(prev);
        }
        // show commits a fragment transaction, which can throw once the activity state is saved.
        // That case is only reported, and the cart view stays without a retry dialog.
        try {
            Bundle args = new Bundle();
            args.putString("message", message);
            MoveToWishlistNetworkStatusDialogFragment newRetryFragment = MoveToWishlistNetworkStatusDialogFragment.newInstance(args);
            newRetryFragment.show(ft, MoveToWishlistNetworkStatusDialogFragment.TAG);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Error showing retry dialog for Move To Wishlist\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Error showing retry dialog for Move To Wishlist\n" + e.toString()));
        }
    }

    /**
     * Resolves the currency symbol from the line item's hex code point. If parsing fails it falls
     * back to the item's string symbol when non-empty, and otherwise to getSymbol. It then sends
     * the item's id, title, priced total, quantity, designer and category. It reads mLineItem, the
     * item picked in removeItem.
     */
    private void tagItemCartMoveToWishListSuccessEvent() {
        String symbol;
        try {
            symbol = String.valueOf(Character.toChars((char) Integer.parseInt(mLineItem.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Currency issue\n" + e.toString()));
            String strSymbol = mLineItem.getStrCurrencySymbol();
            if (strSymbol != null && !TextUtils.isEmpty(strSymbol)) {
                symbol = strSymbol;
            } else {
                symbol = mLineItem.getSymbol();
            }
        }
        HashMap<String, String> localyticsMap = new HashMap<>();
        localyticsMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        localyticsMap.put("Product Id", mLineItem.getId().toString());
        localyticsMap.put("Product Title", mLineItem.getTitle());
        localyticsMap.put("Product Price", symbol.concat(mLineItem.getTotal()));
        localyticsMap.put("Product Quantity", mLineItem.getQuantity().toString());
        localyticsMap.put("Product Designer", mLineItem.getDesigner());
        localyticsMap.put("Product Category", mLineItem.getCategoryName());
        EventManager.tagEvent("Move to Wishlist Success", localyticsMap);
    }

    /**
     * Same symbol fallback and item fields as the success event, plus the response body and code,
     * so failed moves can be matched to server replies.
     */
    private void tagItemCartMoveToWishListFailureEvent(Response response) {
        String symbol;
        try {
            symbol = String.valueOf(Character.toChars((char) Integer.parseInt(mLineItem.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Currency issue\n" + e.toString()));
            String strSymbol = mLineItem.getStrCurrencySymbol();
            if (strSymbol != null && !TextUtils.isEmpty(strSymbol)) {
                symbol = strSymbol;
            } else {
                symbol = mLineItem.getSymbol();
            }
        }
        HashMap<String, String> localyticsMap = new HashMap<>();
        localyticsMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        localyticsMap.put("Product Id", mLineItem.getId().toString());
        localyticsMap.put("Product Title", mLineItem.getTitle());
        localyticsMap.put("Product Price", symbol.concat(mLineItem.getTotal()));
        localyticsMap.put("Product Quantity", mLineItem.getQuantity().toString());
        localyticsMap.put("Product Designer", mLineItem.getDesigner());
        localyticsMap.put("Product Category", mLineItem.getCategoryName());
        localyticsMap.put("Response", response.getBody());
        localyticsMap.put("Response Code", "" + response.getResponseCode());
        EventManager.tagEvent("Move to Wishlist Failure", localyticsMap);
    }

    @Override
    public void loadQuickCod() {
        if (isAdded()) {
            if (Utils.isNetworkAvailable(mContext)) {
                if (mPincode != null) {
                    // Start of the load timing reported by tagQuickCodLoadedSuccess and
                    // tagLoadQuickCodFailed. It is overwritten on every reload.
                    mStartTime = System.currentTimeMillis();
                    String url = "https://api.shop.example/api/v1/user/cart/quick_cod?";
                    url = url + "pincode=" + mPincode;
                    // The address id is sent only when the default address lies in the requested
                    // pincode, compared without regard to case. Example: pincode 560001 and a
                    // default address in 560001 with id 42 give
                    // quick_cod?pincode=560001&address_id=42. A default address in another pincode
                    // adds nothing.
                    if (defaultAddress != null && mPincode.equalsIgnoreCase(defaultAddress.getPincode())) {
                        url = url + "&address_id=" + defaultAddress.getId();
                    }
                    SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
                    HashMap<String, String> headerMap = new HashMap<>();
                    headerMap.put("Token", getString(R.string.token));
                    headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                    Logger.v("Device Id", "DEVICE_ID: " + NetworkUtil.getDeviceId(getActivity()));
                    headerMap.put("app_source", NetworkUtil.getSource());
                    headerMap.put("app_version", NetworkUtil.getAppVersion());
                    headerMap.put("Sub-App", EventManager.SUB_APP);
                    // A missing or malformed login response only loses the auth headers; the load
                    // is still sent.
                    if (mAppSharedPrefs.getLoggedIn()) {
                        try {
                            JSONObject head = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                            headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                            headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
                            headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                            Logger.v("Token Type", "TOKEN TYPE: " + head.getJSONArray("Token-Type").get(0).toString());
                            headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
                        } catch (JSONException e) {
                            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                            e.printStackTrace();
                        }
                    }
                    Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                            .setHeaders(headerMap)
                            .build();
                    // A new task is built for each load because an earlier one may already have
                    // run.
                    mQuickCodAsync = new QuickCodAsync(this);
                    mQuickCodAsync.executeTask(request);
                } else {
                    Toast.makeText(mContext, "Pincode not Available", Toast.LENGTH_SHORT).show();
                }
            } else {
                showSnackBar(getActivity().getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onQuickCodLoaded(Response response) {
        Gson gson = new Gson();
        try {
            QuickCodData quickCodData = gson.fromJson(response.getBody(), QuickCodData.class);
            QuickCod quickCod = quickCodData.getQuickCod();
            // Re-enabled whenever the body parses this far. This undoes the disable that
            // createOrder sets before a 422 failure triggers this reload.
            mPlaceOrderRippleView.setEnabled(true);
            quick_cod_available = quickCod.getChargesAvailable();
            cod_available = quickCod.getAvailable();
            otp_verified = quickCod.getOtpVerified();
            mInvalidPhoneMessage = quickCod.getValidPhone();
            nonCod = quickCod.getNotAvailableDesignIds();
            mCart = quickCodData.getCart();
            // A default address outside the pincode the cart was priced for is dropped. The
            // adapter then shows no address, and startOtpVerification, startPlaceOrder and
            // createOrder refuse to go on until a matching address is chosen.
            if (defaultAddress != null) {
                if (!mPincode.equalsIgnoreCase(defaultAddress.getPincode())) {
                    defaultAddress = null;
                }
            }

            mEndTime = System.currentTimeMillis();
            Logger.v("", "Response Body: " + response.getBody());
            Logger.v("", "Response Code: " + response.getResponseCode());

            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mPlaceOrderLL));
            // Set before the empty-cart check, so the bar's look is prepared even though
            // onQuickCodEmpty hides it right after.
            placeOrderButton.setBackgroundColor(getResources().getColor(R.color.green_color));
            setPlaceOrderText(mCart.getGrandTotal(), mCart.getHexSymbol());
            Logger.v("LineItem Size", "LineItem Size: " + mCart.getLineItems().size());
            // For an empty cart, onQuickCodEmpty finishes the activity unless the response code is
            // 0.
            if (mCart.getLineItems().size() == 0) {
                onQuickCodEmpty(response);
            } else {
                Logger.v("Total", "Total: " + mCart.getTotal() + "   " + mCart.getDiscount() + "   " + mCart.getItemTotal());

                // On each non-empty load the adapter is rebuilt rather than updated. The list
                // therefore reflects the latest cart, address, non-COD ids and phone message
                // together.
                mQuickCodAdapter = new QuickCodAdapter(mContext, mCart, this, defaultAddress, nonCod, mInvalidPhoneMessage);
                mQuickCodListView.setAdapter(mQuickCodAdapter);
                mQuickCodAdapter.notifyDataSetChanged();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mQuickCodListView));
                // Runs only after the adapter is set. Its static values feed the payment screen
                // and the order analytics.
                setPaymentInfo();
                tagQuickCodLoadedSuccess(response);
            }
        } catch (Exception e) {
            // The end time is still recorded so the failure event reports how long the failed load
            // took.
            mEndTime = System.currentTimeMillis();
            if (isAdded()) {
                Toast.makeText(getActivity(), "Problem Loading  ." + e.getMessage(), Toast.LENGTH_SHORT).show();
                Logger.v(TAG, "Getting some error: " + e.getMessage());
            }
            Logger.v(TAG, e.toString());
            CrashReportManager.logException(0, TAG, "Quick Cod Load issue", e);
            Crashlytics.logException(new Throwable(TAG + " Quick Cod Load issue\n Response: " + response.getBody() +
                    " Response Code: " + response.getResponseCode() + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Quick Cod Load issue\n Response: " + response.getBody() +
                    " Response Code: " + response.getResponseCode() + "\n" + e.toString()));
            tagLoadQuickCodFailed(response);
            // Finishing ends the screen on any parse or view error, instead of leaving the list
            // hidden behind the progress wheel.
            getActivity().finish();
        }
    }

    /**
     * Writes the cart's currency symbol, discount, wallet discount ("0" when absent) and grand
     * total into static PaymentRelatedInfo fields, and sets PAY_TYPE. The create-order analytics
     * read these statics, so a successful load must come before an order is created.
     */
    private void setPaymentInfo() {
        PaymentRelatedInfo.CURRENCY_SYMBOL = String.valueOf(Character.toChars((char) Integer.parseInt(mCart.getHexSymbol(), 16)));
        PaymentRelatedInfo.DISCOUNT = mCart.getDiscount();
        if (mCart.getWallet_discount() != null) {
            PaymentRelatedInfo.WALLET_DISCOUNT = String.valueOf(mCart.getWallet_discount());
        } else {
            PaymentRelatedInfo.WALLET_DISCOUNT = "0";
        }
        PaymentRelatedInfo.ORDER_TOTAL = String.valueOf(mCart.getGrandTotal());
        PaymentActivity.PAY_TYPE = "Quick COD";
    }

    /**
     * Sends the same successful load to both analytics managers, with elapsed time mEndTime minus
     * mStartTime stored in a double. For example, start 1000 and end 1850 are reported as "850.0".
     */
    private void tagQuickCodLoadedSuccess(Response response) {
        HashMap<String, String> localyticsMap = new HashMap<>();
        double numberOfTime;
        numberOfTime = mEndTime - mStartTime;
        localyticsMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        localyticsMap.put("Event State", "Success");
        localyticsMap.put("CART VALUE", mCart.getGrandTotal().toString());
        localyticsMap.put("CART DISCOUNT", mCart.getDiscount());
        localyticsMap.put("Cod Charges", mCart.getTotalCodCharges().toString());
        localyticsMap.put("Request URL", response.getRequest().getUrl());
        localyticsMap.put("Response", response.getBody());
        localyticsMap.put("Response Code", String.valueOf(response.getResponseCode()));
        localyticsMap.put("Number Of milliseconds Taken", String.valueOf(numberOfTime));
        EventManager.tagEvent("Quick Cod Cart Load", localyticsMap);
        HashMap<String, String> newLocalyticsMap = new HashMap<>();
        newLocalyticsMap.put("Event State", "Success");
        newLocalyticsMap.put("Email Id", NewEventManager.getEmailId());
        newLocalyticsMap.put("Login Info", NewEventManager.getLoginInfo());
        // Source falls back to Quick COD when the fragment's arguments lack that key. The
        // arguments bundle itself has to be present.
        newLocalyticsMap.put("Source", getArguments().getString("Source", "Quick COD"));
        newLocalyticsMap.put("CART VALUE", mCart.getGrandTotal().toString());
        newLocalyticsMap.put("CART DISCOUNT", mCart.getDiscount());
        newLocalyticsMap.put("CART ITEM TOTAL", mCart.getItemTotal());
        newLocalyticsMap.put("Hex Symbol", mCart.getSymbol());
        newLocalyticsMap.put("Request URL", response.getRequest().getUrl());
        newLocalyticsMap.put("Response", response.getBody());
        newLocalyticsMap.put("Response Code", String.valueOf(response.getResponseCode()));
        newLocalyticsMap.put("Number of milliseconds Taken", String.valueOf(numberOfTime));
        NewEventManager.tagNewEvent("Cart Load", newLocalyticsMap);
    }

    @Override
    public void onQuickCodEmpty(Response response) {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mQuickCodListView.setVisibility(View.GONE);
        if (response.getResponseCode() == 0) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetTextView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRetryButtonRippleContainer));
        } else {
            Logger.v(TAG, "Cart Empty : " + response.getBody());
            getActivity().finish();
        }
        mShadowView.setVisibility(View.GONE);
        mPlaceOrderLL.setVisibility(View.GONE);
        tagLoadQuickCodFailed(response);
    }

    /**
     * The fields that depend on the response sit inside try blocks. A response without a request
     * still sends both failure events, carrying the fields gathered before the exception.
     */
    private void tagLoadQuickCodFailed(Response response) {
        HashMap<String, String> localyticsMap = new HashMap<>();
        try {
            double numberOfTime;
            numberOfTime = mEndTime - mStartTime;
            localyticsMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            localyticsMap.put("Event State", "Failure");
            localyticsMap.put("Request URL", response.getRequest().getUrl());
            localyticsMap.put("Response", response.getBody());
            localyticsMap.put("Response Code", String.valueOf(response.getResponseCode()));
            localyticsMap.put("Number Of milliseconds Taken", String.valueOf(numberOfTime));
        } catch (Exception e) {

        }
        EventManager.tagEvent("Quick Cod Cart Load", localyticsMap);
        HashMap<String, String> newLocalyticsMap = new HashMap<>();
        newLocalyticsMap.put("Event State", "Failure");
        newLocalyticsMap.put("Email Id", NewEventManager.getEmailId());
        newLocalyticsMap.put("Login Info", NewEventManager.getLoginInfo());
        newLocalyticsMap.put("Source", getArguments().getString("Source", "Quick COD"));
        try {
            double numberOfTime;
            numberOfTime = mEndTime - mStartTime;
            newLocalyticsMap.put("Request URL", response.getRequest().getUrl());
            newLocalyticsMap.put("Response", response.getBody());
            newLocalyticsMap.put("Response Code", String.valueOf(response.getResponseCode()));
            newLocalyticsMap.put("Number Of milliseconds Taken", String.valueOf(numberOfTime));
        } catch (Exception e) {
        }
        NewEventManager.tagNewEvent("Cart Load", newLocalyticsMap);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        int id = rippleView.getId();
        switch (id) {
            case R.id.retry_button_ripple_container:
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetTextView));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mRetryButtonRippleContainer));
                getAddresses();
                // Addresses are read again before the load so an address added while offline is
                // included in the request.
                loadQuickCod();
                break;

            case R.id.rippleView:
                if (Utils.isNetworkAvailable(getActivity())) {
                    if (!cod_available || !quick_cod_available) {
                        startPlaceOrder();
                    } else {
                        if (checkBillingShippingAddress()) {
                            startOtpVerification();
                        }
                    }
                } else {
                    showSnackBar(getResources().getString(R.string.no_internet), Snackbar.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Smooth-scrolls toward mScrollToPosition. After 500 ms, once the scroll has had time to lay
     * out the row, it moves scrollY to that row's bottom plus 300 px over 1 s, then shakes the row
     * sideways by up to 20 px for 1.5 s. If the row is still not laid out at that point, no
     * animation runs.
     */
    private void animateRecyclerView() {
        mQuickCodListView.smoothScrollToPosition(mScrollToPosition);
        mQuickCodListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) mQuickCodListView.getLayoutManager());
                View view = linearLayoutManager.findViewByPosition(mScrollToPosition);
                if (view != null) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playSequentially(ObjectAnimator.ofInt(mQuickCodListView, "scrollY", view.getBottom() + 300).setDuration(1000),
                            ObjectAnimator.ofFloat(view, "translationX", 0, 20, -20, 15, -15, 6, -6, 0).setDuration(1500));
                    animatorSet.start();
                }
            }
        }, 500);
    }

    /**
     * Blocks the order while QuickCodAdapter's static counters report out-of-stock or
     * limited-stock items, and while there is no default address. When every check passes, an
     * already verified phone creates the order at once. Otherwise the OTP screen starts, and
     * onActivityResult creates the order on RESULT_OK.
     */
    private void startOtpVerification() {
        if (QuickCodAdapter.outOfStockItems == 0 && QuickCodAdapter.limitedStockItems == 0 && defaultAddress != null) {
            if (otp_verified) {
                createOrder(PAYMENT_TYPE);
            } else {
                // mInvalidPhoneMessage holds the server's phone message. Any non-empty text is shown as is
                // and blocks OTP; null or "" lets verification start.
                if (mInvalidPhoneMessage != null && !mInvalidPhoneMessage.equalsIgnoreCase("")) {
                    Utils.showSnackbar(mInvalidPhoneMessage, getActivity());
                } else
                    startVerifyOtpActivity();
            }
        } else if (QuickCodAdapter.outOfStockItems > 0) {
            mScrollToPosition = QuickCodAdapter.scrollToPosition;
            animateRecyclerView();
            showSnackBar("Please delete Out of Stock Items to Proceed", Snackbar.LENGTH_LONG);
        } else if (QuickCodAdapter.limitedStockItems > 0) {
            mScrollToPosition = QuickCodAdapter.scrollToPosition;
            animateRecyclerView();
            showSnackBar("Please change quantity of Items to Proceed", Snackbar.LENGTH_LONG);
        } else if (defaultAddress == null) {
            Toast.makeText(mContext, getResources().getString(R.string.please_enter_address), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the same stock and address checks as startOtpVerification, then opens a dialog
     * counting the non-COD items. Payment Options continues through placeOrder to the general
     * payment screen. Change Address opens the address list, and its RESULT_OK reloads the cart
     * for the new pincode. Cancelling the dialog leaves the screen as it was.
     */
    private void startPlaceOrder() {
        if (QuickCodAdapter.outOfStockItems == 0 && QuickCodAdapter.limitedStockItems == 0 && defaultAddress != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            // Example: three non-COD design ids give the title "3 Items not available for COD".
            alertDialogBuilder.setTitle(nonCod.size() + " Items not available for COD");
            alertDialogBuilder.setMessage("Please try one of these:\n* Remove Non Available Items. \n* Change Address. \n* Pay Using Other Payment Options.");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Payment Options", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    placeOrder();
                    dialog.cancel();
                }
            });
            alertDialogBuilder.setNeutralButton("Change Address", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    startChangeAddressActivity();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else if (QuickCodAdapter.outOfStockItems > 0) {
            mScrollToPosition = QuickCodAdapter.scrollToPosition;
            animateRecyclerView();
            showSnackBar("Please delete Out of Stock Items to Proceed", Snackbar.LENGTH_LONG);
        } else if (QuickCodAdapter.limitedStockItems > 0) {
            mScrollToPosition = QuickCodAdapter.scrollToPosition;
            animateRecyclerView();
            showSnackBar("Please change quantity of Items to Proceed", Snackbar.LENGTH_LONG);
        } else if (defaultAddress == null) {
            Toast.makeText(mContext, getResources().getString(R.string.please_enter_address), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the cart's line items as JSON to the next screen. With no saved addresses it opens the
     * add-address screen without waiting for a result and returns. Otherwise it records
     * defaultAddress in AddressUtil and opens PaymentActivity for a result under
     * CART_REQUEST_CODE. Here the saved JSON is parsed as AddressArray, a different model from the
     * ListOfAddress used elsewhere.
     */
    private void placeOrder() {
        if (mCart != null) {
            if (mCart.getLineItems().size() != 0) {
                String json = mAppSharedPrefs.getAddresses();
                Gson gson = new Gson();
                AddressArray mAddressArrayObject = gson.fromJson(json, AddressArray.class);
                ArrayList<Address> addresses = null;
                if (mAddressArrayObject != null) {
                    try {
                        addresses = mAddressArrayObject.getAddresses();
                    } catch (NullPointerException e) {
                        Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                        addresses = null;
                    }
                }

                Gson gsonProducts = new Gson();
                String productsString = gsonProducts.toJson(mCart.getLineItems());
                boolean isEnabled = Utils.isLocationEnabled(mContext);
                // Tagged before either screen opens, so the redirect is counted even when the user
                // lands on the add-address screen.
                tagRedirectToOtherPayments();
                if (addresses == null || addresses.size() == 0) {
                    Intent intent = new Intent(getActivity(), AddBillingShippingActivity.class);
                    intent.putExtra("isEnabled", isEnabled);
                    intent.putExtra("PRODUCT_DETAILS", productsString);
                    startActivity(intent);
                    return;
                }

                // AddressUtil must hold the chosen address before PaymentActivity starts, since
                // that screen is given only the product JSON.
                AddressUtil.chooseAddress(getActivity(), defaultAddress);
                Intent intent = new Intent(getActivity(), PaymentActivity.class);
                intent.putExtra("PRODUCT_DETAILS", productsString);
                startActivityForResult(intent, PaymentActivity.CART_REQUEST_CODE);
            } else {
                if (isAdded()) {
                    Toast.makeText(getActivity(), "No Products Found.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Records the non-COD count and the AddressUtil billing and shipping ids. If reading the count
     * or either id throws, both address entries are stored as NO ADDRESS and the event is still
     * sent.
     */
    private void tagRedirectToOtherPayments() {
        HashMap<String, String> localyticsMap = new HashMap<>();
        localyticsMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        try {
            localyticsMap.put("Non COD Items", String.valueOf(nonCod.size()));
            localyticsMap.put("Billing Address", String.valueOf(AddressUtil.getBilling_id()));
            localyticsMap.put("Shipping Address", String.valueOf(AddressUtil.getShipping_id()));
        } catch (Exception e) {
            e.printStackTrace();
            localyticsMap.put("Billing Address", "NO ADDRESS");
            localyticsMap.put("Shipping Address", "NO ADDRESS");
        }
        EventManager.tagEvent("Quick COD to Other Payments Redirected", localyticsMap);
    }

    @Override
    public void createOrder(String payType) {
        if (defaultAddress != null) {
            mPlaceOrderRippleView.setEnabled(false);
            placeOrderButton.setText(getResources().getString(R.string.placing_order));
            mQuickCodListView.setEnabled(false);
            mProgressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.creating_cod),
                    getResources().getString(R.string.please_wait));
            int shipping_id = defaultAddress.getId();
            int billing_id = defaultAddress.getId();
            // Restarts the timer that the order analytics report. This overwrites the load timing
            // from loadQuickCod.
            mStartTime = System.currentTimeMillis();
            String url = "https://api.shop.example/api/v1/user/orders";
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
            HashMap<String, String> headerMap = new HashMap<>();
            try {
                headerMap.put("Token", getString(R.string.token));
                headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                Logger.v("", "Device-ID: " + NetworkUtil.getDeviceId(getActivity()));
                // Unlike loadQuickCod, the auth headers are read here without a logged-in check. A
                // JSONException stops header filling at that point, and the order is still posted.
                JSONObject head = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
                headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                Logger.v("", "Token-Type: " + head.getJSONArray("Token-Type").get(0).toString());
                headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
                headerMap.put("app_source", NetworkUtil.getSource());
                headerMap.put("app_version", NetworkUtil.getAppVersion());
                headerMap.put("Sub-App", EventManager.SUB_APP);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            }

            // Example body for address 42:
            // {"order":{"shipping_address":"42","billing_address":"42","pay_type":"Cash On
            // Delivery","quick_cod_request":"true"}}. The ids and the flag are sent as strings,
            // not as numbers or booleans.
            JSONObject JSONBody = null;
            try {
                JSONBody = new JSONObject();
                JSONObject orderObject = new JSONObject();
                orderObject.put("shipping_address", String.valueOf(shipping_id));
                orderObject.put("billing_address", String.valueOf(billing_id));
                orderObject.put("pay_type", payType);
                orderObject.put("quick_cod_request", "true");
                JSONBody.put("order", orderObject);
                Logger.v("ORDERS", "ORDERS: " + JSONBody.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            }

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST)
                    .setHeaders(headerMap)
                    .setBodyJson(JSONBody)
                    .build();
            mCreateOrderAsync = new CreateOrderAsync(this);
            mCreateOrderAsync.executeTask(request);

        } else {
            showSnackBar(getResources().getString(R.string.address_not_valid), Snackbar.LENGTH_LONG);
        }
    }

    @Override
    public void createOrderSuccessful(Response response) {
        if (isAdded()) {
            mEndTime = System.currentTimeMillis();
            Intent intent = new Intent(getActivity(), ThankYouActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Both the body and the code are passed under two extra names, so ThankYouActivity can
            // read either key.
            if (response.getResponseCode() == 200) {
                intent.putExtra("PAYMENT_OPTION", "Cash On Delivery Initiated");
                try {
                    intent.putExtra("Response Code", response.getResponseCode());
                    intent.putExtra("Response Body", response.getBody());
                    intent.putExtra("response", response.getBody());
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                }
                tageCreateOrderSuccessEvent(response);
                Toast.makeText(getActivity(), "Order Created Successfully", Toast.LENGTH_SHORT).show();
            } else {
                intent.putExtra("PAYMENT_OPTION", "Cash On Delivery Failed");
                Toast.makeText(getActivity(), "Some Error Ocurred", Toast.LENGTH_SHORT).show();
            }
            intent.putExtra("AMOUNT", mCart.getGrandTotal());
            intent.putExtra("HEX_SYMBOL", mCart.getHexSymbol());
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Reads the static PaymentRelatedInfo values that setPaymentInfo stored. REFUND_MONEY and
     * REFERRAL_DISCOUNT are not set anywhere in this class, so they hold whatever other code last
     * put there. The same map is sent under three event names. The order number comes from parsing
     * the body, with "exception" when parsing fails.
     */
    private void tageCreateOrderSuccessEvent(Response response) {
        HashMap<String, String> localyticsMap = new HashMap<>();
        localyticsMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        localyticsMap.put("Event State", "Success");
        localyticsMap.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        localyticsMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        localyticsMap.put("Response", response.getBody());
        localyticsMap.put("Response Code", "" + response.getResponseCode());
        localyticsMap.put("Pay Type", PaymentActivity.PAY_TYPE);
        localyticsMap.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        localyticsMap.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
        localyticsMap.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
        localyticsMap.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Quick COD Create Order Success", localyticsMap);
        EventManager.tagEvent("Create Order Success", localyticsMap);
        EventManager.tagEvent("Create Order Clicked", localyticsMap);
        HashMap<String, String> newLocalyticsMap = new HashMap<>();
        newLocalyticsMap.put("Event State", "Success");
        newLocalyticsMap.put("Pay Type", PaymentActivity.PAY_TYPE);
        try {
            Gson gson = new Gson();
            OrderPlaceResponse orderResponse = gson.fromJson(response.getBody(), OrderPlaceResponse.class);
            newLocalyticsMap.put("Order Number", orderResponse.getNumber());
        } catch (Exception e) {
            newLocalyticsMap.put("Order Number", "exception");
        }
        newLocalyticsMap.put("Email Id", NewEventManager.getEmailId());
        newLocalyticsMap.put("Login Info", NewEventManager.getLoginInfo());
        newLocalyticsMap.put("User Name", NewEventManager.getUserName());
        newLocalyticsMap.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        newLocalyticsMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        newLocalyticsMap.put("Response", response.getBody());
        newLocalyticsMap.put("Response Code", "" + response.getResponseCode());
        newLocalyticsMap.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        newLocalyticsMap.put("Offers", NewEventManager.getOffers());
        NewEventManager.tagNewEvent("Create Order", newLocalyticsMap);
    }

    /**
     * Handles create-order failures by code. 0 (no connection) and 500 finish the screen, and 500
     * also logs the user out on the server side. 422 shows the server message and reloads the
     * cart, which re-enables the button. Any other code shows a toast and restores the button.
     */
    @Override
    public void createOrderFailed(Response response) {
        if (isAdded()) {
            // Dismissed first, because every branch below either finishes the screen or hands
            // control back to the user.
            mProgressDialog.dismiss();
            mEndTime = System.currentTimeMillis();
            // Code 0 is treated as a lost connection, and the screen closes instead of offering a
            // retry.
            if (response.getResponseCode() == 0) {
                showSnackBar("No Internet Connection", Snackbar.LENGTH_LONG);
                getActivity().finish();

            } else if (response.getResponseCode() == 422) {
                if (isAdded()) {
                    try {
                        String responseString = new JSONObject(response.getBody()).getString("errors");
                        Toast.makeText(getActivity(), responseString, Toast.LENGTH_LONG).show();
                        loadQuickCod();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " Create Order Exception " + response.getBody() + "\n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + " Create Order Exception " + response.getBody() + "\n" + e.toString()));
                        restorePlaceOrderButton();
                    }
                }

            } else if (response.getResponseCode() == 500) {
                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                // A server error also ends the session through LoginManager before the screen
                // closes, so the next visit starts from a fresh login.
                LoginManager.onServerLogout();
                getActivity().finish();

            } else {
                Toast.makeText(getActivity(), "Some Error Ocurred", Toast.LENGTH_SHORT).show();
                Crashlytics.logException(new Throwable(TAG + " Create order Exception " + response.getBody() + "\n"));
                FirebaseCrash.report(new Exception(TAG + " Create order Exception " + response.getBody() + "\n"));
                restorePlaceOrderButton();
            }
            // Tagged for every code, including the branches that finish the activity.
            tagEventForCreateOrderFailed(response);
        }
    }

    /** Lets the user place the order again after a failure that leaves the cart as it was. */
    private void restorePlaceOrderButton() {
        mPlaceOrderRippleView.setEnabled(true);
        mQuickCodListView.setEnabled(true);
        // Resets the label from placing_order back to the total, using the cart from the last
        // successful load.
        setPlaceOrderText(mCart.getGrandTotal(), mCart.getHexSymbol());
    }

    /**
     * The first map is wrapped in try so a missing request or static value cannot stop the second
     * event. The second event's order number falls back to "exception" when the body does not
     * parse.
     */
    private void tagEventForCreateOrderFailed(Response response) {
        try {
            HashMap<String, String> localyticsMap = new HashMap<>();
            localyticsMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            localyticsMap.put("Response Code", "" + response.getResponseCode());
            localyticsMap.put("Request URL", response.getRequest().getUrl());
            localyticsMap.put("Response", response.getBody());
            localyticsMap.put("Pay Type", PaymentActivity.PAY_TYPE);
            localyticsMap.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
            EventManager.tagEvent("Quick COD Create Order Failed", localyticsMap);
            EventManager.tagEvent("Create Order Failed", localyticsMap);
            EventManager.tagEvent("Create Order Clicked", localyticsMap);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
        HashMap<String, String> newLocalyticsMap = new HashMap<>();
        newLocalyticsMap.put("Event State", "Failure");
        newLocalyticsMap.put("Email Id", NewEventManager.getEmailId());
        newLocalyticsMap.put("Login Info", NewEventManager.getLoginInfo());
        newLocalyticsMap.put("User Name", NewEventManager.getUserName());
        newLocalyticsMap.put("Pay Type", PaymentActivity.PAY_TYPE);
        try {
            Gson gson = new Gson();
            OrderPlaceResponse orderResponse = gson.fromJson(response.getBody(), OrderPlaceResponse.class);
            newLocalyticsMap.put("Order Number", orderResponse.getNumber());
        } catch (Exception e) {
            newLocalyticsMap.put("Order Number", "exception");
        }
        try {
            newLocalyticsMap.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            newLocalyticsMap.put("Response Code", "" + response.getResponseCode());
            newLocalyticsMap.put("Response", response.getBody());
            newLocalyticsMap.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
            newLocalyticsMap.put("Offers", NewEventManager.getOffers());
            newLocalyticsMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        } catch (Exception e) {

        }
        NewEventManager.tagNewEvent("Create Order", newLocalyticsMap);
    }

    @Override
    public void updateFooterData(Cart cartObj) {
    }

    /**
     * Item chosen in the last removeItem dialog. The delete retry, the wishlist move and their
     * analytics all read it, so those paths rely on removeItem having run first.
     */
    private LineItem mLineItem = null;
    /**
     * Set when a wishlist move is waiting for login. mLoginLogoutReceiver clears it and resumes
     * the move.
     */
    Boolean mMoveToWishList = false;

    @Override
    public void removeItem(LineItem lineItem) {
        if (isAdded()) {
            if (Utils.isNetworkAvailable(mContext)) {
                mLineItem = lineItem;
                mIdRemove = lineItem.getId();
                Logger.v("ID REMOVE", "REMOVE ID: " + lineItem.getId());
                AlertDialog.Builder itemRemovedialog = new AlertDialog.Builder(getActivity());
                itemRemovedialog.setTitle("What would you like to do?");
                itemRemovedialog.setItems(R.array.remove_from_cart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Reads mLineItem at click time, not the lineItem argument, so a
                                // later removeItem call replaces the target.
                                removeItemFromCart(mLineItem.getId());
                                break;

                            case 1:
                                moveItemToWishList(0);
                                break;

                            default:
                                break;
                        }
                    }
                });
                AlertDialog addItem = itemRemovedialog.create();
                addItem.show();
            } else {
                showSnackBar(getActivity().getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG);
            }
        }
    }

    @Override
    public void removeItem(PushCart lineItem) {
    }

    @Override
    public void moveItemToWishList(int position) {
        if (Utils.isNetworkAvailable(mContext)) {
            if (position < mCart.getLineItems().size()) {
                if (!mAppSharedPrefs.getLoggedIn()) {
                    mAppSharedPrefs.clearLoginFragmentShown();
                    String title = "Log in to move to Wishlist" + "\n\nConnect using";
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    mMoveToWishList = true;
                    ((BaseMenuActivity) getActivity()).showLoginFragment(bundle);
                } else {
                    // The move target is fixed here, so a later removeItem before the request is
                    // built does not change which item is sent.
                    mLineItemToMove = mLineItem;
                    if (mMoveToWishListAsync == null) {
                        mMoveToWishListAsync = new MoveToWishListAsync(this, getActivity());
                    }
                    moveToWishList();
                }
            }
        } else {
            showSnackBar(getActivity().getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Id of the item last offered for removal, or -1 before any. It is passed to the retry dialog
     * when a delete fails.
     */
    private int mIdRemove = -1;

    @Override
    public void updateQuantity(int lineItemId, int quantity) {
        if (Utils.isNetworkAvailable(mContext)) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mQuickCodListView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
            mShowProgressWheelOnCartLoad = false;
            mIdUpdate = lineItemId;
            mQuantity = quantity;
            updateCartItem(lineItemId, quantity);
        } else {
            showSnackBar(getActivity().getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        }
    }

    @Override
    public void couponApply(String couponCode) {
        if (Utils.isNetworkAvailable(mContext)) {
            if (!couponCode.trim().equalsIgnoreCase("")) {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mQuickCodListView));
                mShowProgressWheelOnCartLoad = false;
                String url = "https://api.shop.example/api/v1/user/cart/assign_coupon";
                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("Token", getString(R.string.token));
                headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                headerMap.put("app_source", NetworkUtil.getSource());
                headerMap.put("app_version", NetworkUtil.getAppVersion());
                headerMap.put("Sub-App", EventManager.SUB_APP);
                if (mAppSharedPrefs.getLoggedIn()) {
                    try {
                        JSONObject head = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                        headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                        headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
                        headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                        headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                    }
                }
                HashMap<String, String> bodyMap = new HashMap<>();
                bodyMap.put("code", couponCode);
                Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.PUT)
                        .setHeaders(headerMap)
                        .setBody(bodyMap)
                        .build();
                mCouponAsync = new CouponAsync(this);
                mCouponAsync.executeTask(request);
            } else {
                showSnackBar("Please Enter Proper Coupon Code", Snackbar.LENGTH_LONG);
            }
        } else {
            showSnackBar(getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Last code read from the coupon field by applyCoupon; it stays "-1" until then.
     */
    private String mCouponCode = "-1";

    @Override
    public void applyCoupon() {
        EditText editTextCouponCode = (EditText) getView().findViewById(R.id.coupon_code_editText);
        if (!editTextCouponCode.getText().toString().trim().equalsIgnoreCase("")) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mQuickCodListView));
            mShowProgressWheelOnCartLoad = false;
            mCouponCode = editTextCouponCode.getText().toString();
            String url = "https://api.shop.example/api/v1/user/cart/assign_coupon";
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Token", getString(R.string.token));
            headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            headerMap.put("app_source", NetworkUtil.getSource());
            headerMap.put("app_version", NetworkUtil.getAppVersion());
            headerMap.put("Sub-App", EventManager.SUB_APP);
            if (mAppSharedPrefs.getLoggedIn()) {
                try {
                    JSONObject head = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                    headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                    headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
                    headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                    headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                }
            }
            HashMap<String, String> bodyMap = new HashMap<>();
            bodyMap.put("code", editTextCouponCode.getText().toString());
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.PUT)
                    .setHeaders(headerMap)
                    .setBody(bodyMap)
                    .build();
            mCouponAsync = new CouponAsync(this);
            mCouponAsync.executeTask(request);
        } else {
            showSnackBar("Please Enter Proper Coupon Code", Snackbar.LENGTH_LONG);
        }
    }

    /**
     * The coupon code comes from the request body map that was sent, not from the response. The
     * currency symbol falls back the same way as in the line-item events.
     */
    private void tagApplyCouponSuccessEvent(Response response) {
        String symbol;
        try {
            symbol = String.valueOf(Character.toChars((char) Integer.parseInt(mCart.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Currency issue\n" + e.toString()));
            String strSymbol = mCart.getStrCurrencySymbol();
            if (strSymbol != null && !TextUtils.isEmpty(strSymbol)) {
                symbol = strSymbol;
            } else {
                symbol = mCart.getSymbol();
            }
        }
        HashMap<String, String> localyticsMap = new HashMap<>();
        localyticsMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        localyticsMap.put("Coupon Code", response.getRequest().getBody().get("code"));
        localyticsMap.put("Order Amount", symbol.concat(mCart.getGrandTotal().toString()));
        localyticsMap.put("Response", response.getBody());
        localyticsMap.put("Response Code", "" + response.getResponseCode());
        EventManager.tagEvent("Apply Coupon Success", localyticsMap);
    }

    @Override
    public void couponAppliedSuccessfully(Response response) {
        tagApplyCouponSuccessEvent(response);
        isCouponApplied = true;
        loadQuickCod();
        showSnackBar("Coupon Code Applied Successfully", Snackbar.LENGTH_LONG);
    }

    private void tagApplyCouponFailedEvent(Response response) {
        String symbol;
        try {
            symbol = String.valueOf(Character.toChars((char) Integer.parseInt(mCart.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Currency issue\n" + e.toString()));
            String strSymbol = mCart.getStrCurrencySymbol();
            if (strSymbol != null && !TextUtils.isEmpty(strSymbol)) {
                symbol = strSymbol;
            } else {
                symbol = mCart.getSymbol();
            }
        }
        HashMap<String, String> localyticsMap = new HashMap<>();
        localyticsMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        localyticsMap.put("Coupon Code", response.getRequest().getBody().get("code"));
        localyticsMap.put("Order Amount", symbol.concat(mCart.getGrandTotal().toString()));
        localyticsMap.put("Response", response.getBody());
        localyticsMap.put("Response Code", "" + response.getResponseCode());
        EventManager.tagEvent("Apply Coupon Failed", localyticsMap);
    }

    @Override
    public void couponAppliedFailed(Response response) {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mQuickCodListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
        if (response.getResponseCode() == 0) {
            showSnackBar(getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        } else {
            try {
                tagApplyCouponFailedEvent(response);
                JSONObject jsonObject = new JSONObject(response.getBody());
                String error = "";
                if (jsonObject.get("errors") instanceof JSONObject) {
                    Iterator<?> keys = jsonObject.getJSONObject("errors").keys();
                    error = keys.next() + " " + jsonObject.getJSONObject("errors").getJSONArray("coupon").getString(0);
                } else if (jsonObject.get("errors") instanceof String) {
                    error = jsonObject.getString("errors");
                }

                showSnackBar(error, Snackbar.LENGTH_LONG);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Coupon Code issue\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Coupon Code issue\n" + e.toString()));
                showSnackBar("Please Enter Proper Coupon Code", Snackbar.LENGTH_LONG);
                CrashReportManager.logException(0, TAG, "Coupon Code improper", e);
            }
        }
    }

    @Override
    public void removeItemFromCart(int lineItemId) {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNestedScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mQuickCodListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));
        mShowProgressWheelOnCartLoad = false;
        String url = "https://api.shop.example/api/v1/user/cart/line_item/" + lineItemId;
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Token", getString(R.string.token));
        headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        headerMap.put("app_source", NetworkUtil.getSource());
        headerMap.put("app_version", NetworkUtil.getAppVersion());
        headerMap.put("Sub-App", EventManager.SUB_APP);
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mShadowView));
        // Auth headers are added only for a logged-in user, as in the other cart requests.
        if (mAppSharedPrefs.getLoggedIn()) {
            try {
                JSONObject head = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
                headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            }
        }
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.DELETE)
                .setHeaders(headerMap)
                .build();
        mCartDeleteItemAsync = new CartDeleteItemAsync(this);
        mCartDeleteItemAsync.executeTask(request);
    }

    private void tagCartItemDeletedSuccessEvent() {
        String symbol;
        try {
            symbol = String.valueOf(Character.toChars((char) Integer.parseInt(mLineItem.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Currency issue\n" + e.toString()));
            String strSymbol = mLineItem.getStrCurrencySymbol();
            if (strSymbol != null && !TextUtils.isEmpty(strSymbol)) {
                symbol = strSymbol;
            } else {
                symbol = mLineItem.getSymbol();
            }
        }
        HashMap<String, String> localyticsMap = new HashMap<>();
        localyticsMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        localyticsMap.put("Product Id", mLineItem.getId().toString());
        localyticsMap.put("Product Title", mLineItem.getTitle());
        localyticsMap.put("Product Price", symbol.concat(mLineItem.getTotal()));
        localyticsMap.put("Product Quantity", mLineItem.getQuantity().toString());
        localyticsMap.put("Product Designer", mLineItem.getDesigner());
        localyticsMap.put("Product Category", mLineItem.getCategoryName());
        EventManager.tagEvent("Cart Item Deletion Success", localyticsMap);
    }

    @Override
    public void cartItemDeletedSuccessfully(Response response) {
        tagCartItemDeletedSuccessEvent();
        showSnackBar("Item deleted Successfully", Snackbar.LENGTH_LONG);
        loadQuickCod();
        if (getActivity() instanceof QuickCodActivity) {
            Intent intent = new Intent("add_to_cart_success");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
        if (getActivity() instanceof BaseMenuActivity) {
            BaseMenuActivity activity = (BaseMenuActivity) getActivity();
            activity.loadCart();
        }
    }

    private void tagCartItemDeletionFailedEvent(Response response) {
        String symbol;
        try {
            symbol = String.valueOf(Character.toChars((char) Integer.parseInt(mLineItem.getHexSymbol(), 16)));
        } catch (Exception e) {
            CrashReportManager.logException(1, TAG, "currency symbol encoding", e);
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Currency issue\n" + e.toString()));
            String strSymbol = mLineItem.getStrCurrencySymbol();
            if (strSymbol != null && !TextUtils.isEmpty(strSymbol)) {
                symbol = strSymbol;
            } else {
                symbol = mLineItem.getSymbol();
            }
        }
        HashMap<String, String> localyticsMap = new HashMap<>();
        localyticsMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        localyticsMap.put("Product Id", mLineItem.getId().toString());
        localyticsMap.put("Product Title", mLineItem.getTitle());
        localyticsMap.put("Product Price", symbol.concat(mLineItem.getTotal()));
        localyticsMap.put("Product Quantity", mLineItem.getQuantity().toString());
        localyticsMap.put("Product Designer", mLineItem.getDesigner());
        localyticsMap.put("Product Category", mLineItem.getCategoryName());
        localyticsMap.put("Response", response.getBody());
        localyticsMap.put("Response Code", "" + response.getResponseCode());
        EventManager.tagEvent("Cart Item Deletion Failed", localyticsMap);
    }

    @Override
    public void cartItemDeletionFailed(Response response) {
        tagCartItemDeletionFailedEvent(response);
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mQuickCodListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        NetworkStatusDialogFragment prev = (NetworkStatusDialogFragment) fm.findFragmentByTag(NetworkStatusDialogFragment.TAG);
        if (prev != null) {
            prev.dismissAllowingStateLoss();
            ft.remove(prev);
        }

        NetworkStatusDialogFragment newRetryFragment = new NetworkStatusDialogFragment();
        Bundle args;
        try {
            args = new Bundle();
            args.putString("ACTION", "REMOVE");
            args.putInt("ID", mIdRemove);
            args.putString("LineItem", new Gson().toJson(mLineItem));
            newRetryFragment.setArguments(args);
            newRetryFragment.show(ft, NetworkStatusDialogFragment.TAG);
        } catch (IllegalStateException e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Last requested quantity change, with -1 before any. Both values are copied into the UPDATE
     * retry dialog.
     */
    private int mIdUpdate = -1, mQuantity = -1;

    @Override
    public void updateCartItem(int lineItemId, int quantity) {
        String url = "https://api.shop.example/api/v1/user/cart/line_item/" + lineItemId;
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Token", getString(R.string.token));
        headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        headerMap.put("app_source", NetworkUtil.getSource());
        headerMap.put("app_version", NetworkUtil.getAppVersion());
        headerMap.put("Sub-App", EventManager.SUB_APP);
        if (mAppSharedPrefs.getLoggedIn()) {
            try {
                JSONObject head = new JSONObject(mAppSharedPrefs.getLoginResponse()).getJSONObject("mHeaders");
                headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
                headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            }
        }
        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("quantity", String.valueOf(quantity));
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.PUT)
                .setHeaders(headerMap)
                .setBody(bodyMap)
                .build();
        mCartUpdateItemAsync = new CartUpdateItemAsync(this);
        mCartUpdateItemAsync.executeTask(request);
    }

    private void tagCartItemUpdatedSuccessEvent() {
        HashMap<String, String> localyticsMap = new HashMap<>();
        localyticsMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Cart Updation Success", localyticsMap);
    }

    @Override
    public void cartItemUpdatedSuccessfully(Response response) {
        tagCartItemUpdatedSuccessEvent();
        showSnackBar("Item Updated Successfully", Snackbar.LENGTH_LONG);
        loadQuickCod();
        if (getActivity() instanceof QuickCodActivity) {
            Intent intent = new Intent("add_to_cart_success");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
        if (getActivity() instanceof BaseMenuActivity) {
            BaseMenuActivity activity = (BaseMenuActivity) getActivity();
            activity.loadCart();
        }
    }

    private void tagCartItemUpdateFailEvent(Response response) {
        HashMap<String, String> localyticsMap = new HashMap<>();
        localyticsMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        try {
            localyticsMap.put("Response", response.getBody());
            localyticsMap.put("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
        EventManager.tagEvent("Cart Updation Failed", localyticsMap);
    }

    @Override
    public void cartItemUpdationFailed(Response response) {
        tagCartItemUpdateFailEvent(response);
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNestedScrollView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mPlaceOrderLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mQuickCodListView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mShadowView));
        if (response.getResponseCode() == 0) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            NetworkStatusDialogFragment prev = (NetworkStatusDialogFragment) fm.findFragmentByTag(NetworkStatusDialogFragment.TAG);
            if (prev != null) {
                prev.dismissAllowingStateLoss();
                ft.remove(prev);
            }

            NetworkStatusDialogFragment newRetryFragment = new NetworkStatusDialogFragment();
            Bundle args;
            try {
                args = new Bundle();
                args.putString("ACTION", "UPDATE");
                args.putInt("ID", mIdUpdate);
                args.putInt("QUANTITY", mQuantity);
                newRetryFragment.setArguments(args);
                newRetryFragment.show(ft, NetworkStatusDialogFragment.TAG);
            } catch (IllegalStateException e) {
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            }
        } else if (response.getResponseCode() == 422) {
            try {
                JSONObject errors = new JSONObject(response.getBody()).getJSONObject("errors");
                // keys() returns a new iterator on each call, so both next() calls give the same
                // first key. Example: {"errors":{"quantity":["is too high"]}} gives "quantity is
                // too high".
                String error = errors.keys().next() + " " + errors.getJSONArray(errors.keys().next()).get(0);
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        error,
                        Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
                Crashlytics.logException(new Throwable(TAG + " Cart Quantity update error\n" + response.getBody() + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Cart Quantity update error\n" + response.getBody() + "\n" + e.toString()));
            }
            // The reload runs even when the error text cannot be parsed, so the list always
            // reflects the server's cart after a 422.
            loadQuickCod();
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    "Item Update Failed",
                    Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    @Override
    public void updateCartItemPrice(int lineItemId) {

    }

    /**
     * Records defaultAddress in AddressUtil and passes its id to VerifyOtpActivity. The result
     * comes back under VerifyOtpActivity.REQUEST_CODE. With no address it only shows a snackbar.
     */
    private void startVerifyOtpActivity() {
        if (defaultAddress != null) {
            AddressUtil.chooseAddress(getActivity(), defaultAddress);
            Intent otpIntent = new Intent(getActivity(), VerifyOtpActivity.class);
            otpIntent.putExtra("address_id", defaultAddress.getId());
            startActivityForResult(otpIntent, VerifyOtpActivity.REQUEST_CODE);
        } else {
            showSnackBar(getResources().getString(R.string.address_not_valid), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * The Source extra tells the add screen where it was opened from. On RESULT_OK,
     * onActivityResult reloads addresses and the cart.
     */
    private void startAddAddressActivity(boolean isEnabled) {
        Intent addAddressActivity = new Intent(getActivity(), AddBillingShippingActivity.class);
        addAddressActivity.putExtra("Source", TAG);
        addAddressActivity.putExtra("isEnabled", isEnabled);
        startActivityForResult(addAddressActivity, ADD_ADDRESS_INTENT);
    }

    /**
     * Passes the stored address JSON as getAddress. On RESULT_OK the default address, pincode and
     * cart are reloaded.
     */
    private void startChangeAddressActivity() {
        Intent intent = new Intent(getActivity(), ViewAddressActivity.class);
        intent.putExtra("getAddress", mAppSharedPrefs.getAddresses());
        startActivityForResult(intent, EDIT_ADDRESS_INTENT);
    }

    /**
     * Anchored to this fragment's root view, so it must be called only while that view exists.
     * getView returns null before onCreateView and after onDestroyView.
     */
    private void showSnackBar(String message, int messageDuration) {
        Snackbar snackbar = Snackbar.make(getView(), message, messageDuration).setAction("Action", null);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.dark_grey));
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_ADDRESS_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                getAddresses();
                setPincode();
                Logger.v(TAG, "Add Address Successful");
                loadQuickCod();
            }
        } else if (requestCode == EDIT_ADDRESS_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                getAddresses();
                setPincode();
                Logger.v(TAG, "Change Address Successful");
                loadQuickCod();
            }
        } else if (requestCode == VerifyOtpActivity.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Set locally so that a later createOrder failure followed by another tap creates
                // the order without a second OTP round, at least until the next load overwrites
                // the flag.
                otp_verified = true;
                Toast.makeText(getActivity(), "Otp Verified", Toast.LENGTH_SHORT).show();
                createOrder(PAYMENT_TYPE);
            }
        }
    }

    @Override
    public void addAddressClicked(boolean isEnabled) {
        if (Utils.isNetworkAvailable(mContext)) {
            if (hasAddresses()) {
                startChangeAddressActivity();
            } else {
                startAddAddressActivity(isEnabled);
            }
        } else {
            showSnackBar(getString(R.string.no_internet), Snackbar.LENGTH_LONG);
        }
    }


    @Override
    public void changeAddressClicked() {
        startChangeAddressActivity();
    }

    /**
     * Keeps mPincode when no address is chosen, so the reload uses the pincode it already had.
     */
    private void setPincode() {
        if (defaultAddress != null)
            mPincode = defaultAddress.getPincode();
    }

    @Override
    public void onDestroy() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mQuickCodAsync != null) {
            mQuickCodAsync.cancel(true);
        }
        if (mCartDeleteItemAsync != null) {
            mCartDeleteItemAsync.cancel(true);
        }
        if (mCartUpdateItemAsync != null) {
            mCartUpdateItemAsync.cancel(true);
        }
        if (mCouponAsync != null) {
            mCouponAsync.cancel(true);
        }
        if (mMoveToWishListAsync != null) {
            mMoveToWishListAsync.cancel(true);
        }
        if (mQuickCodAdapter != null) {
            mQuickCodAdapter.onFragmentDestroy();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginLogoutReceiver);
        super.onDestroy();
    }
}
