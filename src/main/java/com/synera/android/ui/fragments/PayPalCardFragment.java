/*
 * Shows the credit card through PayPal payment option and creates the order for it. When the view
 * is made, the fragment arguments supply the pay-options JSON and a display total, which fill the
 * total and info text and reveal the address and order sections of the host activity. Tapping the
 * ripple button posts an order through PaypalCreditCardCreateOrderAsync while a cancelable
 * progress dialog shows. That task calls back into createPaypalCC_OrderSuccessful, which opens
 * PayPal checkout in a web view for a result, or into createPaypalCC_OrderFailed. Both paths
 * report timing and order details to two analytics managers.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.synera.android.async.PaypalCreditCardCreateOrderAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.models.PayPal.CreditCardCreateOrder;
import com.synera.android.models.PaymentOptionsDetail.AvailablePaymentOptions;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.PaypalCreditcardWebview;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the loader callback for PaypalCreditCardCreateOrderAsync, so the task reports its result
 * through the success and failure methods below.
 */
public class PayPalCardFragment extends Fragment implements PaypalCreditCardCreateOrderAsync.PaypalCC_CreateOrderLoader {

    private RippleView mCardPaymentRippleView;
    private String mTotalPaymentString;
    private TextView mTotalPaymentTextView;
    private String mAvailableOptionsString;
    /**
     * Parsed from the arguments in initViews, then read again on each button tap to get the credit
     * card pay type, so initViews must run before any tap.
     */
    private AvailablePaymentOptions mAvailablePaymentOptions;
    /**
     * A new task is made on every createOrderPaypalCC call, and the dismiss listener cancels
     * whichever task this field holds at that moment.
     */
    private PaypalCreditCardCreateOrderAsync mPaypalCreditCardAsync;
    private ProgressDialog mProgressDialog;
    private SharedPreferencesManager mAppSharedPrefs;
    /**
     * Set only when a success response parses, and read later by the success event to add any
     * coupon code to the offers text.
     */
    private CreditCardCreateOrder mCreditCardCreateOrderPaypal;
    /**
     * The start is taken just before the order request is built and the end when either callback
     * runs. Their difference is reported as the elapsed milliseconds, for example start 1000 and
     * end 2700 give 1700.
     */
    private long mStartTime;
    private long mEndTime;
    private static final String TAG = PayPalCardFragment.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_paypal, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);


    }

    /**
     * Needs fragment arguments holding "AVAILABLE_PAY_OPTIONS" as JSON and "You Pay" as text, and
     * a host activity that contains the total_payment, address_layout, delivery_address_head,
     * order_status_head and order_layout views.
     */
    private void initViews(View view) {
        mCardPaymentRippleView = (RippleView) view.findViewById(R.id.paypalButton);
        mCardPaymentRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The pay type sent with the order is the credit card value from the parsed
                // payment options.
                createOrderPaypalCC(mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditCard().getValue());

            }
        });
        mAppSharedPrefs = new SharedPreferencesManager(view.getContext());

        mAvailableOptionsString = getArguments().getString("AVAILABLE_PAY_OPTIONS");
        mTotalPaymentString = getArguments().getString("You Pay");

        Gson gson = new Gson();
        // Gson turns the pay-options JSON into the model that drives the currency symbol, total,
        // info text and pay type.
        mAvailablePaymentOptions = gson.fromJson(mAvailableOptionsString, AvailablePaymentOptions.class);


        mTotalPaymentTextView = (TextView) view.findViewById(R.id.total_payment);
        mTotalPaymentTextView.setText(mTotalPaymentString);
        // The symbol is picked by Utils from the hex, text and plain symbol fields. The activity's
        // total_payment view then gets symbol plus total, for example "$" and "120" give "$120".
        String currencySymbol = Utils.getCurrencySymbol(mAvailablePaymentOptions.getDetails().getHexSymbol(), mAvailablePaymentOptions.getDetails().getStrCurrencySymbol(), mAvailablePaymentOptions.getDetails().getSymbol());
        ((TextView) getActivity().findViewById(R.id.total_payment)).setText(currencySymbol + mAvailablePaymentOptions.getDetails().getTotal());
        ((TextView) view.findViewById(R.id.paymentInfoTextView)).setText(mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditCard().getInfo());

        // These activity sections are set visible each time this fragment's view is created.
        getActivity().findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.delivery_address_head).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.order_status_head).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.order_layout).setVisibility(View.VISIBLE);

    }

    @Override
    public void createOrderPaypalCC(String paytype) {
        mPaypalCreditCardAsync = new PaypalCreditCardCreateOrderAsync(this);
        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.creating_paypal), true);
        // Making the dialog cancelable lets the user dismiss it. The dismiss listener then cancels
        // the running task with interruption. The listener also runs when the callbacks dismiss
        // the dialog themselves.
        mProgressDialog.setCancelable(true);

        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mPaypalCreditCardAsync != null)
                    mPaypalCreditCardAsync.cancel(true);
            }
        });
        int shipping_id = AddressUtil.getShipping_id();
        int billing_id = AddressUtil.getBilling_id();
        // When no shipping address is set, which the code marks as -1, the billing id is used for
        // both, for example shipping -1 and billing 42 send 42 and 42.
        shipping_id = (shipping_id == -1) ? billing_id : shipping_id;
        Logger.v("", "Shipping Id: " + shipping_id);
        Logger.v("", "Billing Id: " + billing_id);
        // The timer starts here, before the headers and body are built, so the reported time
        // includes that work as well as the network call.
        mStartTime = System.currentTimeMillis();
        String url = "https://api.store.example/api/v1/user/orders";
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        HashMap<String, String> headerMap = new HashMap<>();
        JSONObject head = null;
        try {
            headerMap.put("Token", getString(R.string.token));
            headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            // The stored login response holds an "mHeaders" object whose entries are arrays. The
            // first element of each array becomes the header value.
            head = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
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
        try {

            JSONObject body = new JSONObject();
            JSONObject order = new JSONObject();
            // The body takes the form
            // {"order":{"shipping_address":"42","billing_address":"42","pay_type":...}}, with both
            // ids sent as strings.
            order.put("shipping_address", String.valueOf(shipping_id));
            order.put("billing_address", String.valueOf(billing_id));
            order.put("pay_type", paytype);

            body.put("order", order);
            Logger.v("ORDERS", "ORDERS: " + body.toString());
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST).setHeaders(headerMap).setBodyJson(body).build();
            // The request runs in the background, and control returns to this fragment only
            // through createPaypalCC_OrderSuccessful or createPaypalCC_OrderFailed.
            mPaypalCreditCardAsync.executeTask(request);

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }

    }

    @Override
    public void createPaypalCC_OrderSuccessful(Response response) {
        String url = "";
        // The callback can arrive after the fragment has left its activity. Returning here stops
        // it from touching a null activity.
        if (!isAdded()) return;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        try {
            // The end time is set here on success and in the failure callback before its events.
            mEndTime = System.currentTimeMillis();
            Logger.v("PayPal Create Order", "PayPal Create Order Response: " + response.getBody());
            Gson gson = new Gson();
            mCreditCardCreateOrderPaypal = gson.fromJson(response.getBody(), CreditCardCreateOrder.class);
            // Any exception in this block, such as missing order details or params, is reported
            // and shown to the user, and no web view opens. The dialog is already dismissed by then.
            tageCreateOrderSuccessEvent(response, mCreditCardCreateOrderPaypal.getOrderDetails().getLtvTotal());
            // The staging test flag picks the PayPal sandbox checkout host. Otherwise the live
            // host is used. Both URLs carry the token from the create params and ask the page to
            // commit the payment.
            if (new SharedPreferencesManager(Synera.getAppContext()).getStagingApkTest()) {
                url = "https://www.sandbox.paypal.com/cgi-bin/webscr?cmd=_express-checkout&token=" + mCreditCardCreateOrderPaypal.getPaypalMobileCcCreateParams().getToken() + "&useraction=commit";
            } else {
                url = "https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout&token=" + mCreditCardCreateOrderPaypal.getPaypalMobileCcCreateParams().getToken() + "&useraction=commit";
            }
            Logger.d(TAG, url);
            // The response is stored before the web view opens, so it is already saved when the
            // payment result comes back.
            mAppSharedPrefs.setCreateOrderResponse(response.getBody().toString());
            mAppSharedPrefs.setCreateOrderResponseCode(response.getResponseCode());
            openWebView(url);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Order Create Paypal CC response issue " + response.getBody() + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Order Create Paypal CC response issue " + response.getBody() + "\n" + e.toString()));
            Utils.showSnackbar("Failed to create Paypal Order", getActivity());
        }
    }

    /**
     * Dismisses the dialog again in case it is still showing, then starts the web view activity
     * with the checkout URL under the "url" extra.
     */
    private void openWebView(String url) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        Intent intent = new Intent(getActivity(), PaypalCreditcardWebview.class);
        intent.putExtras(bundle);
        // This is started on the activity, not the fragment, so the result for request code
        // PaymentActivity.PAYPAL_REQUEST_CODE goes to the activity's onActivityResult and not to
        // this fragment.
        getActivity().startActivityForResult(intent, PaymentActivity.PAYPAL_REQUEST_CODE);
    }
    /**
     * Sends two groups of events. The first map is tagged under three EventManager tags, and the
     * second map goes to NewEventManager as "Create Order" with state Success. Amounts come from
     * the static PaymentRelatedInfo fields, and the order amount comes from the passed lifetime
     * total.
     */
    private void tageCreateOrderSuccessEvent(Response response, Double ltvTotal) {
        HashMap<String, String> eventItems = new HashMap<>();
        eventItems.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        eventItems.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        eventItems.put("Order INR Total", String.valueOf(ltvTotal));
        eventItems.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        eventItems.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        eventItems.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
        eventItems.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT));
        eventItems.put("Response", response.getBody());
        eventItems.put("Response Code", "" + response.getResponseCode());
        eventItems.put("Pay Type", PaymentActivity.PAY_TYPE);
        // This relies on mEndTime already being set by the success callback before this method is
        // called.
        eventItems.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));

        EventManager.tagEvent(EventManager.getCreateOrderSuccessEventTag(), eventItems);
        EventManager.tagEvent(EventManager.getChildCreateOrderSuccesEventTag(), eventItems);
        EventManager.tagEvent("Create Order Success", eventItems);
        HashMap<String, String> map = new HashMap<>();
        map.put("Event State", "Success");
        map.put("Pay Type", PaymentActivity.PAY_TYPE);
        try {
            Gson gson = new Gson();
            // The body is parsed a second time as an OrderPlaceResponse only to read the order
            // number. Any failure is swallowed, and the map then has no "Order Number" key.
            map.put("Order Number", gson.fromJson(response.getBody(), OrderPlaceResponse.class).getNumber());
        } catch (Exception e) {

        }
        map.put("Email Id", NewEventManager.getEmailId());
        // The login source is checked in a fixed order, Facebook, then Google, then email, so the
        // first flag that is set wins.
        if (mAppSharedPrefs.getFbLoggedIn()) {
            map.put("Login Info", "Facebook");
        } else if (mAppSharedPrefs.getGoogleLoggedIn()) {
            map.put("Login Info", "Google");
        } else if (mAppSharedPrefs.getEmailLoggedIn()) {
            map.put("Login Info", "Email");
        } else {
            map.put("Login Info", "Could not Identify");
        }
        // A user name that is null, empty or only whitespace falls back to the stored email.
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            map.put("User Name", mAppSharedPrefs.getUserName());

        } else {
            map.put("User Name", mAppSharedPrefs.getUserEmail());
        }
        map.put("Order Amount", String.valueOf(ltvTotal));
        map.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        map.put("Response", response.getBody());
        map.put("Response Code", String.valueOf(response.getResponseCode()));
        map.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        // Builds a space-separated list of the offers in use, skipping any amount that
        // StringUtils.isStringZero treats as zero. For example, with symbol "$", refund money
        // "50", the other two zero and coupon "SAVE10", the result is "mir:$50 cpn:SAVE10".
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
        if (mCreditCardCreateOrderPaypal!=null && mCreditCardCreateOrderPaypal.getOrderDetails().getCouponCode() != null) {
            offers = offers + "cpn:" + mCreditCardCreateOrderPaypal.getOrderDetails().getCouponCode();
        }
        offers = offers.trim();
        // When no offer applies, the trimmed text is empty and is reported as "NA".
        if (offers.equals("")) {
            offers = "NA";
        }
        map.put("Offers", offers);
        NewEventManager.tagNewEvent("Create Order", map);
    }

    @Override
    public void createPaypalCC_OrderFailed(Response response) {
        if (!isAdded()) return;
        // The end time is set before the dialog is dismissed and before any event is tagged, so
        // the failure events report elapsed time.
        mEndTime = System.currentTimeMillis();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();

        }
        if (response.getResponseCode() == 0) {
            Utils.showSnackbar("No Internet Connection.", getActivity());
        } else if (response.getResponseCode() == 422) {
            if (isAdded()) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    // The toast text comes from the string "errors" field of the body. If that
                    // field is missing or the body is not JSON, the error is only reported, and
                    // the user stays on this screen.
                    Toast.makeText(getActivity(), jsonObject.getString("errors"), Toast.LENGTH_LONG).show();
                    Utils.startTabbedHomeActivityWithTarget(getActivity(), "Cart");
                    tagCreateOrderFailedEvent(response);
                    // The activity is finished after the home activity starts, so going back does
                    // not return to this payment screen.
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " Paypal CC Order failed " + response.getBody() + "\n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " Paypal CC Order failed " + response.getBody() + "\n" + e.toString()));
                }
            }
        } else {
            tagCreateOrderFailedEvent(response);
            Crashlytics.logException(new Throwable(TAG + " Order Failed Paypal CC " + response.getBody() + "\n"));
            FirebaseCrash.report(new Exception(TAG + " Order Failed Paypal CC " + response.getBody() + "\n"));
            Utils.showSnackbar("Failed to create Paypal Order", getActivity());
            HashMap<String, Object> failedParams = new HashMap<String, Object>();
            failedParams.put("Response Code", response.getResponseCode());
            failedParams.put("Response Body", response.getBody());
        }
    }

    /**
     * Mirrors the success event with state Failure, with three differences. "Order Amount" is the
     * currency-prefixed ORDER_TOTAL instead of a lifetime total, no coupon is added to the offers,
     * and any exception while building the events is reported to crash logging instead of being
     * thrown.
     */
    private void tagCreateOrderFailedEvent(Response response) {
        try {
            HashMap<String, String> eventItems = new HashMap<>();
            eventItems.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            eventItems.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            eventItems.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
            eventItems.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
            eventItems.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
            eventItems.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
            eventItems.put("Response Code", "" + response.getResponseCode());
            eventItems.put("Response", response.getBody());
            eventItems.put("Pay Type", PaymentActivity.PAY_TYPE);
            eventItems.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));

            EventManager.tagEvent(EventManager.getCreateOrderFailedEventTag(), eventItems);
            EventManager.tagEvent(EventManager.getChildCreateOrderFailesEventTag(), eventItems);
            EventManager.tagEvent("Create Order Failed", eventItems);
            HashMap<String, String> map = new HashMap<>();
            map.put("Event State", "Failure");
            map.put("Pay Type", PaymentActivity.PAY_TYPE);
            map.put("Email Id", NewEventManager.getEmailId());
            if (mAppSharedPrefs.getFbLoggedIn()) {
                map.put("Login Info", "Facebook");
            } else if (mAppSharedPrefs.getGoogleLoggedIn()) {
                map.put("Login Info", "Google");
            } else if (mAppSharedPrefs.getEmailLoggedIn()) {
                map.put("Login Info", "Email");
            } else {
                map.put("Login Info", "Could not Identify");
            }
            if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
                map.put("User Name", mAppSharedPrefs.getUserName());

            } else {
                map.put("User Name", mAppSharedPrefs.getUserEmail());
            }
            map.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            map.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
            map.put("Response", response.getBody());
            map.put("Response Code", String.valueOf(response.getResponseCode()));
            map.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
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
            // The same offer rules apply as in the success event, for example only a nonzero
            // referral discount of "20" with symbol "$" gives "ref:$20", and no offers at all give
            // "NA".
            offers = offers.trim();
            if (offers.equals("")) {
                offers = "NA";
            }
            map.put("Offers", offers);
            NewEventManager.tagNewEvent("Create Order", map);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("tag create order fail event" + e.getMessage()));
            FirebaseCrash.report(new Exception("tag create order fail event" + e.getMessage()));

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
