/*
 * Shows the bank deposit payment screen, places an order with the bank deposit pay type, and
 * reports the result to analytics and crash tools. onCreateView reads the payment options JSON and
 * the display total from the fragment arguments. initViews then fills the screen and wires the pay
 * button to createOrder. createOrder builds request headers from the stored login response and a
 * JSON body from the address ids, then passes the request and this fragment, as the
 * CreateOrderLoader, to CreateOrderAsync. Either createOrderSuccessful or createOrderFailed
 * dismisses the progress dialog, stamps mEndTime for the elapsed-time fields, and then opens the
 * thank-you screen, returns to the cart, or shows an error.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CreateOrderAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.models.PaymentOptionsDetail.AvailablePaymentOptions;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.ThankYouActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CreateOrderAsync.CreateOrderLoader, so the task can report back through
 * createOrderSuccessful and createOrderFailed. The fragment must be added with an arguments bundle
 * that holds the keys AVAILABLE_PAY_OPTIONS and You Pay.
 */
public class BankDepositFragment extends Fragment implements CreateOrderAsync.CreateOrderLoader {

    private static final String TAG = BankDepositFragment.class.getSimpleName();
    /**
     * Parsed once in onCreateView and then read by initViews, the pay button and
     * createOrderSuccessful. Gson returns null for a null JSON string, so a missing argument
     * leaves this null.
     */
    private AvailablePaymentOptions mAvailablePaymentOptions;
    /**
     * Holds the task for the latest createOrder call, so the dialog's dismiss listener and
     * onDestroy can cancel it; each call replaces it with a new task.
     */
    CreateOrderAsync mCreateOrderAsync;
    private RippleView mOrderNowRippleView;
    /**
     * Display text taken from the You Pay argument and put into the fragment's own total view in
     * initViews.
     */
    private String mTotalPaymentString;
    private TextView mTotalPaymentTextView;

    /**
     * mStartTime is stamped just before the request is built and mEndTime in either callback.
     * Their difference is the elapsed milliseconds in the analytics maps, so it is meaningful only
     * after a callback has run; for example, 1000 and 2350 give 1350.
     */
    private long mEndTime,mStartTime;
    private SharedPreferencesManager mAppSharedPrefs;
    /**
     * Modal dialog shown while the order is created. Its dismiss listener cancels
     * mCreateOrderAsync, so every dismissal, including those in the callbacks and onDestroy, also
     * calls cancel on the task.
     */
    ProgressDialog mProgressDialog;

    /**
     * Creates the preferences manager from the application context, before onCreateView runs, so
     * the click handler and callbacks that read login and user fields can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppSharedPrefs = new SharedPreferencesManager(Synera.getAppContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView;

        rootView = inflater.inflate(R.layout.bank_deposit_fragment,
                container, false);

        // getArguments must not be null here; a fragment added without arguments fails on the next
        // line.
        Bundle bundle = getArguments();

        String availOptionsString = bundle.getString("AVAILABLE_PAY_OPTIONS");
        mTotalPaymentString = bundle.getString("You Pay");

        Logger.v("", "AVAILABLE OPTIONS: " + availOptionsString);

        Gson gson = new Gson();
        // Later code calls getDetails().getPaymentOptions().getBankDeposit() without null checks,
        // except for the item count, so the JSON must contain these objects.
        mAvailablePaymentOptions = gson.fromJson(availOptionsString, AvailablePaymentOptions.class);

        return initViews(rootView);
    }

    /**
     * Called when the fragment's page visibility changes; the visit is tagged only when the page
     * becomes visible. onResume tags the same visit event as well.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){

            tagScreenVisitEvent();
        }
    }

    /**
     * Visit event whose only attribute is the user's email key and value from EventManager.
     */
    private void tagScreenVisitEvent() {
        HashMap<String,String> eventMap = new HashMap<>();
        eventMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        EventManager.tagScreenVisitEvent("Bank Deposit Visited", eventMap);
    }

