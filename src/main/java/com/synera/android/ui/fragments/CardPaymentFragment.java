/*
 * A card-payment screen that creates a store order on the server, then prepares the PayU SDK and
 * opens CardDetailFragment to collect card details. A tap calls startPayment, which shows a
 * progress dialog and calls createOrderPayu; that sends an authenticated POST through
 * PayuCreateOrderAsync, which calls back into createPayuOrderSuccessful or createPayuOrderFailed.
 * On success, the parsed CreateOrderPayu is kept in a field, and connectToPayu copies its
 * parameters and hashes into PayU static fields and the host activity's intent before replacing
 * the payment options area. Both outcomes record analytics events, timed from the request start,
 * and share the progress dialog, which each path dismisses.
 */
package com.synera.android.ui.fragments;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import com.synera.android.async.PayuAyncTasks.PayuCreateOrderAsync;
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
import com.payu.sdk.PayU;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the card option inside the payment activity and also acts as the loader interface
 * PayuCreateOrderAsync reports to, so the order request's result comes back through the callbacks
 * below.
 */
public class CardPaymentFragment extends Fragment implements View.OnClickListener, PayuCreateOrderAsync.PayuCreateOrderLoader {
    private static final String TAG = CardPaymentFragment.class.getSimpleName();
    private RippleView mCardPaymentButton;
    private SharedPreferencesManager mAppSharedPrefs;
    private String mAvailableOptionsString;
    private AvailablePaymentOptions mAvailablePaymentOptions;
    private TextView mTotalPaymentTextView;
    private String mTotalPaymentString;
    /**
     * Set by startPayment and later handed to connectToPayu; -1 means no payment has been started
     * yet.
     */
    private int mPayuId = -1;
    /**
     * Amount computed in onClick and kept for connectToPayu, which receives it but hands the
     * server's order total to the payment screen instead.
     */
    private double mAmount = 0.0;
    private String mPayType = "";
    /**
     * One dialog shared by the order request, the success and failure callbacks, connectToPayu and
     * onDestroy; each of them dismisses it only if it is non-null and showing.
     */
    private ProgressDialog mProgressDialog;
    private PayuCreateOrderAsync mPayuCreateOrderAsync;
    private CreateOrderPayu mCreateOrderPayu;
    /**
     * Wall-clock start of the order request, set in createOrderPayu; the event maps report
     * mEndTime minus this as the elapsed milliseconds.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Gates connectToPayu, which does nothing unless this is true when the order response arrives.
     */
    private boolean payuOrderCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false so the fragment manager, not this method, adds the view
        // to the container.
        View paymentLayout = inflater.inflate(R.layout.fragment_card_payment, container, false);
        return paymentLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are wired here rather than in onCreateView because initViews also reaches into the
        // host activity's layout.
        initViews(view);
    }

    private void initViews(View view) {
        mCardPaymentButton = (RippleView) view.findViewById(R.id.cardPaymentButton);
        mCardPaymentButton.setOnClickListener(this);
        mAppSharedPrefs = new SharedPreferencesManager(view.getContext());
        // The arguments bundle must carry AVAILABLE_PAY_OPTIONS as a JSON string and "You Pay" as
        // display text; there is no fallback if either is absent.
        mAvailableOptionsString = this.getArguments().getString("AVAILABLE_PAY_OPTIONS");
        mTotalPaymentString = this.getArguments().getString("You Pay");
        Gson gson = new Gson();
        // Gson returns null for a null input string, so the payment-options chain on the next
        // lines needs a non-null, well-formed JSON argument.
        mAvailablePaymentOptions = gson.fromJson(mAvailableOptionsString,
                AvailablePaymentOptions.class);
        TextView paymentInfo = (TextView) view.findViewById(R.id.paymentInfoTextView);
        // Shows the card option's info text from details, payment options, credit/debit card; any
        // null link in this chain throws while the view is being set up.
        paymentInfo.setText(mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditDebitCard().getInfo());
        mTotalPaymentTextView = (TextView) view.findViewById(R.id.total_payment);
        mTotalPaymentTextView.setText(mTotalPaymentString);
        // Makes four sections of the host activity visible, so the activity's layout must contain
        // these ids or findViewById returns null and this throws.
        getActivity().findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.delivery_address_head).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.order_status_head).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.order_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Amount is item total plus shipping plus the card's additional charge, truncated by
        // intValue, minus discount. For example, 500 + 50 + 12.9 (as 12) - 100 gives 462. The card
        // option's value is passed as the pay type.
        startPayment(R.id.cardPayRadioButton, mAvailablePaymentOptions.getDetails().getItemTotal() + mAvailablePaymentOptions.getDetails().getShippingTotal() + mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditDebitCard().getAdditionalCharge().intValue() - mAvailablePaymentOptions.getDetails().getDiscount(), mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditDebitCard().getValue());
    }

    /**
     * Stores the chosen option id, amount and pay type in fields, because the order result arrives
     * later in a callback and connectToPayu reads them from there.
     */
    private void startPayment(int id, double amount, String paytype) {
        mPayuId = id;
        mAmount = amount;
        mPayType = paytype;
        // A new dialog is made on each tap. Being cancelable, the user can dismiss it while the
        // request keeps running.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage("Creating Payu Order...");
        mProgressDialog.show();
        payuOrderCreated = false;
        payuOrderCreated = true;
        // Kicks off the server request; the next step happens only in createPayuOrderSuccessful or
        // createPayuOrderFailed.
        createOrderPayu(paytype);
    }

    /**
     * Posts a fixed transaction id, product info and the given amount to a PayU web service,
     * stores the hashes it returns in PayU static fields, copies the parameters into the activity
     * intent, and then opens CardDetailFragment.
     */
    private void payuTest(final int id, final double amount, final String paytype) {
        // Fixed success and failure URLs, product info and transaction id; these values go both
        // into the form post and into the intent extras.
        final HashMap<String, String> params = new HashMap<String, String>();
        String successUrl = "https://dl.dropboxusercontent.com/s/dtnvwz5p4uymjvg/success.html";
        String failureUrl = "https://dl.dropboxusercontent.com/s/z69y7fupciqzr7x/furlWithParams.html";
        params.put("surl", successUrl);
        params.put("furl", failureUrl);
        params.put("productinfo", "myprod");
        params.put("txnid", "1441366787411");
        mProgressDialog.setMessage("Connecting to Payu");

        final double finalAmount = amount;

        // The HTTP call runs in doInBackground off the main thread; onPostExecute runs back on the
        // main thread, where the fragment transaction can be committed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://info.payu.in/merchant/postservice.php?form=2");
                    List<NameValuePair> postParams = new ArrayList<>(5);
                    postParams.add(new BasicNameValuePair("command", "mobileHashTestWs"));
                    postParams.add(new BasicNameValuePair("hash", "payu"));
                    // The merchant key is read from the application's manifest meta-data under
                    // payu_merchant_id; a missing package raises NameNotFoundException, caught
                    // below.
                    postParams.add(new BasicNameValuePair("key", getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("payu_merchant_id")));
                    //var1 = Transaction id
                    //var2 = Amount
                    //var3 = Product Info
                    postParams.add(new BasicNameValuePair("var1", params.get("txnid")));
                    postParams.add(new BasicNameValuePair("var2", String.valueOf(finalAmount)));
                    postParams.add(new BasicNameValuePair("var3", params.get("productinfo")));
                    Logger.v("", "KEY: " + getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("payu_merchant_id"));
                    Logger.v("", "Firstname: " + "testuser");
                    Logger.v("", "Email: " + "");
                    Logger.v("", "txnID: " + params.get("txnid"));
                    Logger.v("", "amount: " + String.valueOf(finalAmount));
                    Logger.v("", "productInfo: " + params.get("productinfo"));
                    // The name-value pairs are sent as a URL-encoded form body, which can throw
                    // UnsupportedEncodingException.
                    httppost.setEntity(new UrlEncodedFormEntity(postParams));
                    HttpResponse httpResponse = httpclient.execute(httppost);
                    String response = EntityUtils.toString(httpResponse.getEntity());
                    JSONObject responseReader = new JSONObject(response);
                    Logger.v("RESPONSE: ", "RESPONSE: " + responseReader.toString(4));
                    // Hashes are read only when the reply has a result object; inside it,
                    // getString throws JSONException if paymentHash, mobileSdk or
                    // detailsForMobileSdk is missing, and that exception is caught below.
                    if (responseReader.has("result")) {
                        PayU.paymentHash = responseReader.getJSONObject("result").getString("paymentHash");
                        Logger.v("PAYHASH", "PAYHASH: " + PayU.paymentHash);
                        PayU.vasHash = responseReader.getJSONObject("result").getString("mobileSdk");
                        PayU.ibiboCodeHash = responseReader.getJSONObject("result").getString("detailsForMobileSdk");
                        if (responseReader.getJSONObject("result").has("deleteHash")) {
                        }
                    }

                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    // The amount and each parameter go onto the host activity's own intent, which
                    // is how the amounts and URLs reach CardDetailFragment and the PayU screens.
                    getActivity().getIntent().putExtra("amount", finalAmount);

                    for (String key : params.keySet())
                        getActivity().getIntent().putExtra(key, params.get(key));

                    if (params.containsKey("drop_category")) {
                        //Strip out whitespace
                        PayU.dropCategory = params.get("drop_category").replaceAll("\\s+", "");
                    }
                    if (params.containsKey("enforce_paymethod")) {
                        PayU.enforcePayMethod = params.get("enforce_paymethod");
                    }
                    if (params.containsKey("user_credentials")) {
                        PayU.userCredentials = params.get("user_credentials");
                    }

                    getActivity().getIntent().putExtra("key", getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("payu_merchant_id"));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();

                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));

                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                    if (mProgressDialog != null && mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                }
                return null;
            }

            // Every exception in doInBackground is caught, so this runs after a failure too and
            // still opens the card screen.
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Both entries use the key name as their value. CardDetailFragment receives these
                // fixed strings, not values from params.
                Bundle bundle = new Bundle();
                bundle.putString("drop_category", "drop_category");
                bundle.putString("enforce_paymethod", "enforce_paymethod");
                CardDetailFragment cardDetailFragment = new CardDetailFragment();
                cardDetailFragment.setArguments(bundle);

                // Replaces the payment options container with slide animations and adds the change
                // to the back stack, so Back returns to this fragment.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.slide_in_from_left, R.anim.slide_out_to_left,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_right)
                        .replace(R.id.payment_options_layout, cardDetailFragment, "CardDetailFragment").
                        addToBackStack(null).
                        commit();
            }
        }.

                execute();
    }

    @Override
    public void createOrderPayu(String paytype) {
        // Shipping falls back to billing when no shipping address was chosen (-1). With shipping
        // -1 and billing 12, both fields in the body become "12".
        int shipping_id = AddressUtil.getShipping_id();
        int billing_id = AddressUtil.getBilling_id();
        if (shipping_id == -1)
            shipping_id = billing_id;
        Logger.v("", "Shipping Id: " + shipping_id);
        Logger.v("", "Billing Id: " + billing_id);
        // The timer starts before the request is built, so the elapsed time reported later
        // includes header and body construction.
        mStartTime = System.currentTimeMillis();
        String url = "https://api.store.example/api/v1/user/orders";
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        HashMap<String, String> headerMap = new HashMap<>();
        try {
            // Headers combine an app token from resources, the device id, and the session headers
            // saved at login. The login response must be stored, or the JSON parse below throws.
            headerMap.put("Token", getString(R.string.token));
            headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("", "Device-ID: " + NetworkUtil.getDeviceId(getActivity()));
            // The stored login response keeps each header as an array under "mHeaders", and only
            // the first element of each is sent. If any header is missing, a JSONException skips
            // the request, and the error is reported and shown to the user.
            JSONObject loginResponseJson = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
            headerMap.put("Access-Token", loginResponseJson.getJSONArray("Access-Token").get(0).toString());
            headerMap.put("Client", loginResponseJson.getJSONArray("Client").get(0).toString());
            headerMap.put("Token-Type", loginResponseJson.getJSONArray("Token-Type").get(0).toString());
            Logger.v("", "Token-Type: " + loginResponseJson.getJSONArray("Token-Type").get(0).toString());
            headerMap.put("Uid", loginResponseJson.getJSONArray("Uid").get(0).toString());
            Logger.v("", "Uid: " + loginResponseJson.getJSONArray("Uid").get(0).toString());
            // Source, app version and sub-app headers tell the server which client build placed
            // the order.
            headerMap.put("app_source", NetworkUtil.getSource());
            headerMap.put("app_version", NetworkUtil.getAppVersion());
            headerMap.put("Sub-App", EventManager.SUB_APP);
            // Body shape is
            // {"order":{"shipping_address":"12","billing_address":"12","pay_type":"..."}}, with
            // address ids sent as strings.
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
            // Passing this registers the fragment as the loader, so the task reports to
            // createPayuOrderSuccessful or createPayuOrderFailed.
            mPayuCreateOrderAsync = new PayuCreateOrderAsync(this);
            mPayuCreateOrderAsync.executeTask(request);

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            Utils.showSnackbar("Failed to create Payu Order", getActivity());
        }


    }

    @Override
    public void createPayuOrderSuccessful(Response response) {
        try {
            // End of the timing started in createOrderPayu. The failure handler also assigns it.
            mEndTime = System.currentTimeMillis();
            Logger.v(TAG, "Payu Create Order: " + response.getBody().toString());
            // The raw order response and its status code are saved in shared preferences, where
            // other parts of the app can read them after this fragment is gone.
            mAppSharedPrefs.setCreateOrderResponse(response.getBody().toString());
            mAppSharedPrefs.setCreateOrderResponseCode(response.getResponseCode());
            Gson gson = new Gson();
            // The body is parsed into CreateOrderPayu, which connectToPayu needs for the PayU
            // parameters and hashes.
            mCreateOrderPayu = gson.fromJson(response.getBody(), CreateOrderPayu.class);
            payuOrderCreated = true;
            // Uses the values startPayment stored. It must run after mCreateOrderPayu is set,
            // because it reads the parameters from it.
            connectToPayu(mPayuId, mAmount, mPayType);
            // Any exception in this try, including one from event tagging after connectToPayu has
            // already opened the card screen, is reported and routed to createPayuOrderFailed.
            tageCreateOrderSuccessEvent(response, mCreateOrderPayu.getOrderDetails().getLtvTotal());
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " PayU Order create response issue " + response.getBody() + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " PayU Order create response issue " + response.getBody() + "\n" + e.toString()));
            createPayuOrderFailed(response);
        }


    }

    /**
     * Records the success in two trackers: an EventManager map with amounts and timing, and a
     * NewEventManager map with login type, user and offers.
     */
    private void tageCreateOrderSuccessEvent(Response response, Double ltvTotal) {

        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());


        // Most amounts come from PaymentRelatedInfo static strings; ltvTotal from the order
        // details is the only value taken from this response.
        map.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        map.put("Order INR Total", String.valueOf(ltvTotal));
        map.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);

        map.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
        map.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
        map.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT));

        map.put("Response", response.getBody());
        map.put("Response Code", "" + response.getResponseCode());
        map.put("Pay Type", PaymentActivity.PAY_TYPE);
        // Elapsed time uses both timer fields; a request started at 1000 and answered at 1850
        // reports "850".
        map.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent(EventManager.getCreateOrderSuccessEventTag(), map);

        // The same map is tagged twice, once under EventManager's create-order tag and once under
        // a literal name.
        EventManager.tagEvent("Create Order Success", map);

        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Event State", "Success");
        newMap.put("Pay Type", PaymentActivity.PAY_TYPE);
        // The order number is parsed separately as OrderPlaceResponse. If that fails, the
        // exception is swallowed and the Order Number entry is left out.
        try {
            Gson gson = new Gson();
            OrderPlaceResponse orderPlaceResponse = gson.fromJson(response.getBody(), OrderPlaceResponse.class);
            newMap.put("Order Number", orderPlaceResponse.getNumber());
        } catch (Exception ignored) {

        }
        newMap.put("Email Id", NewEventManager.getEmailId());
        // Login type is checked in the order Facebook, Google, Email, so a user flagged for more
        // than one is reported as the first match.
        if (mAppSharedPrefs.getFbLoggedIn()) {
            newMap.put("Login Info", "Facebook");
        } else if (mAppSharedPrefs.getGoogleLoggedIn()) {
            newMap.put("Login Info", "Google");
        } else if (mAppSharedPrefs.getEmailLoggedIn()) {
            newMap.put("Login Info", "Email");

        } else {
            newMap.put("Login Info", "Could not Identify");
        }

        // The user name is used unless it is null or only whitespace; otherwise the stored email
        // stands in.
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            newMap.put("User Name", mAppSharedPrefs.getUserName());
        } else {
            newMap.put("User Name", mAppSharedPrefs.getUserEmail());
        }
        newMap.put("Order Amount", String.valueOf(ltvTotal));
        newMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        newMap.put("Response", response.getBody());
        newMap.put("Response Code", String.valueOf(response.getResponseCode()));
        newMap.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));

        // Offers lists each non-zero discount with a tag, then the coupon. With refund 50,
        // referral 0, wallet 20 and coupon SAVE10, it reads "mir:<symbol>50 wal:<symbol>20
        // cpn:SAVE10".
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

        if (mCreateOrderPayu != null && mCreateOrderPayu.getOrderDetails().getCouponCode() != null) {
            offers = offers + "cpn:" + mCreateOrderPayu.getOrderDetails().getCouponCode();
        }
        // Trimming drops the trailing space after the last discount. If nothing was added, the
        // value becomes "NA".
        offers = offers.trim();
        if (offers.equals("")) {
            offers = "NA";
        }
        newMap.put("Offers", offers);
        NewEventManager.tagNewEvent("Create Order", newMap);
    }

    @Override
    public void createPayuOrderFailed(Response response) {
        // Everything here, including dismissing the dialog, runs only while the fragment is
        // attached, because getActivity is needed for the UI calls.
        if (isAdded()) {
            HashMap<String, String> newMap = new HashMap<>();
            newMap.put("Event State", "Failure");
            newMap.put("Pay Type", PaymentActivity.PAY_TYPE);
            newMap.put("Email Id", NewEventManager.getEmailId());
            if (mAppSharedPrefs.getFbLoggedIn()) {
                newMap.put("Login Info", "Facebook");
            } else if (mAppSharedPrefs.getGoogleLoggedIn()) {
                newMap.put("Login Info", "Google");
            } else if (mAppSharedPrefs.getEmailLoggedIn()) {
                newMap.put("Login Info", "Email");

            } else {
                newMap.put("Login Info", "Could not Identify");
            }

            if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
                newMap.put("User Name", mAppSharedPrefs.getUserName());
            } else {
                newMap.put("User Name", mAppSharedPrefs.getUserEmail());
            }
            // Unlike the success event, the amount here is the symbol-prefixed ORDER_TOTAL, since
            // a failed response may have no order details.
            newMap.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            newMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
            if (response != null) {
                newMap.put("Response", response.getBody());
            }
            if (response != null) {
                newMap.put("Response Code", String.valueOf(response.getResponseCode()));
            }
            // The end time is set here as well, so the failure event reports the time from request
            // start to this callback.
            mEndTime = System.currentTimeMillis();
            newMap.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));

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

            // This check also guards against null order details, which the success path does not
            // check.
            if (mCreateOrderPayu != null && mCreateOrderPayu.getOrderDetails() != null && mCreateOrderPayu.getOrderDetails().getCouponCode() != null) {
                offers = offers + "cpn:" + mCreateOrderPayu.getOrderDetails().getCouponCode();
            }

            offers = offers.trim();
            if (offers.equals("")) {
                offers = "NA";
            }
            newMap.put("Offers", offers);
            NewEventManager.tagNewEvent("Create Order", newMap);

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Code 0 is treated as no network response and only shows a short snackbar.
            if (response.getResponseCode() == 0) {
                Utils.showSnackBar("No Internet Connection.", getActivity(), Snackbar.LENGTH_SHORT);
            } else if (response.getResponseCode() == 422) {
                if (isAdded()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        Toast.makeText(getActivity(), jsonObject.getString("errors"), Toast.LENGTH_LONG).show();
                        Utils.startTabbedHomeActivityWithTarget(getActivity(), "Cart");
                        getActivity().finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " Order Create Failed " + response.getBody() + "\n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + " Order Create Failed " + response.getBody() + "\n" + e.toString()));
                    }
                }
            } else {
                // Any other status is reported with the body and shown as a generic failure
                // snackbar.
                Crashlytics.logException(new Throwable(TAG + " Order Create Failed" + response.getBody() + "\n"));
                FirebaseCrash.report(new Exception(TAG + " Order Create Failed" + response.getBody() + "\n"));
                Utils.showSnackbar("Failed to create Payu Order", getActivity());
            }

        }
    }

    /**
     * Builds the PayU request from the server's order response, publishes the hashes to PayU
     * static fields and the activity intent, and then opens CardDetailFragment. Only the
     * merchant-key lookup failure is caught here.
     */
    private void connectToPayu(final int id, final double amount, String paytype) {
        if (payuOrderCreated) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                String successUrl = "https://api.store.example/api/v1/orders/payu_response";
                String failureUrl = "https://api.store.example/api/v1/orders/payu_response";
                // In staging builds, the response URLs are rewritten either to the staging base or
                // from the stored server IP to the production prefix. replaceAll treats its first
                // argument as a regular expression.
                if (AppConfig.testForStaging()) {
                    if (new SharedPreferencesManager(Synera.getAppContext()).getStagingApkTest()) {
                        successUrl = successUrl.replaceAll("https://api.store.example/api/v1/", ApiUrls.BASE_URL_STAGING);
                        failureUrl = failureUrl.replaceAll("https://api.store.example/api/v1/", ApiUrls.BASE_URL_STAGING);
                    } else {
                        successUrl = successUrl.replaceAll(mAppSharedPrefs.getServerIp(), "https://api.store.example/api/v1/");
                        failureUrl = failureUrl.replaceAll(mAppSharedPrefs.getServerIp(), "https://api.store.example/api/v1/");
                    }
                }
                params.put("surl", successUrl);
                params.put("furl", failureUrl);
                // Product info, transaction id, name, billing and shipping fields all come from
                // the server's mobile create parameters. Only email gets a null default.
                params.put("productinfo", mCreateOrderPayu.getPayuMobileCreateParams().getProductinfo());
                params.put("txnid", mCreateOrderPayu.getPayuMobileCreateParams().getTxnid());
                params.put("email", mCreateOrderPayu.getPayuMobileCreateParams().getEmail() == null ? "" : mCreateOrderPayu.getPayuMobileCreateParams().getEmail());
                params.put("firstname", mCreateOrderPayu.getPayuMobileCreateParams().getFirstname());
                // When an accountable id exists, credentials are "<merchant key>:<accountable
                // id>", and they are later copied to PayU.userCredentials.
                if (Utils.getAccountableId() != null) {
                    params.put("user_credentials", getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("payu_merchant_id") + ":" + Utils.getAccountableId());
                }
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
                // The amount handed to the payment screen is the server's order total, not the sum
                // computed in onClick.
                final double finalAmount = mCreateOrderPayu.getOrderDetails().getTotal();
                // These static PayU fields are global state the SDK screens read later, so they
                // must be set before CardDetailFragment is shown.
                PayU.merchantCodesHash = mCreateOrderPayu.getPayuMobileCreateParams().getMerchantIbiboCodes();
                PayU.paymentHash = mCreateOrderPayu.getPayuMobileCreateParams().getHash();
                PayU.vasHash = mCreateOrderPayu.getPayuMobileCreateParams().getVasForMobileSdk();
                PayU.ibiboCodeHash = mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk();
                Logger.v("Pay Hash", "PAYHASH MERCHANTCODE HASH: " + mCreateOrderPayu.getPayuMobileCreateParams().getMerchantIbiboCodes());
                Logger.v("Pay Hash", "PAYHASH: " + mCreateOrderPayu.getPayuMobileCreateParams().getHash());
                Logger.v("Pay Hash", "PAYHASH VAS: " + mCreateOrderPayu.getPayuMobileCreateParams().getVasForMobileSdk());
                Logger.v("Pay Hash", "PAYHASH IBIBO: " + mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());
                // The payment-details hash is also saved in preferences, so it can be read again
                // outside this flow.
                mAppSharedPrefs.setIbibiHash(mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());
                // Each optional card hash is assigned only when non-blank. Otherwise the static
                // field keeps whatever value an earlier payment left in it.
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


                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // The server total goes into the intent under "amount", overwriting any earlier
                // value on the same intent.
                getActivity().getIntent().putExtra("amount", finalAmount);

                for (String key : params.keySet())
                    getActivity().getIntent().putExtra(key, params.get(key));

                // Of these three keys, only user_credentials can be in the params built above. The
                // other two branches match only if params gains those keys.
                if (params.containsKey("drop_category")) {
                    //Strip out whitespace
                    PayU.dropCategory = params.get("drop_category").replaceAll("\\s+", "");
                }
                if (params.containsKey("enforce_paymethod")) {
                    PayU.enforcePayMethod = params.get("enforce_paymethod");
                }
                if (params.containsKey("user_credentials")) {
                    PayU.userCredentials = params.get("user_credentials");
                }

                // The merchant key is added last, under "key", so the card screen can read it from
                // the intent alongside the other parameters.
                getActivity().getIntent().putExtra("key", getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("payu_merchant_id"));
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putString("drop_category", "drop_category");
                bundle.putString("enforce_paymethod", "enforce_paymethod");
                CardDetailFragment cardDetailFragment = new CardDetailFragment();
                cardDetailFragment.setArguments(bundle);

                // Same transaction as in payuTest: the card screen replaces the options area with
                // slide animations and can be left with Back.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.slide_in_from_left, R.anim.slide_out_to_left,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_right)
                        .replace(R.id.payment_options_layout, cardDetailFragment, "CardDetailFragment").
                        addToBackStack(null).
                        commit();

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Issue Connecting to PayU issue" + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Issue Connecting to PayU issue" + "\n" + e.toString()));
                Utils.showSnackbar("Issue connecting to Payu", getActivity());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the fragment when it is destroyed
        // mid-request.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A fixed key and value are written before the superclass call, so the saved state bundle
        // is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
