/*
 * Runs the net-banking step of checkout. It loads the bank list from the PayU SDK, lets the user
 * pick a bank, creates the order on the server, and then hands the payment to the process-payment
 * flow inherited from ProcessPaymentFragment. onActivityCreated either reuses PayU.availableBanks
 * or fetches it and waits for onGetResponse; both paths end in setupAdapter, where the spinner
 * selection fills bankCode. A button tap calls createOrderPayu, whose async task answers through
 * createPayuOrderSuccessful or createPayuOrderFailed. On success, connectToPayu copies the order's
 * hashes into PayU's static fields and the activity intent, then starts the NB payment with
 * bankCode. The progress dialog, timing fields and stored create-order response are shared across
 * these steps and feed the analytics events.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.PayuAyncTasks.PayuCreateOrderAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.models.PaymentOptionsDetail.AvailablePaymentOptions;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.models.Payu.CreateOrderPayu;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.AppConfig;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.widgets.SpinnerReselect;
import com.payu.sdk.GetResponseTask;
import com.payu.sdk.Params;
import com.payu.sdk.PayU;
import com.payu.sdk.PaymentListener;
import com.payu.sdk.adapters.NetBankingAdapter;
import com.payu.sdk.fragments.NetBankingFragment;
import com.payu.sdk.fragments.ProcessPaymentFragment;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NBFragment extends ProcessPaymentFragment implements PaymentListener, PayuCreateOrderAsync.PayuCreateOrderLoader {

    private static final String TAG = NBFragment.class.getSimpleName();
    /**
     * Code of the bank picked in the spinner. It stays empty until onItemSelected runs, and
     * startNetBankingPayment sends it as the "bankcode" param, so a payment started before any
     * selection carries an empty code.
     */
    String bankCode = "";
    SharedPreferencesManager mAppSharedPrefs;
    private AvailablePaymentOptions mAvailablePaymentOptions;
    private SpinnerReselect mBanksListSpinner;
    private Button mNBPayButton, mGetBankListButton;
    /**
     * One dialog reference shared by the bank-list fetch and the order flow. createOrderPayu
     * replaces it with a new dialog, so later dismiss calls act on whichever was created last.
     */
    private ProgressDialog mProgressDialog;
    //payu
    private PayuCreateOrderAsync mPayuCreateOrderAsync;
    /**
     * Set to true only after the create-order response has parsed, and reset to false on failure.
     * connectToPayu does nothing unless it is true.
     */
    private boolean payuOrderCreated;
    /**
     * Parsed create-order response. connectToPayu reads every PayU param and hash from it, and the
     * analytics events read the coupon code from it when it is non-null.
     */
    private CreateOrderPayu mCreateOrderPayu;
    private int mPayuId = -1;
    private double mAmount = 0.0;
    private String mPayType = "";
    //analytics
    private long mStartTime;
    /**
     * Paired with mStartTime, which is set when the order request starts. mEndTime is set when the
     * response arrives, success or failure, so start 1000 and end 3500 are reported as "2500"
     * milliseconds.
     */
    private long mEndTime;
    private TextView mTotalPaymentTextView;
    private String mTotalPaymentString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View netBankingFragment = inflater.inflate(R.layout.fragment_net_banking, container, false);
        initHeaderViews(netBankingFragment);
        // The fragment must be created with arguments holding the payment options as JSON under
        // AVAILABLE_PAY_OPTIONS. Both pay buttons later read the net-banking pay type from this
        // parsed object.
        mAvailablePaymentOptions = new Gson().fromJson(getArguments().getString("AVAILABLE_PAY_OPTIONS"), AvailablePaymentOptions.class);
        // Display text for the amount due, passed in by the caller and shown as is.
        mTotalPaymentString = getArguments().getString("You Pay");
        mTotalPaymentTextView = (TextView) netBankingFragment.findViewById(R.id.total_payment);
        mTotalPaymentTextView.setText(mTotalPaymentString);
        // This first dialog serves only the bank-list fetch in onActivityCreated; the order flow
        // creates its own.
        mProgressDialog = new ProgressDialog(getActivity());
        mAppSharedPrefs = new SharedPreferencesManager(getActivity());
        mNBPayButton = (Button) netBankingFragment.findViewById(R.id.nbPayButton);
        mGetBankListButton = (Button) netBankingFragment.findViewById(R.id.getBankDetailsButton);
        mNBPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A Handler created inside the click callback binds to the main looper, so order
                // creation runs on the UI thread 200 ms after the tap instead of inside the click
                // itself.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createOrderPayu(mAvailablePaymentOptions.getDetails().getPaymentOptions().getNetBanking().getValue());//payType
                    }
                }, 200);
            }
        });
        // The get-bank-list button starts exactly the same order creation as the pay button; it
        // does not refetch banks.
        mGetBankListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createOrderPayu(mAvailablePaymentOptions.getDetails().getPaymentOptions().getNetBanking().getValue());//payType
                    }
                }, 200);
            }
        });
        // The spinner view is only looked up here. Its adapter and selection listener are attached
        // later, in setupAdapter, once the bank list is known.
        initSpinnerView(netBankingFragment);
        showOrderLayout(netBankingFragment);
        showAddressLayout();
        return netBankingFragment;
    }

    private void showAddressLayout() {
        // These lookups go through the activity rather than the fragment view, so the host
        // activity's layout must contain these ids or findViewById returns null and the call
        // throws.
        getActivity().findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.delivery_address_head).setVisibility(View.VISIBLE);
    }

    private void showOrderLayout(View view) {
        // Also resolved on the activity, for the same reason as the address views; the view
        // argument is not read.
        getActivity().findViewById(R.id.order_status_head).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.order_layout).setVisibility(View.VISIBLE);
    }

    private void initSpinnerView(View view) {
        mBanksListSpinner = (SpinnerReselect) view.findViewById(R.id.netBankingSpinner);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen visit is tagged both here, when a pager marks the fragment visible, and in
        // onResume, so one visit can produce two events.
        if (isVisibleToUser) {
            tagEventForScreenVisit();
        }
    }

    private void tagEventForScreenVisit() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Each event carries only the user's email under the key EventManager supplies.
        EventManager.tagScreenVisitEvent("Payu Net Banking Visited", map);
    }

    private void tagPayuNetbankPayNowButtonClickEvent() {
        HashMap<String, String> localyticsMap = new HashMap<>();
        localyticsMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // The order amount is built by prefixing the cached currency symbol to the cached order
        // total string.
        localyticsMap.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        localyticsMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        // The same map is sent under a net-banking-specific name and a generic pay-now name. This
        // runs from startNetBankingPayment, so it fires only after an order was created and the
        // PayU params were set, not on every tap.
        EventManager.tagEvent("Payu NetBank Pay Now Clicked", localyticsMap);
        EventManager.tagEvent("Payu Pay Now Clicked", localyticsMap);
    }

    private void initHeaderViews(View netBankingFragment) {
        RelativeLayout backBtn = (RelativeLayout) netBankingFragment.findViewById(R.id.backBtnLayout);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before popping, and the cancel event is tagged from the
                // create-order response saved in preferences by an earlier successful order, if
                // any.
                Utils.hideSoftKeyboard(getActivity(), v);
                tagEventForPaymentCanceled(mAppSharedPrefs.getCreateOrderResponse());
                getFragmentManager().popBackStack();
            }
        });
    }

    private void tagEventForPaymentCanceled(String createOrderResponse) {
        OrderPlaceResponse orderPlaceResponse = null;
        try {
            // A missing or malformed stored response leaves orderPlaceResponse null. In that case
            // the legacy "Payment Cancelled" event below is skipped entirely, while the new
            // "Payment" event is still sent.
            orderPlaceResponse = new Gson().fromJson(createOrderResponse, OrderPlaceResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // A null, empty or whitespace-only user name falls back to the stored email, so the "User
        // Name" key is always present.
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
            map.put("User Name", mAppSharedPrefs.getUserName());
        else map.put("User Name", mAppSharedPrefs.getUserEmail());
        map.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        map.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        map.put("Payment Method", PaymentActivity.PAYMENT_OPTION);
        if (orderPlaceResponse != null) {
            // Billing, shipping and totals each sit in their own try block, so a null nested
            // object in one section marks only that section as "exception" (or leaves it out) and
            // the other sections are still recorded.
            try {
                map.put("Billing City", orderPlaceResponse.getOrderDetails().getBillingAddress().getCity());
                map.put("Billing Country", orderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
                map.put("Billing Pincode", orderPlaceResponse.getOrderDetails().getBillingAddress().getPincode());
                map.put("Billing State", orderPlaceResponse.getOrderDetails().getBillingAddress().getState());
            } catch (Exception e) {
                map.put("Billing City", "exception");
                map.put("Billing Country", "exception");
                map.put("Billing Pincode", "exception");
                map.put("Billing State", "exception");
                // Besides the local crash manager, the failure goes to Crashlytics and Firebase
                // Crash together with the full parsed response serialized back to JSON for
                // diagnosis.
                CrashReportManager.logException(0, TAG, "Billing Address Exception", e);

                Crashlytics.logException(new Throwable(TAG + " Billing Address Exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Billing Address Exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
            }
            try {
                map.put("Shipping City", orderPlaceResponse.getOrderDetails().getShippingAdderess().getCity());
                map.put("Shipping Country", orderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
                map.put("Shipping Pincode", orderPlaceResponse.getOrderDetails().getShippingAdderess().getPincode());
                map.put("Shipping State", orderPlaceResponse.getOrderDetails().getShippingAdderess().getState());
            } catch (Exception e) {
                map.put("Shipping City", "exception");
                map.put("Shipping Country", "exception");
                map.put("Shipping Pincode", "exception");
                map.put("Shipping State", "exception");
                CrashReportManager.logException(0, TAG, "Shipping Address Exception", e);

                Crashlytics.logException(new Throwable(TAG + " Shipping Address exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Shipping Address exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
            }
            try {
                map.put("Order Total", orderPlaceResponse.getOrderDetails().getTotal().toString());
                map.put("Coupon Used", orderPlaceResponse.getOrderDetails().getCouponUsed() ? "Yes" : "No");
                // A missing coupon code is recorded as the literal text "null" so the key is
                // always present.
                map.put("Coupon Code", orderPlaceResponse.getOrderDetails().getCouponCode() != null ? orderPlaceResponse.getOrderDetails().getCouponCode() : "null");
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Order Total/Coupon Used/Coupon Code Exception", e);

                Crashlytics.logException(new Throwable(TAG + " Order Total/Coupon used/Coupon Code Exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Order Total/Coupon used/Coupon Code Exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
            }
            // The raw JSON is attached only when the stored response is non-null; the event itself
            // is sent only when parsing produced an object.
            if (createOrderResponse != null)
                map.put("Response", createOrderResponse);


            EventManager.tagEvent("Payment Cancelled", map);
        }

        //NEW EVENTS
        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Event State", "Cancelled");
        newMap.put("Email Id", NewEventManager.getEmailId());
        // Login source is picked in a fixed order: Facebook first, then Google, then Email. "Could
        // not Identify" is used only when none of the three flags is set.
        if (mAppSharedPrefs.getFbLoggedIn()) newMap.put("Login Info", "Facebook");
        else if (mAppSharedPrefs.getGoogleLoggedIn())
            newMap.put("Login Info", "Google");
        else if (mAppSharedPrefs.getEmailLoggedIn())
            newMap.put("Login Info", "Email");
        else newMap.put("Login Info", "Could not Identify");
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
            newMap.put("User Name", mAppSharedPrefs.getUserName());
        else newMap.put("User Name", mAppSharedPrefs.getUserEmail());
        newMap.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        // This uses the order's LTV total from the parsed response, unlike "Order Currency Total",
        // which comes from cached info.
        if (orderPlaceResponse != null && orderPlaceResponse.getOrderDetails() != null)
            newMap.put("Order Amount", String.valueOf(orderPlaceResponse.getOrderDetails().getLtvTotal()));
        newMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);


        // Builds a space-separated summary of the applied offers. Each money offer is included
        // only when StringUtils.isStringZero rejects it, and a coupon is included whenever the
        // response has one. With refund money "50", the others zero, currency "$" and coupon
        // SAVE10, the result is "mir:$50 cpn:SAVE10".
        String offers = "";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
            offers = offers + "mir:" + (PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY)) + " ";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
            offers = offers + "ref:" + (PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT)) + " ";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
            offers = offers + "wal:" + (PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT)) + " ";
        if (orderPlaceResponse != null && orderPlaceResponse.getOrderDetails() != null && orderPlaceResponse.getOrderDetails().getCouponCode() != null)
            offers = offers + "cpn:" + orderPlaceResponse.getOrderDetails().getCouponCode();
        // Trimming removes the space left after the last money offer when there is no coupon; an
        // empty result becomes "NA".
        offers = offers.trim();
        if (offers.equals("")) offers = "NA";
        newMap.put("Offers", offers);

        // Unlike the legacy event, the raw response is put even when it is null.
        newMap.put("Response", createOrderResponse);
        newMap.put("Response Code", String.valueOf(mAppSharedPrefs.getCreateOrderResponseCode()));
        newMap.put("Payment Method", PaymentActivity.PAY_TYPE);
        try {
            // The address getters are called inside try blocks, so a missing address records
            // "exception" instead of stopping the event.
            newMap.put("Billing Country", AddressUtil.getBillingAddress().getCountry());
        } catch (Exception e) {
            newMap.put("Billing Country", "exception");
        }
        try {
            newMap.put("Shipping Country", AddressUtil.getShippingAddress().getCountry());
        } catch (Exception e) {
            newMap.put("Shipping Country", "exception");
        }
        // The order number is added only when the stored response parsed and holds one.
        if (orderPlaceResponse != null && orderPlaceResponse.getNumber() != null)
            newMap.put("Order Number", orderPlaceResponse.getNumber());
        NewEventManager.tagNewEvent("Payment", newMap);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reuse the bank list fetched from PayU within the last 15 minutes
        if ((System.currentTimeMillis() - PayU.dataFetchedAt) / 60000 < 15) {
            // The elapsed milliseconds are floored to whole minutes by integer division, so
            // 899,999 ms gives 14 and reuses the cached list, while 900,000 ms gives 15 and
            // triggers a fresh fetch.
            setupAdapter();
        } else {
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so the screen stays blocked until onGetResponse
            // dismisses it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            HashMap<String, String> varList = new HashMap<String, String>();
            // The request asks for payment-related details with var1 set to "default"; the SDK
            // builds the signed post params from it.
            varList.put("var1", "default");
            try {
                List<NameValuePair> postParams = PayU.getInstance(getActivity()).getParams("payment_related_details_for_mobile_sdk", varList);
                // The task reports back through this fragment's PaymentListener.onGetResponse,
                // which fills the spinner.
                GetResponseTask getResponse = new GetResponseTask(this);
                getResponse.execute(postParams);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();

                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            }
        }
    }

    private void getBanksListfromPayU() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The app-flow marker and the screen-visit event are recorded on every resume, including
        // returns from the payment screen.
        EventManager.tagAppFlow("Netbanking Screen");
        tagEventForScreenVisit();
    }

    private void setupAdapter() {
        // The callback can arrive after the user has left, so the views are touched only while the
        // activity is alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            mNBPayButton.setVisibility(View.VISIBLE);
            // Once banks are available the pay button replaces the get-bank-list button and the
            // spinner is enabled.
            mGetBankListButton.setVisibility(View.GONE);
            mBanksListSpinner.setEnabled(true);
            // The adapter is built over the SDK's static PayU.availableBanks, so it shows whatever
            // the last fetch stored.
            NetBankingAdapter adapter = new NetBankingAdapter(getActivity(), PayU.availableBanks);
            mBanksListSpinner.setAdapter(adapter);

            mBanksListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Each adapter item is a JSONObject with "code" and "title". A missing key
                        // throws JSONException, which is reported, leaving bankCode and the
                        // buttons as they were.
                        bankCode = ((JSONObject) adapterView.getAdapter().getItem(i)).getString("code");
                        // The placeholder entry with code "default" keeps the pay button disabled
                        // until a real bank is chosen.
                        if (bankCode.contentEquals("default")) {
                            getActivity().findViewById(R.id.nbPayButton).setEnabled(false);
                        } else {
                            if (PayU.netBankingStatus != null) {
                                // A status of 0 in PayU.netBankingStatus means the bank is down:
                                // its title is shown in a warning, but the pay button is still
                                // enabled below, so the user may go ahead anyway.
                                if (PayU.netBankingStatus.get(bankCode) == 0) {
                                    ((TextView) getActivity().findViewById(R.id.netBankingErrorText)).setText("Oops! " + ((JSONObject) adapterView.getAdapter().getItem(i)).getString("title") + " seems to be down. We recommend you pay using any other means of payment.");
                                    getActivity().findViewById(R.id.netBankingErrorText).setVisibility(View.VISIBLE);
                                } else
                                    getActivity().findViewById(R.id.netBankingErrorText).setVisibility(View.GONE);
                            } else
                                getActivity().findViewById(R.id.netBankingErrorText).setVisibility(View.GONE);
                            // Any real bank selection re-enables the pay button, undoing the
                            // disable applied for "default".
                            getActivity().findViewById(R.id.nbPayButton).setEnabled(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    @Override
    public void onPaymentOptionSelected(PayU.PaymentMode paymentMode) {

    }

    @Override
    public void onGetResponse(String responseMessage) {
        // This async callback can fire after the activity has finished, so the dialog and views
        // are touched only while it is alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            // If the fetch stored no bank list, the dialog closes but no adapter is set and the
            // spinner stays empty.
            if (PayU.availableBanks != null) {
                setupAdapter();
            }
        }
    }

    @Override
    public void createOrderPayu(String paytype) {
        int shipping_id = AddressUtil.getShipping_id();
        int billing_id = AddressUtil.getBilling_id();
        // With no shipping address chosen (-1) the billing address is reused, so shipping -1 and
        // billing 42 send "42" for both.
        if (shipping_id == -1)
            shipping_id = billing_id;
        Logger.v("", "Shipping Id: " + shipping_id);
        Logger.v("", "Billing Id: " + billing_id);
        // Start of the timing reported as "Number Of milliseconds Taken" in the success and
        // failure events.
        mStartTime = System.currentTimeMillis();
        String url = "https://api.storefront.example/api/v1/user/orders";
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        HashMap<String, String> headerMap = new HashMap<>();
        // Replaces the earlier dialog with a new, non-cancelable one that stays up until the order
        // callback dismisses it.
        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.creating_payu_order), false);
        try {
            headerMap.put("Token", getString(R.string.token));
            headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("", "Device-ID: " + NetworkUtil.getDeviceId(getActivity()));

            // The saved login response must be JSON with an "mHeaders" object whose auth headers
            // are arrays; the first element of each is sent. Anything missing throws
            // JSONException, handled below.
            JSONObject loginResponseJson = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
            headerMap.put("Access-Token", loginResponseJson.getJSONArray("Access-Token").get(0).toString());
            headerMap.put("Client", loginResponseJson.getJSONArray("Client").get(0).toString());
            headerMap.put("Token-Type", loginResponseJson.getJSONArray("Token-Type").get(0).toString());
            Logger.v("", "Token-Type: " + loginResponseJson.getJSONArray("Token-Type").get(0).toString());
            headerMap.put("Uid", loginResponseJson.getJSONArray("Uid").get(0).toString());
            Logger.v("", "Uid: " + loginResponseJson.getJSONArray("Uid").get(0).toString());

            headerMap.put("app_source", NetworkUtil.getSource());
            headerMap.put("app_version", NetworkUtil.getAppVersion());
            headerMap.put("Sub-App", EventManager.SUB_APP);

            // The request body has the shape
            // {"order":{"shipping_address":"<id>","billing_address":"<id>","pay_type":"<type>"}},
            // with the ids sent as strings.
            JSONObject body = new JSONObject();
            JSONObject order = new JSONObject();

            order.put("shipping_address", String.valueOf(shipping_id));
            order.put("billing_address", String.valueOf(billing_id));
            order.put("pay_type", paytype);

            body.put("order", order);

            Logger.v("ORDERS", "ORDERS: " + body.toString());

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST)
                    .setHeaders(headerMap)
                    .setBodyJson(body)
                    .build();

            // The task answers through PayuCreateOrderLoader, with createPayuOrderSuccessful or
            // createPayuOrderFailed.
            mPayuCreateOrderAsync = new PayuCreateOrderAsync(this);
            mPayuCreateOrderAsync.executeTask(request);
        } catch (JSONException e) {
            e.printStackTrace();
            // When the request cannot be built, no task starts, so the dialog must be closed here
            // or it would block the screen.
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
    }

    @Override
    public void createPayuOrderSuccessful(Response response) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            // Stops the timer started in createOrderPayu before the success event reads the
            // difference.
            mEndTime = System.currentTimeMillis();
            Logger.v(TAG, "Payu Create Order: " + response.getBody().toString());
            // The raw body and status code are saved in preferences; the back button's cancel
            // event later reads them from there.
            mAppSharedPrefs.setCreateOrderResponse(response.getBody().toString());
            mAppSharedPrefs.setCreateOrderResponseCode(response.getResponseCode());
            Gson gson = new Gson();
            // Any parse problem or missing orderDetails throws inside this try. The same response
            // then goes to createPayuOrderFailed, and because its code is usually neither 0 nor
            // 422, it shows the generic "Failed to create Payu Order" message.
            mCreateOrderPayu = gson.fromJson(response.getBody(), CreateOrderPayu.class);
            // Must be set before connectToPayu, which returns without doing anything while this
            // flag is false.
            payuOrderCreated = true;
            tageCreateOrderSuccessEvent(response, mCreateOrderPayu.getOrderDetails().getLtvTotal());
            connectToPayu(mPayuId, mAmount, mPayType);
        } catch (Exception e) {
            e.printStackTrace();

            Crashlytics.logException(new Throwable(TAG + " PayU Order create response issue " + response.getBody() + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " PayU Order create response issue " + response.getBody() + "\n" + e.toString()));

            createPayuOrderFailed(response);
        }
    }

    private void tageCreateOrderSuccessEvent(Response response, Double ltvTotal) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        // The INR total comes from the parsed order's LTV total, while "Order Currency Total" uses
        // the cached display total.
        map.put("Order INR Total", String.valueOf(ltvTotal));
        map.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        map.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        map.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
        map.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT));
        map.put("Response", response.getBody());
        map.put("Response Code", "" + response.getResponseCode());
        map.put("Pay Type", PaymentActivity.PAY_TYPE);
        map.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        // Sent twice, once under the tag EventManager supplies and once under a fixed name.
        EventManager.tagEvent(EventManager.getCreateOrderSuccessEventTag(), map);
        EventManager.tagEvent("Create Order Success", map);


        //NEW EVENTS
        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Event State", "Success");
        newMap.put("Pay Type", PaymentActivity.PAY_TYPE);
        try {
            Gson gson = new Gson();
            // The body is parsed a second time as OrderPlaceResponse only to read the order
            // number. If that fails, the key is simply left out.
            newMap.put("Order Number", gson.fromJson(response.getBody(), OrderPlaceResponse.class).getNumber());
        } catch (Exception e) {}
        newMap.put("Email Id", NewEventManager.getEmailId());
        if (mAppSharedPrefs.getFbLoggedIn()) newMap.put("Login Info", "Facebook");
        else if (mAppSharedPrefs.getGoogleLoggedIn())
            newMap.put("Login Info", "Google");
        else if (mAppSharedPrefs.getEmailLoggedIn())
            newMap.put("Login Info", "Email");
        else newMap.put("Login Info", "Could not Identify");
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
            newMap.put("User Name", mAppSharedPrefs.getUserName());
        else newMap.put("User Name", mAppSharedPrefs.getUserEmail());
        newMap.put("Order Amount", String.valueOf(ltvTotal));
        newMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        newMap.put("Response", response.getBody());
        newMap.put("Response Code", String.valueOf(response.getResponseCode()));
        newMap.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        String offers = "";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
            offers = offers + "mir:" + (PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY)) + " ";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
            offers = offers + "ref:" + (PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT)) + " ";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
            offers = offers + "wal:" + (PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT)) + " ";
        // The coupon comes from the just-parsed order, so mCreateOrderPayu is non-null here on the
        // success path.
        if (mCreateOrderPayu != null && mCreateOrderPayu.getOrderDetails().getCouponCode() != null)
            offers = offers + "cpn:" + mCreateOrderPayu.getOrderDetails().getCouponCode();
        offers = offers.trim();
        if (offers.equals("")) offers = "NA";
        newMap.put("Offers", offers);
        NewEventManager.tagNewEvent("Create Order", newMap);
    }


    private void connectToPayu(int id, double amount, String payType) {
        if (payuOrderCreated) {
            try {
                HashMap<String, String> params = new HashMap<>();
                String successUrl = "https://api.storefront.example/api/v1/orders/payu_response";
                String failureUrl = "https://api.storefront.example/api/v1/orders/payu_response";

                // The callback URLs are changed only when AppConfig reports a staging build. With
                // the staging test flag stored they are rewritten onto ApiUrls.BASE_URL_STAGING;
                // otherwise the stored server IP is replaced with the production base.
                if (AppConfig.testForStaging()) {
                    if (new SharedPreferencesManager(Synera.getAppContext()).getStagingApkTest()) {
                        successUrl = successUrl.replaceAll("https://api.storefront.example/api/v1/", ApiUrls.BASE_URL_STAGING);
                        failureUrl = failureUrl.replaceAll("https://api.storefront.example/api/v1/", ApiUrls.BASE_URL_STAGING);
                    } else {
                        successUrl = successUrl.replaceAll(mAppSharedPrefs.getServerIp(), "https://api.storefront.example/api/v1/");
                        failureUrl = failureUrl.replaceAll(mAppSharedPrefs.getServerIp(), "https://api.storefront.example/api/v1/");
                    }
                }

                params.put("surl", successUrl);
                params.put("furl", failureUrl);
                params.put("productinfo", mCreateOrderPayu.getPayuMobileCreateParams().getProductinfo());
                params.put("txnid", mCreateOrderPayu.getPayuMobileCreateParams().getTxnid());
                // A null email is sent as an empty string; the other params pass through as the
                // server returned them.
                params.put("email", mCreateOrderPayu.getPayuMobileCreateParams().getEmail() == null ? "" : mCreateOrderPayu.getPayuMobileCreateParams().getEmail());
                params.put("firstname", mCreateOrderPayu.getPayuMobileCreateParams().getFirstname());
                // Saved-card credentials are added only when an accountable id exists. They take
                // the form "<merchant id>:<accountable id>", with the merchant id read from the
                // manifest meta-data "payu_merchant_id".
                if (Utils.getAccountableId() != null)
                    params.put("user_credentials", getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("payu_merchant_id") + ":" + Utils.getAccountableId());

                params.put("address1", mCreateOrderPayu.getPayuMobileCreateParams().getAddress1());
                params.put("address2", mCreateOrderPayu.getPayuMobileCreateParams().getAddress2());
                params.put("city", mCreateOrderPayu.getPayuMobileCreateParams().getCity());
                params.put("state", mCreateOrderPayu.getPayuMobileCreateParams().getState());
                params.put("country", mCreateOrderPayu.getPayuMobileCreateParams().getCountry());
                params.put("zipcode", mCreateOrderPayu.getPayuMobileCreateParams().getZipcode());
                params.put("phone", mCreateOrderPayu.getPayuMobileCreateParams().getPhone());

                params.put("shipping_address1", mCreateOrderPayu.getPayuMobileCreateParams().getShippingAddress1());
                params.put("shipping_address2", mCreateOrderPayu.getPayuMobileCreateParams().getShippingAddress2());
                params.put("shipping_city", mCreateOrderPayu.getPayuMobileCreateParams().getShippingCity());
                params.put("shipping_state", mCreateOrderPayu.getPayuMobileCreateParams().getShippingState());
                params.put("shipping_country", mCreateOrderPayu.getPayuMobileCreateParams().getShippingCountry());
                params.put("shipping_zipcode", mCreateOrderPayu.getPayuMobileCreateParams().getShippingZipcode());
                params.put("shipping_phone", mCreateOrderPayu.getPayuMobileCreateParams().getShippingPhone());

                mProgressDialog.setMessage("Connecting to Payu");
                // The amount handed to the payment comes from the server's order total, not from
                // any value held in this fragment.
                double finalAmount = mCreateOrderPayu.getOrderDetails().getTotal();
                // The server-issued hashes are written to PayU's static fields, which are
                // process-wide state that outlives this fragment and replaces values from any
                // earlier order.
                PayU.merchantCodesHash = mCreateOrderPayu.getPayuMobileCreateParams().getMerchantIbiboCodes();
                PayU.paymentHash = mCreateOrderPayu.getPayuMobileCreateParams().getHash();
                PayU.vasHash = mCreateOrderPayu.getPayuMobileCreateParams().getVasForMobileSdk();
                PayU.ibiboCodeHash = mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk();
                mAppSharedPrefs.setIbibiHash(mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());
                Logger.v("Pay Hash", "PAYHASH MERCHANTCODE HASH: " + mCreateOrderPayu.getPayuMobileCreateParams().getMerchantIbiboCodes());
                Logger.v("Pay Hash", "PAYHASH: " + mCreateOrderPayu.getPayuMobileCreateParams().getHash());
                Logger.v("Pay Hash", "PAYHASH VAS: " + mCreateOrderPayu.getPayuMobileCreateParams().getVasForMobileSdk());
                Logger.v("Pay Hash", "PAYHASH IBIBO: " + mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());
                mAppSharedPrefs.setIbibiHash(mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());
                // Each card-management hash overwrites its static field only when non-blank, so a
                // blank value leaves any previously stored hash in place.
                if (mCreateOrderPayu.getPayuMobileCreateParams().getDeleteUserCard() != null && !mCreateOrderPayu.getPayuMobileCreateParams().getDeleteUserCard().trim().equalsIgnoreCase("")) {
                    PayU.deleteCardHash = mCreateOrderPayu.getPayuMobileCreateParams().getDeleteUserCard();
                    Logger.v("Pay Hash", "PAYHASH DELETE_CARDS HASH: " + mCreateOrderPayu.getPayuMobileCreateParams().getDeleteUserCard());
                }
                if (mCreateOrderPayu.getPayuMobileCreateParams().getGetUserCards() != null && !mCreateOrderPayu.getPayuMobileCreateParams().getGetUserCards().trim().equalsIgnoreCase("")) {
                    PayU.getUserCardHash = mCreateOrderPayu.getPayuMobileCreateParams().getGetUserCards();
                    Logger.v("Pay Hash", "PAYHASH GET_CARDS HASH: " + mCreateOrderPayu.getPayuMobileCreateParams().getGetUserCards());
                }
                if (mCreateOrderPayu.getPayuMobileCreateParams().getEditUserCard() != null && !mCreateOrderPayu.getPayuMobileCreateParams().getEditUserCard().trim().equalsIgnoreCase("")) {
                    PayU.editUserCardHash = mCreateOrderPayu.getPayuMobileCreateParams().getEditUserCard();
                    Logger.v("Pay Hash", "PAYHASH EDIT_CARDS HASH: " + mCreateOrderPayu.getPayuMobileCreateParams().getEditUserCard());
                }
                if (mCreateOrderPayu.getPayuMobileCreateParams().getSaveUserCard() != null && !mCreateOrderPayu.getPayuMobileCreateParams().getSaveUserCard().trim().equalsIgnoreCase("")) {
                    PayU.saveUserCardHash = mCreateOrderPayu.getPayuMobileCreateParams().getSaveUserCard();
                    Logger.v("Pay Hash", "PAYHASH SAVE_CARDS HASH: " + mCreateOrderPayu.getPayuMobileCreateParams().getSaveUserCard());
                }

                if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
                // The amount and every collected param are copied onto the hosting activity's
                // intent as extras before the payment starts.
                getActivity().getIntent().putExtra("amount", finalAmount);
                for (String key : params.keySet()) {
                    getActivity().getIntent().putExtra(key, params.get(key));
                }
                if (params.containsKey("drop_category"))
                    PayU.dropCategory = params.get("drop_category").replaceAll("\\s+", "");
                if (params.containsKey("enforce_paymethod"))
                    PayU.enforcePayMethod = params.get("enforce_paymethod");
                // Of the optional keys checked here, user_credentials is the one put into params
                // above, and only when an accountable id exists.
                if (params.containsKey("user_credentials"))
                    PayU.userCredentials = params.get("user_credentials");

                // The merchant id from the manifest meta-data is also placed on the intent under
                // "key".
                getActivity().getIntent().putExtra("key", getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("payu_merchant_id"));
                if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
                startNetBankingPayment();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();

                Crashlytics.logException(new Throwable(TAG + " Issue Connecting to PayU issue\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Issue Connecting to PayU issue\n" + e.toString()));

                Utils.showSnackbar("Issue connecting to Payu", getActivity());
            }
        }
    }

    private void startNetBankingPayment() {
        tagPayuNetbankPayNowButtonClickEvent();
        Params requiredParams = new Params();
        // The chosen bank code is the single required param for the NB mode.
        requiredParams.put("bankcode", bankCode);
        startPaymentProcessActivity(PayU.PaymentMode.NB, requiredParams);
    }


    private void openNetBankingFragment() {
        NetBankingFragment netBankingFragment = new NetBankingFragment();
        getFragmentManager().beginTransaction().replace(R.id.paymentMethodInfoView, netBankingFragment, "NetbankingFRagment").commit();
    }

    @Override
    public void createPayuOrderFailed(Response response) {
        // The async answer can arrive after the fragment has been detached, so nothing is touched
        // unless it is still added.
        if (isAdded()) {
            mEndTime = System.currentTimeMillis();
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            // Clearing the flag keeps connectToPayu from running with a failed order's data.
            payuOrderCreated = false;
            // Response code 0 is treated as no connectivity, shows only a snackbar and tags no
            // failure event.
            if (response.getResponseCode() == 0)
                Utils.showSnackbar("No Internet Connection.", getActivity());
            else if (response.getResponseCode() == 422) {
                if (isAdded())
                    try {
                        // For 422 the body must hold an "errors" string. It is shown as a toast,
                        // the user is sent to the cart tab and this activity finishes; a body
                        // without that key only reports the JSONException.
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        Toast.makeText(getActivity(), jsonObject.getString("errors"), Toast.LENGTH_LONG).show();
                        Utils.startTabbedHomeActivityWithTarget(getActivity(), "Cart");
                        tagCreateOrderFailedEvent(response);
                        getActivity().finish();
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Crashlytics.logException(new Throwable(TAG + " Payu Order Failed " + response.getBody() + "\n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + " Payu Order Failed " + response.getBody() + "\n" + e.toString()));
                    }
            } else {
                // Any other code, including a 2xx response that failed parsing in the success
                // handler, is tagged, reported and shown as a generic failure snackbar.
                tagCreateOrderFailedEvent(response);
                Crashlytics.logException(new Throwable(TAG + " PayU Order Failed" + response.getBody() + "\n"));
                FirebaseCrash.report(new Exception(TAG + " PayU Order Failed" + response.getBody() + "\n"));
                Utils.showSnackbar("Failed to create Payu Order", getActivity());
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("Response Code", response.getResponseCode());
                hashMap.put("Response Body", response.getBody());
            }
        }
    }

    private void tagCreateOrderFailedEvent(Response response) {
        // The whole event build is wrapped so an analytics error, such as a null orderDetails on
        // mCreateOrderPayu, is only reported and never breaks failure handling.
        try{
            HashMap<String, String> map = new HashMap<>();
            map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            map.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            map.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
            map.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
            map.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
            map.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
            map.put("Response Code", "" + response.getResponseCode());
            map.put("Response", response.getBody());
            map.put("Pay Type", PaymentActivity.PAY_TYPE);
            map.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
            EventManager.tagEvent(EventManager.getCreateOrderFailedEventTag(), map);
            EventManager.tagEvent("Create Order Failed", map);

            //NEW EVENTS
            HashMap<String, String> newMap = new HashMap<>();
            newMap.put("Event State", "Failure");
            newMap.put("Pay Type", PaymentActivity.PAY_TYPE);
            newMap.put("Email Id", NewEventManager.getEmailId());
            if (mAppSharedPrefs.getFbLoggedIn()) newMap.put("Login Info", "Facebook");
            else if (mAppSharedPrefs.getGoogleLoggedIn())
                newMap.put("Login Info", "Google");
            else if (mAppSharedPrefs.getEmailLoggedIn())
                newMap.put("Login Info", "Email");
            else newMap.put("Login Info", "Could not Identify");
            if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
                newMap.put("User Name", mAppSharedPrefs.getUserName());
            else newMap.put("User Name", mAppSharedPrefs.getUserEmail());
            // No parsed order total exists on failure, so the cached display total is used as the
            // order amount.
            newMap.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            newMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
            newMap.put("Response", response.getBody());
            newMap.put("Response Code", String.valueOf(response.getResponseCode()));
            newMap.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
            String offers = "";
            if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY))
                offers = offers + "mir:" + (PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY)) + " ";
            if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT))
                offers = offers + "ref:" + (PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT)) + " ";
            if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT))
                offers = offers + "wal:" + (PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT)) + " ";
            if (mCreateOrderPayu != null && mCreateOrderPayu.getOrderDetails().getCouponCode() != null)
                offers = offers + "cpn:" + mCreateOrderPayu.getOrderDetails().getCouponCode();
            offers = offers.trim();
            if (offers.equals("")) offers = "NA";
            newMap.put("Offers", offers);
            NewEventManager.tagNewEvent("Create Order", newMap);
        }catch (Exception e){
            Crashlytics.logException(new Throwable("tag create order fail event"+e.getMessage()));
            FirebaseCrash.report(new Exception("tag create order fail event"+e.getMessage()));
        }
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when the fragment is destroyed would leak its window, so it is
        // closed before the superclass teardown.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A fixed key/value pair is written before the superclass call, so the saved state bundle
        // is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