    private void initHeaderViews(View rootView) {

        RelativeLayout backBtn = (RelativeLayout) rootView.findViewById(R.id.backBtnLayout);

        // Hides the keyboard and logs the cancellation before popping the back stack, while the
        // fragment is still attached and its preferences are readable.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity(), v);
                tagEventForPaymentCanceled(mAppSharedPrefs.getCreateOrderResponse());
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Builds two cancellation events from the stored create-order response: an older-format map
     * for EventManager and a newer one for NewEventManager. A null response string parses to null,
     * so the order fields are skipped; malformed JSON throws, and the outer catch then reports the
     * failure and tags neither event. The outer try keeps any failure from breaking back
     * navigation.
     */
    private void tagEventForPaymentCanceled(String createOrderResponse){

        try {
            OrderPlaceResponse orderPlaceResponse = new Gson().fromJson(createOrderResponse, OrderPlaceResponse.class);
            HashMap<String,String> eventMap = new HashMap<>();
            eventMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            // A name that is null, empty or only spaces counts as missing, and the email is used
            // instead.
            if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")){
                eventMap.put("User Name",mAppSharedPrefs.getUserName());
            }else{
                eventMap.put("User Name",mAppSharedPrefs.getUserEmail());
            }
            // String.concat throws on a null argument. That would jump to the outer catch and skip
            // both events.
            eventMap.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            eventMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
            eventMap.put("Payment Method",PaymentActivity.PAYMENT_OPTION);
            eventMap.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
            eventMap.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
            // String.valueOf turns a null wallet discount into the text null instead of throwing,
            // which the other amounts do not do.
            eventMap.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
            if (orderPlaceResponse != null){
                // Billing, shipping and totals each have their own try, so one missing part does
                // not stop the others from being recorded. A failed part writes the word exception
                // into its keys and sends the whole response JSON to three crash sinks.
                try{
                    eventMap.put("Billing City",orderPlaceResponse.getOrderDetails().getBillingAddress().getCity());
                    eventMap.put("Billing Country",orderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
                    eventMap.put("Billing Pincode",orderPlaceResponse.getOrderDetails().getBillingAddress().getPincode());
                    eventMap.put("Billing State",orderPlaceResponse.getOrderDetails().getBillingAddress().getState());
                }catch (Exception e){
                    eventMap.put("Billing City","exception");
                    eventMap.put("Billing Country","exception");
                    eventMap.put("Billing Pincode","exception");
                    eventMap.put("Billing State","exception");

                    CrashReportManager.logException(0, TAG, "Billing Address Exception", e);
                    Crashlytics.logException(new Throwable(TAG + " Billing Address Exception " + new Gson().toJson(orderPlaceResponse) + "\n" +e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " Billing Address Exception " + new Gson().toJson(orderPlaceResponse) + "\n" +e.toString()));
                }
                try {
                    eventMap.put("Shipping City",orderPlaceResponse.getOrderDetails().getShippingAdderess().getCity());
                    eventMap.put("Shipping Country",orderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
                    eventMap.put("Shipping Pincode",orderPlaceResponse.getOrderDetails().getShippingAdderess().getPincode());
                    eventMap.put("Shipping State",orderPlaceResponse.getOrderDetails().getShippingAdderess().getState());
                }catch (Exception e){
                    eventMap.put("Shipping City","exception");
                    eventMap.put("Shipping Country","exception");
                    eventMap.put("Shipping Pincode","exception");
                    eventMap.put("Shipping State","exception");

                    CrashReportManager.logException(0, TAG, "Shipping Address Exception", e);
                    Crashlytics.logException(new Throwable(TAG + " Shipping Address Exception " + new Gson().toJson(orderPlaceResponse) + "\n" +e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " Shipping Address Exception " + new Gson().toJson(orderPlaceResponse) + "\n" +e.toString()));
                }

                try {
                    eventMap.put("Order Total",orderPlaceResponse.getOrderDetails().getTotal().toString());
                    eventMap.put("Coupon Used",orderPlaceResponse.getOrderDetails().getCouponUsed()? "Yes" : "No");
                    // A null coupon code is recorded as the literal text null.
                    eventMap.put("Coupon Code",orderPlaceResponse.getOrderDetails().getCouponCode() != null ? orderPlaceResponse.getOrderDetails().getCouponCode() : "null");
                }catch (Exception e){
                    e.printStackTrace();

                    CrashReportManager.logException(0, TAG, "Order Total/Coupon Used/Coupon Code Exception", e);
                    Crashlytics.logException(new Throwable(TAG + " Order Total/Coupon Used/Coupon Code Exception " + new Gson().toJson(orderPlaceResponse) + "\n" +e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " Order Total/Coupon Used/Coupon Code Exception " + new Gson().toJson(orderPlaceResponse) + "\n" +e.toString()));
                }


                if (createOrderResponse != null)
                    eventMap.put("Response",createOrderResponse);
            }
            EventManager.tagEvent("Payment Cancelled",eventMap);

            // Newer event schema. It reports Payment Method from PAY_TYPE, while the older map
            // above uses PAYMENT_OPTION.
            HashMap<String, String> newEventEventMap = new HashMap<>();
            newEventEventMap.put("Event State", "Cancelled");
            newEventEventMap.put("Email Id", NewEventManager.getEmailId());
                /*
                Facebook, Google ,Email
                 */
            if (mAppSharedPrefs.getFbLoggedIn()) {// Facebook Login
                // The login flags are checked in a fixed order and the first one that is set wins,
                // so a user marked for more than one login is reported under the earliest.
                newEventEventMap.put("Login Info", "Facebook");
            } else if (mAppSharedPrefs.getGoogleLoggedIn()) { // Google Login
                newEventEventMap.put("Login Info", "Google");
            } else if (mAppSharedPrefs.getEmailLoggedIn()) { // Email Login
                newEventEventMap.put("Login Info", "Email");
            } else {
                newEventEventMap.put("Login Info", "Could not Identify");
            }
            if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
                newEventEventMap.put("User Name", mAppSharedPrefs.getUserName());
            } else {
                newEventEventMap.put("User Name", mAppSharedPrefs.getUserEmail());
            }
            newEventEventMap.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));

            if (orderPlaceResponse != null)
                newEventEventMap.put("Order Amount", String.valueOf(orderPlaceResponse.getOrderDetails().getLtvTotal()));

            newEventEventMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);

