/*
 * Runs the Paytm step of checkout. It reads the payment options and the amount from its arguments.
 * When the user taps the Paytm button, it posts an order through PaytmCreateOrderAsync and passes
 * the returned SDK parameters to the Paytm payment service. The async task answers through
 * onCreatePaytmOrderSuccess or onCreatePaytmOrderFailure. Success parses the body into
 * mCreateOrderPaytm and starts the transaction. The transaction's callback either verifies the
 * payment and opens the thank-you screen or records a cancellation. mStartTime, mEndTime,
 * mCreateOrderPaytm and mCreateOrderResponse are shared across these stages and the analytics
 * helpers, so later stages depend on createPaytmOrder having run first.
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
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.PaytmAsyncTasks.PaytmCreateOrderAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.models.PaymentOptionsDetail.AvailablePaymentOptions;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.models.Paytm.CreateOrderPaytm;
import com.synera.android.models.Paytm.PaytmSdkCreateParams;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.ThankYouActivity;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the loader callback of PaytmCreateOrderAsync, so the task reports its create-order
 * result back to this instance.
 */
public class PaytmFragment extends Fragment implements PaytmCreateOrderAsync.PaytmCreateOrderLoader {

    private static final String TAG = PaytmFragment.class.getSimpleName();
    /**
     * Raw options JSON and the amount text, both read from the fragment arguments in initViews.
     */
    private String mAvailableOptionsString, mTotalPaymentString;
    /**
     * Parsed form of mAvailableOptionsString. It supplies the Paytm pay type and info text, plus
     * the total and currency symbol passed to the thank-you screen.
     */
    private AvailablePaymentOptions mAvailablePaymentOptions;
    /**
     * Parsed create-order body. It stays null until a success response has been parsed, which is
     * why the analytics helpers check it before reading order details.
     */
    private CreateOrderPaytm mCreateOrderPaytm;
    /**
     * Kept so verifyPaytmPayment can pass the create-order code and body on to the thank-you
     * screen.
     */
    private Response mCreateOrderResponse;
    /**
     * Wall-clock milliseconds around the create-order request, and their difference is logged as
     * time taken. For example, a start of 1000 and an end of 1850 log 850.
     */
    private long mStartTime, mEndTime;

    /**
     * Bound in initViews; a completed ripple on mPaytmRippleView triggers order creation.
     */
    TextView mPaymentInfoTextView;
    RippleView mPaytmRippleView;

    private TextView mTotalPaymentTextView;

    /**
     * Created in initViews. The callbacks and event helpers read login flags, the user name and
     * the saved create-order code through it, so they rely on initViews having run.
     */
    SharedPreferencesManager mSharedPreferencesManager;
    /**
     * Replaced on every createPaytmOrder call, and the dialog's dismiss listener cancels whichever
     * task this field holds at that moment.
     */
    PaytmCreateOrderAsync mPaytmCreateOrderAsync;

    /**
     * Progress dialog shown while the order is being created; either result callback dismisses it
     * if it is still showing.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_paytm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wiring is done here, after the view exists, so the findViewById calls in initViews can
        // find the layout's children.
        initViews(view);
    }

    /**
     * Binds the views, installs the Paytm button handler and fills the info and amount texts from
     * the arguments. The arguments must hold AVAILABLE_PAY_OPTIONS JSON with a Paytm entry, since
     * the getter chains below dereference each level without checks.
     */
    private void initViews(View view) {
        mPaymentInfoTextView = (TextView) view.findViewById(R.id.paymentInfoTextView);
        mPaytmRippleView = (RippleView) view.findViewById(R.id.paytmRippleView);
        // The order is created only once the ripple completes. The pay type sent to the server is
        // the value of the Paytm option from the parsed options.
        mPaytmRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                createPaytmOrder(mAvailablePaymentOptions.getDetails().getPaymentOptions().getPaytm().getValue());
            }
        });
        // Shared with the callbacks and event helpers, which read login state and the stored
        // create-order results through it.
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        mAvailableOptionsString = getArguments().getString("AVAILABLE_PAY_OPTIONS");
        // The amount is stored under the key "You Pay" and displayed as given, with no formatting.
        mTotalPaymentString = getArguments().getString("You Pay");
        Gson gson = new Gson();
        // Parsing happens once here, and every later use reads this object rather than the raw
        // string.
        mAvailablePaymentOptions = gson.fromJson(mAvailableOptionsString, AvailablePaymentOptions.class);
        String info = mAvailablePaymentOptions.getDetails().getPaymentOptions().getPaytm().getInfo();
        mPaymentInfoTextView.setText(info);
        mTotalPaymentTextView = (TextView) view.findViewById(R.id.total_payment);
        mTotalPaymentTextView.setText(mTotalPaymentString);
    }

    /**
     * Builds and sends the POST that creates the order. It shows a cancellable progress dialog,
     * resolves the address ids, gathers auth headers from the saved login response and posts a
     * JSON body with the addresses and pay type. The result arrives later in
     * onCreatePaytmOrderSuccess or onCreatePaytmOrderFailure.
     */
    @Override
    public void createPaytmOrder(String payType) {
        // A new task per call gives the dismiss listener this attempt's own instance to cancel.
        mPaytmCreateOrderAsync = new PaytmCreateOrderAsync(this);
        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.creating_paytm), true);
        // Cancellable so the user can back out, and the dismiss listener then cancels the request.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on any dismissal, including the one made by the result callbacks.
                if (mPaytmCreateOrderAsync != null) {
                    mPaytmCreateOrderAsync.cancel(true);
                }
            }
        });
        // Address ids come from AddressUtil, so they reflect whatever addresses were chosen
        // earlier in checkout.
        int shipping_id = AddressUtil.getShipping_id();
        int billing_id = AddressUtil.getBilling_id();
        // A shipping id of -1 falls back to the billing id. For example, shipping -1 and billing
        // 42 sends 42 for both.
        if (shipping_id == -1) {
            shipping_id = billing_id;
        }

        Logger.v("", "Shipping Id: " + shipping_id);
        Logger.v("", "Billing Id: " + billing_id);

        // The duration reported in the create-order events is mEndTime minus this. mEndTime is set
        // when the success or failure callback runs.
        mStartTime = System.currentTimeMillis();

        // Orders endpoint; the body wraps its fields in an order object.
        String url = "https://api.store.example/api/v1/user/orders";

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        HashMap<String, String> headerMap = new HashMap<String, String>();
        // The stored login response has an mHeaders object that maps each header name to an array,
        // and the first element of each array is sent. If that JSON is missing or malformed, the
        // exception is reported and the request still goes out with whichever headers were added
        // before it.
        try {
            headerMap.put("Token", getString(R.string.token));
            headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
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
            // Each failure is reported to both Crashlytics and Firebase crash reporting, prefixed
            // with TAG.
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
        // Address ids are sent as strings, for example
        // {"order":{"shipping_address":"42","billing_address":"42","pay_type":…}}.
        try {
            JSONObject body = new JSONObject();
            JSONObject order = new JSONObject();
            order.put("shipping_address", String.valueOf(shipping_id));
            order.put("billing_address", String.valueOf(billing_id));
            order.put("pay_type", payType);
            body.put("order", order);
            Logger.v("ORDERS", "ORDERS: " + body.toString());
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST)
                    .setHeaders(headerMap)
                    .setBodyJson(body)
                    .build();
            // Asynchronous: this returns at once, and the dialog stays up until a callback
            // dismisses it.
            mPaytmCreateOrderAsync.executeTask(request);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Handles a create-order success. It stores the body and code in preferences, keeps the
     * response for the thank-you screen, parses it and starts the Paytm transaction. Nothing runs
     * once the fragment is detached. Any exception from parsing, event tagging or starting the
     * transaction is reported and passes the response to onCreatePaytmOrderFailure. For a code
     * other than 0 or 422, that shows the generic failure snackbar.
     */
    @Override
    public void onCreatePaytmOrderSuccess(Response response) {
        if (isAdded()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                // Taken before parsing and tagging, so the logged duration leaves out that work.
                mEndTime = System.currentTimeMillis();

                // Saved so tagPaytmPaymentCancelEvent can report the create-order code later.
                mSharedPreferencesManager.setCreateOrderResponse(response.getBody());
                mSharedPreferencesManager.setCreateOrderResponseCode(response.getResponseCode());
                mCreateOrderResponse = response;
                Gson gson = new Gson();
                mCreateOrderPaytm = gson.fromJson(response.getBody(), CreateOrderPaytm.class);

                Logger.d(TAG, response.getBody());
                // Tagged before the transaction starts. Missing order details make
                // getOrderDetails().getLtvTotal() throw, which sends the flow to the failure path.
                tagCreateOrderSuccessEvent(response, mCreateOrderPaytm.getOrderDetails().getLtvTotal());

                startPaytmTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + "Issue in Paytm Transaction " + response.getBody() + " Exception: " + e.toString()));
                FirebaseCrash.report(new Exception(TAG + "Issue in Paytm Transaction " + response.getBody() + " Exception: " + e.toString()));
                onCreatePaytmOrderFailure(response);
            }
        }
    }

    /**
     * Reports a create-order failure by response code. Code 0 shows a no-connection snackbar. Code
     * 422 shows the server's errors text and returns to the cart tab. Any other code tags a
     * failure event, reports it and shows a generic snackbar. It also handles parse errors passed
     * on from onCreatePaytmOrderSuccess.
     */
    @Override
    public void onCreatePaytmOrderFailure(Response response) {
        // Set before the isAdded check. When reached from onCreatePaytmOrderSuccess, it overwrites
        // the end time set there, so the failure event measures up to this moment.
        mEndTime = System.currentTimeMillis();
        if (isAdded()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // A code of 0 is treated as no connection, and no event is tagged on this path.
            if (response.getResponseCode() == 0) {
                Utils.showSnackBar("No Internet Connection.", getActivity(), -1);
            } else if (response.getResponseCode() == 422) {
                // For a body such as {"errors":"…"}, the errors text is toasted before the cart
                // tab opens and this activity finishes. If the body is not JSON or has no errors
                // field, the exception is reported and the user stays here with no toast and no
                // event.
                if (isAdded()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        Toast.makeText(getActivity(), jsonObject.getString("errors"), Toast.LENGTH_LONG).show();
                        Utils.startTabbedHomeActivityWithTarget(getActivity(), "Cart");
                        tagCreateOrderFailedEvent(response);
                        // Finishing after the home activity starts leaves the cart as the visible
                        // screen.
                        getActivity().finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " Order Create Failed " + response.getBody() + "\n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + " Order Create Failed " + response.getBody() + "\n" + e.toString()));
                    }
                }
            } else {
                // Any code other than 0 or 422 lands here, including successful codes passed on
                // from a parse error.
                tagCreateOrderFailedEvent(response);
                Crashlytics.logException(new Throwable(TAG + " Order Create Failed" + response.getBody() + "\n"));
                FirebaseCrash.report(new Exception(TAG + " Order Create Failed" + response.getBody() + "\n"));
                Utils.showSnackbar("Failed to create Paytm Order", getActivity());
            }
        }
    }

    /**
     * Sends the failure as three EventManager events that share one map, then as one Create Order
     * event with Event State Failure through NewEventManager. Amounts come from the
     * PaymentRelatedInfo statics, each prefixed with the currency symbol. The whole body is
     * wrapped in a try, so an error is reported instead of escaping into the failure path, and any
     * events not yet sent are lost.
     */
    private void tagCreateOrderFailedEvent(Response response) {
        try {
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
            // The same map goes to three tags: two obtained from EventManager getters and one
            // fixed name.
            EventManager.tagEvent(EventManager.getCreateOrderFailedEventTag(), map);
            EventManager.tagEvent(EventManager.getChildCreateOrderFailesEventTag(), map);
            EventManager.tagEvent("Create Order Failed", map);

            // The second map is built for NewEventManager with its own key names, such as Order
            // Amount in place of Order Currency Total.
            HashMap<String, String> newMap = new HashMap<>();
            newMap.put("Event State", "Failure");
            newMap.put("Pay Type", PaymentActivity.PAY_TYPE);
            newMap.put("Email Id", NewEventManager.getEmailId());
            // The login source is chosen in the order Facebook, Google, Email, so the first flag
            // that is set wins.
            if (mSharedPreferencesManager.getFbLoggedIn())
                newMap.put("Login Info", "Facebook");
            else if (mSharedPreferencesManager.getGoogleLoggedIn())
                newMap.put("Login Info", "Google");
            else if (mSharedPreferencesManager.getEmailLoggedIn())
                newMap.put("Login Info", "Email");
            else
                newMap.put("Login Info", "Could not Identify");

            // Falls back to the user's email when the user name is null or only whitespace.
            if (mSharedPreferencesManager.getUserName() != null && !mSharedPreferencesManager.getUserName().trim().equalsIgnoreCase(""))
                newMap.put("User Name", mSharedPreferencesManager.getUserName());
            else
                newMap.put("User Name", mSharedPreferencesManager.getUserEmail());
            newMap.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            newMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
            newMap.put("Response", response.getBody());
            newMap.put("Response Code", String.valueOf(response.getResponseCode()));
            newMap.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));

            // Offers lists each non-zero discount as tag:amount separated by spaces, followed by
            // any coupon code. For example, a refund of 50 and coupon SAVE10 with symbol ₹ give
            // "mir:₹50 cpn:SAVE10". What counts as zero is decided by StringUtils.isStringZero.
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
            // mCreateOrderPaytm is null when no create-order body was parsed, for example after a
            // network failure, so the coupon is then left out.
            if ((mCreateOrderPaytm != null) && (mCreateOrderPaytm.getOrderDetails().getCouponCode() != null)) {
                offers = offers + "cpn:" + mCreateOrderPaytm.getOrderDetails().getCouponCode();
            }
            // Trimming drops the trailing space left when no coupon follows, and an empty result
            // becomes NA.
            offers = offers.trim();
            if (offers.equals("")) {
                offers = "NA";
            }
            newMap.put("Offers", offers);

            // Sent last, so an exception while building the earlier fields stops this event as
            // well.
            NewEventManager.tagNewEvent("Create Order", newMap);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("tag create order fail event" + e.getMessage()));
            FirebaseCrash.report(new Exception("tag create order fail event" + e.getMessage()));
        }
    }

    /**
     * Turns the server's SDK parameters into a PaytmOrder and a PaytmMerchant, then starts the
     * Paytm payment UI from the host activity. It requires mCreateOrderPaytm to be parsed first.
     * The callback sends success to verifyPaytmPayment, and sends every failure or cancel except a
     * web-page load error to tagPaytmPaymentCancelEvent.
     */
    private void startPaytmTransaction() {

        PaytmPGService paytmPGService;
        // The staging-test preference selects the staging service; otherwise the production
        // service is used.
        if (mSharedPreferencesManager.getStagingApkTest()) paytmPGService = PaytmPGService.getStagingService();
        else paytmPGService = PaytmPGService.getProductionService();
        // Every value put below comes from the server's create-order response rather than from
        // local state.
        Map<String, String> paramMap = new HashMap<String, String>();


        //these are mandatory parameters for paytm payment

        PaytmSdkCreateParams params = mCreateOrderPaytm.getPaytmSdkCreateParams();

        paramMap.put("ORDER_ID", params.getORDERID());
        paramMap.put("MID", params.getMID());
        paramMap.put("CUST_ID", params.getCUSTID());
        paramMap.put("CHANNEL_ID", params.getCHANNELID());
        paramMap.put("INDUSTRY_TYPE_ID", params.getINDUSTRYTYPEID());
        paramMap.put("WEBSITE", params.getWEBSITE());
        // The amount is converted with String.valueOf, so a numeric amount is sent as its decimal
        // text.
        paramMap.put("TXN_AMOUNT", String.valueOf(params.getTXNAMOUNT()));
        paramMap.put("THEME", params.getTHEME());
        paramMap.put("EMAIL", params.getEMAIL());
        paramMap.put("MOBILE_NO", params.getMOBILENO());
        paramMap.put("CALLBACK_URL", params.getCALLBACKURL());

        // The order wraps the whole parameter map, so any key added to paramMap reaches the SDK.
        PaytmOrder paytmOrder = new PaytmOrder(paramMap);

        // Both the checksum-generation URL and the callback URL come from the server response.
        PaytmMerchant paytmMerchant = new PaytmMerchant(
                params.getCHECKSUMGENERATEURL(),
                params.getCALLBACKURL());

        // The service must be initialized with this order and merchant before the transaction
        // starts.
        paytmPGService.initialize(paytmOrder, paytmMerchant, null);

        // The SDK callbacks can arrive after the fragment has detached. That is why the UI calls
        // below check isAdded, while event tagging runs regardless.
        paytmPGService.startPaymentTransaction(getActivity(), true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void onTransactionSuccess(Bundle inResponse) {
                Logger.d("LOG", "Payment Transaction is successful " + inResponse);
                // SDK success is not treated as payment success; verifyPaytmPayment checks the
                // returned fields first.
                verifyPaytmPayment(inResponse);
            }

            @Override
            public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
                Logger.d("LOG", "Payment Transaction Failed " + inResponse);
                Logger.d("LOG", "Error Message " + inErrorMessage);
                // The snackbar needs an attached activity, but the cancel event is tagged either
                // way.
                if(isAdded()) {
                    Utils.showSnackbar(inErrorMessage, getActivity());
                }
                tagPaytmPaymentCancelEvent(inErrorMessage, inResponse);
            }

            @Override
            public void networkNotAvailable() {
                Logger.d(TAG, "Network not available");
                // No message is shown here; only the event records the missing network.
                tagPaytmPaymentCancelEvent("Network not available", null);
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                if(isAdded()) {
                    Utils.showSnackbar(inErrorMessage, getActivity());
                }
                tagPaytmPaymentCancelEvent(inErrorMessage, null);
            }

            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                if(isAdded()) {
                    Utils.showSnackbar(inErrorMessage, getActivity());
                }
                tagPaytmPaymentCancelEvent(inErrorMessage, null);
            }

            // A web-page load error only shows a message, and no cancel event is tagged.
            @Override
            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                Logger.d("WebPageFailed", "Error Loading WebPage " + inErrorMessage + " " + iniErrorCode + " " + inFailingUrl);
                if(isAdded()) {
                    Utils.showSnackbar(inErrorMessage, getActivity());
                }
            }

            @Override
            public void onBackPressedCancelTransaction() {
                // Leaving the payment screen with back is recorded as a user cancellation.
                tagPaytmPaymentCancelEvent("The User Cancelled", null);
            }
        });
    }

    /**
     * Treats the payment as complete only when the bundle has IS_CHECKSUM_VALID equal to Y and
     * RESPCODE equal to "01", both compared ignoring case. Any other bundle is ignored with no
     * message and no event. On a match it opens the thank-you screen, finishes the activity, then
     * tags the success event with every bundle entry copied into JSON.
     */
    private void verifyPaytmPayment(Bundle inResponse) {
        // For example, IS_CHECKSUM_VALID "y" with RESPCODE "01" passes, while RESPCODE "1" does
        // not.
        if (inResponse.containsKey("IS_CHECKSUM_VALID") && inResponse.getString("IS_CHECKSUM_VALID").equalsIgnoreCase("Y")
                && inResponse.containsKey("RESPCODE") && inResponse.getString("RESPCODE").equalsIgnoreCase("01")) {
            Logger.d(TAG, "Payment Successful in my method");
            if (isAdded()) {
                Intent thankYou = new Intent(getActivity(), ThankYouActivity.class);
                thankYou.putExtra("PAYMENT_OPTION", PaymentActivity.PAYMENT_OPTION + " Success");
                thankYou.putExtra("Payment Method", "Paytm");
                thankYou.putExtra("Event State", "Success");
                // mCreateOrderResponse is null if no create-order success was recorded. The
                // response extras are then skipped, the error is reported, and the thank-you
                // screen still opens.
                try {
                    thankYou.putExtra("Response Code", String.valueOf(mCreateOrderResponse.getResponseCode()));
                    thankYou.putExtra("Response Body", mCreateOrderResponse.getBody());
                    thankYou.putExtra("response", mCreateOrderResponse.getBody());
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                }
                // The amount and symbol come from the payment options in the arguments, not from
                // the Paytm response.
                thankYou.putExtra("AMOUNT", mAvailablePaymentOptions.getDetails().getTotal().toString());
                thankYou.putExtra("HEX_SYMBOL", mAvailablePaymentOptions.getDetails().getHexSymbol());
                startActivity(thankYou);
                // The thank-you activity is started before this one finishes.
                getActivity().finish();
            }
            // Runs even when the fragment is detached, so the success event is still sent.
            JSONObject responseJSON = new JSONObject();
            try {
                // Copies each bundle entry into the JSON. An entry that fails stops the copy, and
                // the event carries only the entries copied so far.
                Set<String> keys = inResponse.keySet();
                for (String key : keys) {
                    responseJSON.put(key, inResponse.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Error Reading response from Paytm\n" + inResponse + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Error Reading response from Paytm\n" + inResponse + "\n" + e.toString()));
            }
            tagPaytmPaymentSuccessEvent(responseJSON);
        }
    }

    /**
     * Sends one Paytm Payment Success event with totals, billing and shipping address fields,
     * coupon details and the SDK response. Nothing is sent when mCreateOrderPaytm is null. Each
     * address group and the totals group sit in separate try blocks, so a missing address sets
     * only its four fields to exception and the other groups are still sent.
     */
    private void tagPaytmPaymentSuccessEvent(JSONObject responseJSON) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        map.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        map.put("Payment Method", PaymentActivity.PAY_TYPE);
        map.put("Wallet Discount", String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT));

        if (mCreateOrderPaytm != null) {
            try {
                map.put("Billing City", mCreateOrderPaytm.getOrderDetails().getBillingAddress().getCity());
                map.put("Billing Country", mCreateOrderPaytm.getOrderDetails().getBillingAddress().getCountry());
                map.put("Billing Pincode", mCreateOrderPaytm.getOrderDetails().getBillingAddress().getPincode());
                map.put("Billing State", mCreateOrderPaytm.getOrderDetails().getBillingAddress().getState());
            } catch (Exception e) {
                map.put("Billing City", "exception");
                map.put("Billing Country", "exception");
                map.put("Billing Pincode", "exception");
                map.put("Billing State", "exception");
                CrashReportManager.logException(0, TAG, "Billing Address Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Billing Address Exception\n" + new Gson().toJson(mCreateOrderPaytm) + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Billing Address Exception\n" + new Gson().toJson(mCreateOrderPaytm) + "\n" + e.toString()));
            }
            try {
                map.put("Shipping City", mCreateOrderPaytm.getOrderDetails().getShippingAdderess().getCity());
                map.put("Shipping Country", mCreateOrderPaytm.getOrderDetails().getShippingAdderess().getCountry());
                map.put("Shipping Pincode", mCreateOrderPaytm.getOrderDetails().getShippingAdderess().getPincode());
                map.put("Shipping State", mCreateOrderPaytm.getOrderDetails().getShippingAdderess().getState());
            } catch (Exception e) {
                map.put("Shipping City", "exception");
                map.put("Shipping Country", "exception");
                map.put("Shipping Pincode", "exception");
                map.put("Shipping State", "exception");
                CrashReportManager.logException(0, TAG, "Shipping Address Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Shipping Address Exception\n" + new Gson().toJson(mCreateOrderPaytm) + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Shipping Address Exception\n" + new Gson().toJson(mCreateOrderPaytm) + "\n" + e.toString()));
            }
            // If this block fails, the order total and coupon keys are omitted rather than given a
            // marker value.
            try {
                map.put("Order Total", mCreateOrderPaytm.getOrderDetails().getTotal().toString());
                map.put("Coupon Used", mCreateOrderPaytm.getOrderDetails().getCouponUsed() ? "Yes" : "No");
                map.put("Coupon Code", (mCreateOrderPaytm.getOrderDetails().getCouponCode() != null) ? mCreateOrderPaytm.getOrderDetails().getCouponCode() : "null");
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Order Total/Coupon Used/Coupon Code Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Order Total/Coupon Used/Coupon Code Exception\n" + new Gson().toJson(mCreateOrderPaytm) + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Order Total/Coupon Used/Coupon Code Exception\n" + new Gson().toJson(mCreateOrderPaytm) + "\n" + e.toString()));
            }
            // The only caller passes a newly created JSONObject, so Response is included on that
            // path.
            if (responseJSON != null) {
                map.put("Response", responseJSON.toString());
            }
            EventManager.tagEvent("Paytm Payment Success", map);
        }
    }

    /**
     * The success counterpart of tagCreateOrderFailedEvent: three EventManager events on one map,
     * then a Create Order event with Event State Success. It has no outer try, so an exception
     * here propagates to the catch in onCreatePaytmOrderSuccess and the transaction never starts.
     * ltvTotal is the parsed order total and is sent as both Order INR Total and Order Amount.
     */
    private void tagCreateOrderSuccessEvent(Response response, Double ltvTotal) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        // String.valueOf turns a null ltvTotal into the text "null" rather than throwing.
        map.put("Order INR Total", String.valueOf(ltvTotal));
        map.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        map.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        map.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
        map.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT));
        map.put("Response", response.getBody());
        map.put("Response Code", "" + response.getResponseCode());
        map.put("Pay Type", PaymentActivity.PAY_TYPE);
        map.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent(EventManager.getCreateOrderSuccessEventTag(), map);
        EventManager.tagEvent(EventManager.getChildCreateOrderSuccesEventTag(), map);
        EventManager.tagEvent("Create Order Success", map);

        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Event State", "Success");
        newMap.put("Pay Type", PaymentActivity.PAY_TYPE);
        try {
            Gson gson = new Gson();
            // The body is parsed a second time as OrderPlaceResponse only to read the order
            // number.
            newMap.put("Order Number", gson.fromJson(response.getBody(), OrderPlaceResponse.class).getNumber());
        } catch (Exception e) {
            // the order number is optional for this event
        }
        // Login info and user name are chosen by the same rules as in the failure event.
        newMap.put("Email Id", NewEventManager.getEmailId());
        if (mSharedPreferencesManager.getFbLoggedIn())
            newMap.put("Login Info", "Facebook");
        else if (mSharedPreferencesManager.getGoogleLoggedIn())
            newMap.put("Login Info", "Google");
        else if (mSharedPreferencesManager.getEmailLoggedIn())
            newMap.put("Login Info", "Email");
        else
            newMap.put("Login Info", "Could not Identify");

        if (mSharedPreferencesManager.getUserName() != null && !mSharedPreferencesManager.getUserName().trim().equalsIgnoreCase(""))
            newMap.put("User Name", mSharedPreferencesManager.getUserName());
        else
            newMap.put("User Name", mSharedPreferencesManager.getUserEmail());
        newMap.put("Order Amount", String.valueOf(ltvTotal));
        newMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        newMap.put("Response", response.getBody());
        newMap.put("Response Code", String.valueOf(response.getResponseCode()));
        newMap.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        // Offers are built as in tagCreateOrderFailedEvent, and the caller has already set
        // mCreateOrderPaytm.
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
        if ((mCreateOrderPaytm != null) && (mCreateOrderPaytm.getOrderDetails().getCouponCode() != null)) {
            offers = offers + "cpn:" + mCreateOrderPaytm.getOrderDetails().getCouponCode();
        }
        offers = offers.trim();
        if (offers.equals("")) {
            offers = "NA";
        }
        newMap.put("Offers", offers);

        NewEventManager.tagNewEvent("Create Order", newMap);
    }

    /**
     * Records a payment that did not complete. It sends a Paytm Payment User Cancelled event with
     * the message, any bundle fields and full address details, and a Payment event with Event
     * State Cancelled. response holds the SDK's message or a fixed text from the callback. The
     * null checks on mCreateOrderPaytm let it run without a parsed order.
     */
    private void tagPaytmPaymentCancelEvent(String response, Bundle responseBundle) {
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Event State", "Cancelled");
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        newMap.put("Email Id", NewEventManager.getEmailId());
        if (mSharedPreferencesManager.getFbLoggedIn())
            newMap.put("Login Info", "Facebook");
        else if (mSharedPreferencesManager.getGoogleLoggedIn())
            newMap.put("Login Info", "Google");
        else if (mSharedPreferencesManager.getEmailLoggedIn())
            newMap.put("Login Info", "Email");
        else
            newMap.put("Login Info", "Could not Identify");
        if (mSharedPreferencesManager.getUserName() != null && !mSharedPreferencesManager.getUserName().trim().equalsIgnoreCase(""))
            newMap.put("User Name", mSharedPreferencesManager.getUserName());
        else
            newMap.put("User Name", mSharedPreferencesManager.getUserEmail());
        map.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        newMap.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        // Order Amount is included only when an order was parsed.
        if(mCreateOrderPaytm != null){
            newMap.put("Order Amount", String.valueOf(mCreateOrderPaytm.getOrderDetails().getLtvTotal()));
        }
        map.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        newMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        map.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        map.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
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
        if ((mCreateOrderPaytm != null) && (mCreateOrderPaytm.getOrderDetails().getCouponCode() != null)) {
            offers = offers + "cpn:" + mCreateOrderPaytm.getOrderDetails().getCouponCode();
        }
        offers = offers.trim();
        if (offers.equals("")) {
            offers = "NA";
        }
        newMap.put("Offers", offers);
        map.put("Response", response);
        newMap.put("Response", response);
        // This is the create-order code saved in onCreatePaytmOrderSuccess, not a payment result
        // code.
        newMap.put("Response Code", String.valueOf(mSharedPreferencesManager.getCreateOrderResponseCode()));
        map.put("Payment Method", PaymentActivity.PAY_TYPE);
        newMap.put("Payment Method", PaymentActivity.PAY_TYPE);
        // Bundle entries are copied under their own keys and can overwrite keys set above; for
        // example, a bundle key Response replaces the message. Values that are not strings come
        // through as null from Bundle.getString.
        if(responseBundle != null) {
            Set<String> keys = responseBundle.keySet();
            for (String key : keys) {
                map.put(key, responseBundle.getString(key));
            }
        }
        // Address details are read from AddressUtil, not from the order response. A missing
        // address marks its fields as exception and the event is still sent.
        try {
            map.put("Billing ID", String.valueOf(AddressUtil.getBilling_id()));
            map.put("Billing Address", new Gson().toJson(AddressUtil.getBillingAddress()));
            map.put("Billing Address Phone", AddressUtil.getBillingAddress().getPhone().toString());
            newMap.put("Billing Country", AddressUtil.getBillingAddress().getCountry());
        } catch (Exception e) {
            map.put("Billing ID", "exception");
            map.put("Billing Address", "exception");
            map.put("Billing Address Phone", "exception");
            newMap.put("Billing Country", "exception");
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
        try {
            map.put("Shipping ID", String.valueOf(AddressUtil.getShipping_id()));
            map.put("Shipping Address", new Gson().toJson(AddressUtil.getShippingAddress()));
            map.put("Shipping Address Phone", AddressUtil.getShippingAddress().getPhone().toString());
            newMap.put("Shipping Country", AddressUtil.getShippingAddress().getCountry());
        } catch (Exception e) {
            map.put("Shipping ID", "exception");
            map.put("Shipping Address", "exception");
            map.put("Shipping Address Phone", "exception");
            newMap.put("Shipping Country", "exception");
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
        // The order number is added only when the parsed order carries one.
        if((mCreateOrderPaytm != null) && (mCreateOrderPaytm.getNumber() != null)){
            newMap.put("Order Number", mCreateOrderPaytm.getNumber());
        }
        // Both events are sent only after every field is filled in, including the exception
        // markers.
        EventManager.tagEvent("Paytm Payment User Cancelled", map);
        NewEventManager.tagNewEvent("Payment", newMap);
    }
}