            // Packs each amount that StringUtils.isStringZero reports as nonzero into
            // tag:symbol+amount, separated by spaces, then adds the coupon. For example, refund 50
            // with symbol $ and coupon SAVE gives mir:$50 cpn:SAVE. With no offers the value is
            // NA.
            String offers = "";
            if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY)) {
                offers = offers + "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
            }
            if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT)) {
                offers = offers + "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
            }
            if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT)) {
                offers = offers + "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";
            }

            if (orderPlaceResponse != null && orderPlaceResponse.getOrderDetails().getCouponCode() != null)
                offers = offers + "cpn:" + orderPlaceResponse.getOrderDetails().getCouponCode();

            // Trimming removes the trailing space left by the last discount tag when no coupon
            // follows.
            offers = offers.trim();
            if (offers.equals(""))
                offers = "NA";

            newEventEventMap.put("Offers", offers);
            newEventEventMap.put("Response", createOrderResponse);
            // The response code comes from preferences, where it was stored with the response, not
            // from a live request.
            newEventEventMap.put("Response Code", String.valueOf(mAppSharedPrefs.getCreateOrderResponseCode()));
            newEventEventMap.put("Payment Method", PaymentActivity.PAY_TYPE);


            // AddressUtil's current addresses are used here. A failure, such as no address being
            // set, records the word exception instead of dropping the event.
            try {
                newEventEventMap.put("Billing Country", AddressUtil.getBillingAddress().getCountry());
            } catch (Exception e) {
                newEventEventMap.put("Billing Country", "exception");
            }
            try {
                newEventEventMap.put("Shipping Country", AddressUtil.getShippingAddress().getCountry());
            } catch (Exception e) {
                newEventEventMap.put("Shipping Country", "exception");
            }
            if (orderPlaceResponse != null && orderPlaceResponse.getNumber() != null)
                newEventEventMap.put("Order Number", orderPlaceResponse.getNumber());
            NewEventManager.tagNewEvent("Payment", newEventEventMap);
        }catch (Exception e){ // Tag Exception Event
            CrashReportManager.logException(1, TAG, PaymentActivity.PAYMENT_OPTION + " CANCELLED EVENT", e);
            Crashlytics.logException(new Throwable(TAG + " " + PaymentActivity.PAYMENT_OPTION + " CANCELLED EVENT\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " " + PaymentActivity.PAYMENT_OPTION + " CANCELLED EVENT\n" + e.toString()));
        }
    }

    /**
     * Records the app-flow step and the visit each time the fragment resumes, including when it
     * returns from the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Bank Deposit Screen");
        tagScreenVisitEvent();
    }

    /**
     * Fills the screen from the parsed options and sets up the pay button. The total views in the
     * activity layout are also updated and its sections made visible.
     */
    private View initViews(View rootView) {
        initHeaderViews(rootView);
        // Stays 0 if the details or item count cannot be read, which then shows as 0 Items.
        int totalQty = 0;

        mTotalPaymentTextView = (TextView) rootView.findViewById(R.id.total_payment);
        mTotalPaymentTextView.setText(mTotalPaymentString);
        try {
            totalQty = mAvailablePaymentOptions.getDetails().getItemCount();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
        TextView totalItems = (TextView) rootView.findViewById(R.id.quantity);

        // Only exactly one item is singular. For example, 0 gives 0 Items and 2 gives 2 Items.
        if (totalQty == 1) {
            totalItems.setText(totalQty + " Item");
        } else {
            totalItems.setText(totalQty + " Items");
        }
        TextView paymentInfo = (TextView) rootView.findViewById(R.id.paymentInfoTextView);
        // The bank deposit info text is required. Missing details, payment options or bankDeposit
        // throw here, and nothing catches it.
        paymentInfo.setText(mAvailablePaymentOptions.getDetails()
                .getPaymentOptions().getBankDeposit().getInfo());

        mOrderNowRippleView = (RippleView) rootView.findViewById(R.id.bankDepositPay);

        mOrderNowRippleView.setEnabled(true);
        // The order starts only after the ripple animation finishes. The bank deposit value from
        // the options becomes the pay_type that is sent.
        mOrderNowRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                createOrder(mAvailablePaymentOptions.getDetails()
                        .getPaymentOptions().getBankDeposit().getValue());
            }
        });

        // Utils.getCurrencySymbol receives the hex, string and plain symbol forms from details and
        // returns the prefix used for the total.
        String currencySymbol = Utils.getCurrencySymbol(mAvailablePaymentOptions.getDetails().getHexSymbol(),mAvailablePaymentOptions.getDetails().getStrCurrencySymbol(),mAvailablePaymentOptions.getDetails().getSymbol());
        // Searched in the activity, not in rootView. rootView is inflated with attachToRoot false
        // and is not attached yet, so this finds the activity's own view with that id.
        TextView totalPayment = (TextView) getActivity().findViewById(R.id.total_payment);
        totalPayment.setText(currencySymbol + mAvailablePaymentOptions.getDetails().getTotal());

        // These activity sections are shown whenever this fragment builds its view.
        getActivity().findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.delivery_address_head).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.order_status_head).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.order_layout).setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void createOrder( String pay_type) {
        mProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Creating " + pay_type + " Order ...", true);
        // The dialog ignores the back key, so it closes only through dismiss calls in the
        // callbacks or onDestroy.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (mCreateOrderAsync!=null)
                mCreateOrderAsync.cancel(true);
            }
        });

        int shipping_id = AddressUtil.getShipping_id();
        int billing_id = AddressUtil.getBilling_id();

        // -1 means no shipping address was chosen, so billing is used. For example, shipping -1
        // and billing 42 send 42 for both.
        shipping_id = shipping_id == -1 ? billing_id : shipping_id;

        Logger.v("", "Shipping Id: " + shipping_id);
        Logger.v("", "Billing Id: " + billing_id);
        // Stamped before the headers and body are built, so the elapsed time includes that work as
        // well as the network call.
        mStartTime = System.currentTimeMillis();
        String url = "https://api.shop.example/api/v1/user/orders";

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());

        HashMap<String, String> headerMap = new HashMap<String, String>();
        try {
            headerMap.put("Token", getString(R.string.token));
            headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("", "Device-ID: " + NetworkUtil.getDeviceId(getActivity()));
            // The stored login response holds an mHeaders object whose headers are arrays, and the
            // first element of each is used. A missing key throws JSONException; the headers added
            // before it are kept and the request is still sent.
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
        // Body shape: {"order":{"shipping_address":"42","billing_address":"42","pay_type":...}}.
        // The ids are sent as strings.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            JSONObject jsonOrderObject = new JSONObject();
            jsonOrderObject.put("shipping_address", String.valueOf(shipping_id));
            jsonOrderObject.put("billing_address", String.valueOf(billing_id));
            jsonOrderObject.put("pay_type", pay_type);
            jsonObject.put("order", jsonOrderObject);
            Logger.v("ORDERS", "ORDERS: " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));

        }

        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST)
                .setHeaders(headerMap)
                .setBodyJson(jsonObject)
                .build();
        // A new task is created for each call, and the field keeps it so dismissal or onDestroy
        // can cancel it.
        mCreateOrderAsync = new CreateOrderAsync(this);

        mCreateOrderAsync.executeTask(request);
    }

    @Override
    public void createOrderSuccessful(Response response) {
        // The callback can arrive after the fragment has left its activity, when getActivity would
        // be null, so it then does nothing.
        if (isAdded()) {

            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            mEndTime = System.currentTimeMillis();
            Intent thankYouActivityIntent = new Intent(getActivity(), ThankYouActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing thank-you instance in the task and clears
            // the activities above it.
            thankYouActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (response.getResponseCode() == 200) {
                thankYouActivityIntent.putExtra("PAYMENT_OPTION", PaymentActivity.PAYMENT_OPTION + " Initiated");

                JSONObject responseObj = new JSONObject();

                try {
                    // The body is put under both Response Body and response, so readers of either
                    // key get it.
                    thankYouActivityIntent.putExtra("Response Code", String.valueOf(response.getResponseCode()));
                    thankYouActivityIntent.putExtra("Response Body", response.getBody());
                    thankYouActivityIntent.putExtra("response", response.getBody());

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));

                }

                tagCreateOrderSuccessEvent(response);

                Toast.makeText(getActivity(), "Order Created Successfully", Toast.LENGTH_SHORT).show();
            } else {
                thankYouActivityIntent.putExtra("PAYMENT_OPTION", PaymentActivity.PAYMENT_OPTION+" Failed");
                Toast.makeText(getActivity(), "Some Error Ocurred", Toast.LENGTH_SHORT).show();
            }

            // The amount and hex symbol come from the payment options whatever the outcome, so
            // getTotal() must not be null.
            thankYouActivityIntent.putExtra("AMOUNT", mAvailablePaymentOptions.getDetails().getTotal().toString());
            thankYouActivityIntent.putExtra("HEX_SYMBOL", mAvailablePaymentOptions.getDetails().getHexSymbol());
            startActivity(thankYouActivityIntent);
            // Finishing the payment activity keeps back navigation from returning to a screen
            // whose order is already placed.
            getActivity().finish();
        }
    }

    @Override
    public void createOrderFailed(Response response) {
        if (isAdded()) {

            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            mEndTime = System.currentTimeMillis();
            // Code 0 is treated as no connection. A snackbar is shown and the user stays on this
            // screen, so they can tap pay again.
            if (response.getResponseCode() == 0) {
                showSnackBar("No Internet Connection");
            } else if (response.getResponseCode() == 422) {
                if (isAdded()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        String errorString = jsonObject.getString("errors");
                        Toast.makeText(getActivity(), errorString, Toast.LENGTH_LONG).show();
                        Utils.startTabbedHomeActivityWithTarget(getActivity(),"Cart");
                        getActivity().finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " Create Order Failed: " + response.getBody() + "\n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + " Create Order Failed: " + response.getBody() + "\n" + e.toString()));

                    }
                }
            } else {
                // Any other code shows a generic toast and sends the raw body to both crash tools.
                Toast.makeText(getActivity(), "Some Error Ocurred", Toast.LENGTH_SHORT).show();
                Crashlytics.logException(new Throwable(TAG + " Create Order Failed: " + response.getBody() + "\n"));
                FirebaseCrash.report(new Exception(TAG + " Create Order Failed: " + response.getBody() + "\n"));
            }
            tagEventForCreateOrderFailed(response);

        }
    }

    /**
     * Tags one map under three names: EventManager's success tag, Create Order Success and Create
     * Order Clicked. It then tags a newer-format Create Order event with state Success.
     */
    private void tagCreateOrderSuccessEvent(Response response) {

        HashMap<String, String> createOrderSuccessMap = new HashMap<String, String>();
        createOrderSuccessMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        createOrderSuccessMap.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        createOrderSuccessMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        createOrderSuccessMap.put("Response", response.getBody());
        createOrderSuccessMap.put("Response Code", "" + response.getResponseCode());
        createOrderSuccessMap.put("Pay Type", PaymentActivity.PAYMENT_OPTION);
        createOrderSuccessMap.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        createOrderSuccessMap.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
        createOrderSuccessMap.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
        // mEndTime was set in createOrderSuccessful before this call, so the difference covers the
        // whole request.
        createOrderSuccessMap.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));

        EventManager.tagEvent(EventManager.getCreateOrderSuccessEventTag(), createOrderSuccessMap);

        EventManager.tagEvent("Create Order Success", createOrderSuccessMap);

        EventManager.tagEvent("Create Order Clicked",createOrderSuccessMap);

        HashMap<String, String> newEventEventMap = new HashMap<>();
        newEventEventMap.put("Event State", "Success");
        newEventEventMap.put("Pay Type", PaymentActivity.PAY_TYPE);

        // Parse failures are ignored, so the Order Number key is left out rather than the event
        // being lost.
        try{
            Gson responseGson = new Gson();
            OrderPlaceResponse orderPlaceResponse = responseGson.fromJson(response.getBody(), OrderPlaceResponse.class);
            newEventEventMap.put("Order Number",orderPlaceResponse.getNumber());
        }catch (Exception e){}

        newEventEventMap.put("Email Id", NewEventManager.getEmailId());
                /*
                Facebook, Google ,Email
                 */
        if (mAppSharedPrefs.getFbLoggedIn()){// Facebook Login
            newEventEventMap.put("Login Info","Facebook");
        }else if (mAppSharedPrefs.getGoogleLoggedIn()){ // Google Login
            newEventEventMap.put("Login Info","Google");
        }else  if (mAppSharedPrefs.getEmailLoggedIn()){ // Email Login
            newEventEventMap.put("Login Info","Email");
        }else {
            newEventEventMap.put("Login Info","Could not Identify");
        }
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")){
            newEventEventMap.put("User Name",mAppSharedPrefs.getUserName());
        }else{
            newEventEventMap.put("User Name",mAppSharedPrefs.getUserEmail());
        }
        newEventEventMap.put("Order Amount",PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        newEventEventMap.put("Product Discount Price",PaymentRelatedInfo.DISCOUNT);
        newEventEventMap.put("Response",response.getBody());
        newEventEventMap.put("Response Code",String.valueOf(response.getResponseCode()));
        newEventEventMap.put("Number of milliseconds Taken",String.valueOf(mEndTime - mStartTime));
        // Same discount packing as the cancellation event, except that no coupon is added.
        String offers = "";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY)){
            offers = offers + "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
        }
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT)){
            offers = offers + "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
        }
        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT)){
            offers = offers + "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";
        }
        offers = offers.trim();
        if (offers.equals(""))
            offers = "NA";

        newEventEventMap.put("Offers",offers);
        NewEventManager.tagNewEvent("Create Order",newEventEventMap);
    }

    /**
     * Mirrors the success tagger with state Failure and adds the request URL. The whole body sits
     * in one try, so a failure here is only reported and never reaches the callback.
     */
    private void tagEventForCreateOrderFailed(Response response) {

        try {
            // tag create order failed event
            HashMap<String, String> createOrderFailedMap = new HashMap<String, String>();
            createOrderFailedMap.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            createOrderFailedMap.put("Response Code", "" + response.getResponseCode());
            // Reads the URL from the request attached to the response, so the response must carry
            // its request.
            createOrderFailedMap.put("Request URL",response.getRequest().getUrl());
            createOrderFailedMap.put("Response", response.getBody());
            createOrderFailedMap.put("Pay Type", PaymentActivity.PAYMENT_OPTION);
            createOrderFailedMap.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
            EventManager.tagEvent("Create Order Failed", createOrderFailedMap);
            // Also tagged as Create Order Clicked, so that count includes failed attempts as well
            // as successful ones.
            EventManager.tagEvent("Create Order Clicked",createOrderFailedMap);

            HashMap<String, String> newEventEventMap = new HashMap<>();
            newEventEventMap.put("Event State", "Failure");
            newEventEventMap.put("Pay Type", PaymentActivity.PAY_TYPE);
            newEventEventMap.put("Email Id", NewEventManager.getEmailId());
                /*
                Facebook, Google ,Email
                 */
            if (mAppSharedPrefs.getFbLoggedIn()){// Facebook Login
                newEventEventMap.put("Login Info","Facebook");
            }else if (mAppSharedPrefs.getGoogleLoggedIn()){ // Google Login
                newEventEventMap.put("Login Info","Google");
            }else  if (mAppSharedPrefs.getEmailLoggedIn()){ // Email Login
                newEventEventMap.put("Login Info","Email");
            }else {
                newEventEventMap.put("Login Info","Could not Identify");
            }
            if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")){
                newEventEventMap.put("User Name",mAppSharedPrefs.getUserName());
            }else{
                newEventEventMap.put("User Name",mAppSharedPrefs.getUserEmail());
            }
            newEventEventMap.put("Order Amount",PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            newEventEventMap.put("Product Discount Price",PaymentRelatedInfo.DISCOUNT);
            newEventEventMap.put("Response",response.getBody());
            newEventEventMap.put("Response Code",String.valueOf(response.getResponseCode()));
            newEventEventMap.put("Number of milliseconds Taken",String.valueOf(mEndTime - mStartTime));
            String offers = "";
            if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY)){
                offers = offers + "mir:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
            }
            if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT)){
                offers = offers + "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
            }
            if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT)){
                offers = offers + "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";
            }
            offers = offers.trim();
            if (offers.equals(""))
                offers = "NA";

            newEventEventMap.put("Offers",offers);
            NewEventManager.tagNewEvent("Create Order",newEventEventMap);


        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
    }

    private void showSnackBar(String msg) {
        // Anchored on the activity's content view. The action has a null listener, and the
        // snackbar is given the dark grey background.
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).setAction("Action", null);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.dark_grey));
        snackbar.show();
    }

    /**
     * Cancels the running task and closes the dialog before the superclass teardown. Dismissing
     * the dialog runs its listener, which calls cancel again.
     */
    @Override
    public void onDestroy() {
        if(mCreateOrderAsync!=null){
            mCreateOrderAsync.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a fixed key/value pair to the saved state before the superclass writes its own
        // entries.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
