/*
 * Shows the signed-in user's saved PayU cards and lets them pay with one of them or with a new
 * card. Cards are fetched through PayU's GetResponseTask into the static PayU.storedCards and
 * drawn as rows; onGetResponse handles both the fetch reply and the delete reply. A payment first
 * creates a server order through PayuCreateOrderAsync. Its success callback, through
 * connectToPayu, copies the returned hashes and parameters into PayU's static fields and the
 * activity intent, then opens either the CVV dialog for the tapped card or CardDetailFragment for
 * a new card. The steps share state through fields such as isCardClicked, mCardJsonObject,
 * payuOrderCreated and mProgressDialog, and analytics events are tagged on cancel and on
 * create-order success and failure.
 */
package com.synera.android.ui.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.synera.android.adapters.StoredCardAdapter;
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
import com.payu.sdk.GetResponseTask;
import com.payu.sdk.Params;
import com.payu.sdk.PayU;
import com.payu.sdk.PaymentListener;
import com.payu.sdk.fragments.ProcessPaymentFragment;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends PayU's ProcessPaymentFragment, whose startPaymentProcessActivity makePayment calls. As
 * PaymentListener it receives GetResponseTask replies in onGetResponse. As PayuCreateOrderLoader
 * it receives the outcome of the order request from PayuCreateOrderAsync in
 * createPayuOrderSuccessful or createPayuOrderFailed.
 */
public class StoredCardFrag extends ProcessPaymentFragment implements PaymentListener, PayuCreateOrderAsync.PayuCreateOrderLoader {

    /**
     * Prefix for the crash reports sent to Crashlytics and FirebaseCrash from this class.
     */
    private static final String TAG = StoredCardFrag.class.getSimpleName();

    private TextView mTotalPaymentTextView;
    private Button mGetSavedCard;
    private Button mAddNewCardButton;

    /**
     * mStartTime is set when the order request is built and mEndTime when either order callback
     * runs; their difference is reported as the milliseconds taken. Example: start 1000 and end
     * 1850 give 850.
     */
    private long mEndTime;
    private long mStartTime;
    /**
     * Time from SystemClock.elapsedRealtime of the last accepted tap or long press. cardClicked
     * and cardLongClicked share it, so either gesture blocks both for 1000 ms.
     */
    long mLastClickTime = 0;

    /**
     * Reassigned by createOrderPayu and deleteCard, so a later dismiss acts on whichever dialog
     * was stored last; onDestroy dismisses it if it is still showing.
     */
    ProgressDialog mProgressDialog = null;
    private String mTotalPaymentString;

    /**
     * Created in onCreateView. It supplies the login flags, user name and email for the analytics
     * maps, and it holds the create-order response that the cancel event reads back.
     */
    SharedPreferencesManager mAppSharedPrefs;

    // create order payu
    private PayuCreateOrderAsync mPayuCreateOrderAsync;
    /**
     * Parsed create-order reply. connectToPayu and the success event read its order details and
     * PayU parameters, so it must be set before connectToPayu runs.
     */
    private CreateOrderPayu mCreateOrderPayu;
    /**
     * Set true only after an order reply has parsed, and false on failure; connectToPayu does
     * nothing while it is false.
     */
    private boolean payuOrderCreated = false;

    /**
     * Card whose CVV dialog connectToPayu opens after an order is created; each row tap sets it to
     * the tapped card.
     */
    private JSONObject mCardJsonObject;
    /**
     * Once a card row has been tapped this stays true until the new-card button is pressed.
     */
    private boolean isCardClicked = false;


    /**
     * Passed to connectToPayu, which builds everything from mCreateOrderPayu and does not read
     * these three arguments.
     */
    private int mPayuId = -1;
    private double mAmount = 0;
    private String mPayType = "";

    /**
     * Deserialized from the AVAILABLE_PAY_OPTIONS argument. Its credit/debit card value is the
     * pay_type of every order request started from this screen.
     */
    private AvailablePaymentOptions mAvailablePaymentOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View storedCardFragment = inflater.inflate(R.layout.fragment_stored_card, container, false);

        mProgressDialog = new ProgressDialog(getActivity());

        mAppSharedPrefs = new SharedPreferencesManager(getActivity());

        // Gson returns null when the argument is missing. Both buttons and the row taps
        // dereference this object, so the AVAILABLE_PAY_OPTIONS JSON must be present in the
        // arguments.
        mAvailablePaymentOptions = new Gson().fromJson(getArguments().getString("AVAILABLE_PAY_OPTIONS"), AvailablePaymentOptions.class);


        // Shown unchanged in the total payment text view.
        mTotalPaymentString = getArguments().getString("You Pay");

        RelativeLayout backBtn = (RelativeLayout) storedCardFragment.findViewById(R.id.backBtnLayout);


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tags the cancellation from the last stored create-order response, then pops the
                // back stack to leave this screen.
                tagEventForPaymentCanceled(mAppSharedPrefs.getCreateOrderResponse());

                getFragmentManager().popBackStack();
            }
        });


        // initViews reads mTotalPaymentString, and its listeners use mAvailablePaymentOptions, so
        // it runs after both are taken from the arguments.
        initViews(storedCardFragment);
        initOrderLayout(storedCardFragment);
        showAddressLayout();
        return storedCardFragment;

    }

    /**
     * Acts on views of the hosting activity. The activity layout must contain address_layout and
     * delivery_address_head, or findViewById returns null and this throws.
     */
    private void showAddressLayout() {
        getActivity().findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.delivery_address_head).setVisibility(View.VISIBLE);
    }

    /**
     * Tags a screen visit whenever the fragment becomes visible to the user. onResume tags one
     * too, so both paths record visits.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tagEventForScreenVisit();
        }
    }

    /**
     * Screen-visit event keyed by the email id that EventManager provides.
     */
    private void tagEventForScreenVisit() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagScreenVisitEvent("Payu Stored Card Visited", map);

    }

    /**
     * Like showAddressLayout, this works on views in the hosting activity, not in the given view.
     */
    private void initOrderLayout(View view) {
        getActivity().findViewById(R.id.order_status_head).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.order_layout).setVisibility(View.VISIBLE);
    }


    private void initViews(View view) {

        mTotalPaymentTextView = (TextView) view.findViewById(R.id.total_payment);
        mTotalPaymentTextView.setText(mTotalPaymentString);

        mGetSavedCard = (Button) view.findViewById(R.id.getSavedCardButton);
        mAddNewCardButton = (Button) view.findViewById(R.id.useNewCardButton);

        // Starts an order without touching isCardClicked, so the screen that follows depends on
        // whether a row was tapped earlier.
        mGetSavedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrderPayu(mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditDebitCard().getValue());

            }
        });

        // Unlike the saved-card button, this one drops any earlier row selection before the order
        // request, so the flow ends at the card form.
        mAddNewCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCardClicked = false;
                createOrderPayu(mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditDebitCard().getValue());
            }
        });

    }

    /**
     * Opens the PayU card form in the activity's payment_options_layout container. Each of the
     * three arguments maps a key to its own name. The transaction is added to the back stack, so
     * Back returns to this list.
     */
    private void showCardDetailFragment() {

        Bundle bundle = new Bundle();
        bundle.putString("drop_category", "drop_category");
        bundle.putString("enforce_paymethod", "enforce_paymethod");
        bundle.putString("store_card", "store_card");

        CardDetailFragment cardDetailFragment = new CardDetailFragment();
        cardDetailFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_left, R.anim.slide_in_from_right, R.anim.slide_out_to_right)
                .replace(R.id.payment_options_layout, cardDetailFragment, "CardDetailFragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Builds and sends the payment-cancelled events. The legacy EventManager event is sent only
     * when the stored response parses to a non-null OrderPlaceResponse. The NewEventManager
     * "Payment" event is always sent, with the order fields left out when the response is missing.
     */
    private void tagEventForPaymentCanceled(String createOrderResponse) {

        OrderPlaceResponse orderPlaceResponse = null;
        try {
            // Gson gives null for a null string and throws for malformed JSON. Either way
            // orderPlaceResponse stays null, which skips the legacy event below.
            orderPlaceResponse = new Gson().fromJson(createOrderResponse, OrderPlaceResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> map = new HashMap<String, String>();

        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        // Falls back to the stored email when the user name is null or only whitespace.
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase("")) {
            map.put("User Name", mAppSharedPrefs.getUserName());
        } else {
            map.put("User Name", mAppSharedPrefs.getUserEmail());
        }
        map.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        if (orderPlaceResponse != null && orderPlaceResponse.getOrderDetails() != null) {
            map.put("Order INR Total", String.valueOf(orderPlaceResponse.getOrderDetails().getLtvTotal()));
        }
        map.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        map.put("Payment Method", PaymentActivity.PAYMENT_OPTION);

        // Billing, shipping and totals are read in separate try blocks. A missing nested object
        // only turns its own group into "exception" values (totals are instead left out) and gets
        // reported, while the other groups are still filled.
        if (orderPlaceResponse != null) {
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
                Crashlytics.logException(new Throwable(TAG + " Shipping Address Exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Shipping Address Exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));

            }
            try {
                map.put("Order Total", orderPlaceResponse.getOrderDetails().getTotal().toString());
                map.put("Coupon Used", orderPlaceResponse.getOrderDetails().getCouponUsed() ? "Yes" : "No");
                map.put("Coupon Code", orderPlaceResponse.getOrderDetails().getCouponCode() != null ? orderPlaceResponse.getOrderDetails().getCouponCode() : "null");
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Order Total/Coupon Used/Coupon Code Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Order Total/Coupon Used/Coupon Code Exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Order Total/Coupon Used/Coupon Code Exception " + new Gson().toJson(orderPlaceResponse) + "\n" + e.toString()));
            }
            if (createOrderResponse != null) {
                map.put("Response", createOrderResponse);
            }
            EventManager.tagEvent("Payment Cancelled", map);

        }

        // Second event, for NewEventManager, carrying the same figures under its own keys.
        HashMap<String, String> newMap = new HashMap<String, String>();
        newMap.put("Event State", "Cancelled");

        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        newMap.put("Email Id", NewEventManager.getEmailId());

        // Login source is checked in a fixed order, Facebook, then Google, then email; the first
        // true flag wins.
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
        newMap.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
        if (orderPlaceResponse != null && orderPlaceResponse.getOrderDetails() != null) {
            newMap.put("Order Amount", String.valueOf(orderPlaceResponse.getOrderDetails().getLtvTotal()));
        }
        newMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);

        // Offers lists a tagged amount for each discount that StringUtils.isStringZero does not
        // report as zero, then the coupon code. Example: refund 50, referral 0, wallet 20, symbol
        // "$" and coupon SAVE10 give "mir:$50 wal:$20 cpn:SAVE10". With none of them the value is
        // "NA".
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
        if (orderPlaceResponse != null && orderPlaceResponse.getOrderDetails() != null && orderPlaceResponse.getOrderDetails().getCouponCode() != null) {
            offers = offers + "cpn:" + orderPlaceResponse.getOrderDetails().getCouponCode();
        }
        // trim removes the trailing space left after the last amount when no coupon follows it.
        offers = offers.trim();
        if (offers.equals("")) {
            offers = "NA";
        }
        newMap.put("Offers", offers);

        newMap.put("Response", createOrderResponse);
        // This code was saved by createPayuOrderSuccessful together with the response body.
        newMap.put("Response Code", String.valueOf(mAppSharedPrefs.getCreateOrderResponseCode()));
        newMap.put("Payment Method", PaymentActivity.PAY_TYPE);
        // Any exception from an AddressUtil lookup is recorded as "exception", so the event is
        // still sent.
        try {
            newMap.put("Billing Country", AddressUtil.getBillingAddress().getCountry());
        } catch (Exception e) {
            newMap.put("Billing Country", "exception");
        }

        try {
            newMap.put("Shipping Country", AddressUtil.getShippingAddress().getCountry());
        } catch (Exception e) {
            newMap.put("Shipping Country", "exception");
        }
        if (orderPlaceResponse != null && orderPlaceResponse.getNumber() != null) {
            newMap.put("Order Number", orderPlaceResponse.getNumber());
        }
        NewEventManager.tagNewEvent("Payment", newMap);

    }

    /**
     * Cards already held in the static PayU.storedCards are reused. A fetch starts only when that
     * list is null, and onGetResponse then builds the rows.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (PayU.storedCards == null) {
            fetchStoredCards();
        } else {
            setupAdapter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        EventManager.tagAppFlow("Stored Card Screen");
        tagEventForScreenVisit();

    }

    @Override
    public void onPaymentOptionSelected(PayU.PaymentMode paymentMode) {

    }

    /**
     * Receives the replies of both the fetch and the delete GetResponseTask; the reply text is the
     * only thing that tells them apart.
     */
    @Override
    public void onGetResponse(String responseMessage) {

        // UI work is skipped when the activity is gone or finishing, or when this fragment is
        // being removed, because the reply can arrive after the screen has closed.
        if (getActivity() != null && getActivity().getBaseContext() != null && !getActivity().isFinishing() && !isRemoving()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // After a delete, the static list is cleared so that the cards are fetched again the
            // next time this screen is set up, and the screen is popped at once.
            if (responseMessage.contains("deleted successfully")) {
                Snackbar snackbar = Snackbar
                        .make(getView(), "Card Deleted Successfully", Snackbar.LENGTH_LONG)
                        .setAction("Action", null);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                snackbar.show();
                PayU.storedCards = null;
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            } else {
                // PayU's task keeps the fetched cards in PayU.storedCards; a blank user has none.
                if (PayU.storedCards == null) {
                    //first time call to getCards for blank user
                    PayU.storedCards = new JSONArray();
                }
                setupAdapter();
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog while the activity is alive, then asks PayU for the
     * cards saved under PayU.userCredentials. The request is sent even when no dialog could be
     * shown, and the reply comes to onGetResponse.
     */
    private void fetchStoredCards() {

        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getActivity());
            }
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        HashMap<String, String> varList = new HashMap<String, String>();
        varList.put("var1", PayU.userCredentials);
        try {
            // getParams builds the POST fields for the get_user_cards command and declares
            // NoSuchAlgorithmException. When it throws, only the reports below run and no reply
            // reaches onGetResponse.
            List<NameValuePair> postParams = PayU.getInstance(getActivity()).getParams("get_user_cards", varList);
            GetResponseTask getStoredCards = new GetResponseTask(this);
            getStoredCards.execute(postParams);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Rebuilds the list from PayU.storedCards. The new-card button replaces the saved-card button,
     * and then either the empty message is shown or one row per card is appended to
     * storedListLayout. PayU.storedCards must be non-null here; onActivityCreated and
     * onGetResponse both make sure of that.
     */
    private void setupAdapter() {

        new StoredCardAdapter(getActivity(), PayU.storedCards);

        mAddNewCardButton.setVisibility(View.VISIBLE);
        mGetSavedCard.setVisibility(View.GONE);

        if (getActivity() != null) {
            // The empty message needs its view in the hosting activity. If that view is missing,
            // an empty list goes to the else branch, which adds no rows but still dismisses the
            // progress dialog.
            if (PayU.storedCards.length() < 1 && getActivity().findViewById(R.id.noCardFoundTextView) != null) {
                getActivity().findViewById(R.id.noCardFoundTextView).setVisibility(View.VISIBLE);
            } else {
                LinearLayout layout = (LinearLayout) getView().findViewById(R.id.storedListLayout);
                mProgressDialog.dismiss();
                try {
                    for (int i = 0; i < PayU.storedCards.length(); i++) {
                        View child = getActivity().getLayoutInflater().inflate(R.layout.store_card_item, null);

                        // A missing card_name or card_no makes getString throw JSONException,
                        // which ends the loop; rows added before that stay on screen.
                        mCardJsonObject = (JSONObject) PayU.storedCards.get(i);
                        // each row keeps its own card
                        final JSONObject cardJsonObject = mCardJsonObject;
                        TextView t = (TextView) child.findViewById(R.id.cardLabelTextView);
                        t.setText(mCardJsonObject.getString("card_name"));
                        TextView t2 = (TextView) child.findViewById(R.id.cardNumberTextView);
                        t2.setText(mCardJsonObject.getString("card_no"));

                        t2.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.arrow), null);
                        child.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Remembers the tapped card so that connectToPayu can open its CVV
                                // dialog if an order must be created first. A null
                                // PayU.paymentHash means no order has set PayU's hashes yet, so
                                // one is created; otherwise the dialog opens directly.
                                isCardClicked = true;
                                mCardJsonObject = cardJsonObject;
                                if (PayU.paymentHash == null) {
                                    createOrderPayu(mAvailablePaymentOptions.getDetails().getPaymentOptions().getCreditDebitCard().getValue());
                                } else {
                                    cardClicked(cardJsonObject);
                                }
                            }
                        });
                        child.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // cardLongClicked always returns false, so the long press is
                                // reported as not consumed.
                                return cardLongClicked(cardJsonObject);
                            }
                        });
                        layout.addView(child);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                }
            }
        }
    }

    /**
     * Asks for the CVV of the selected card in a dialog and pays with it on OK. Taps within 1000
     * ms of the last accepted tap or long press are ignored. The method always returns false.
     */
    private boolean cardClicked(final JSONObject selectedCard) {

        // Example: last accepted gesture at 5000 ms and this tap at 5600 give 600, below 1000, so
        // nothing happens; a tap at 6000 opens the dialog.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) >= 1000) {
            mLastClickTime = SystemClock.elapsedRealtime();

            final EditText input = new EditText(getActivity());
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(50, 0, 50, 0);
            // Numeric keyboard, with the typed digits masked by PasswordTransformationMethod.
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            try {
                // The maximum length depends on the masked number. One that starts with 3 followed
                // by one or more 4s or 7s allows 4 digits, any other allows 3. Example:
                // "3412XXXXXXXX1234" matches and allows 4; "4111XXXXXXXX1111" allows 3. If card_no
                // is missing, no filter is set.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(selectedCard.getString("card_no").matches("^3[47]+[0-9|X]*") ? 4 : 3)});
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            }
            input.setLines(1);
            input.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.lock), null);

            linearLayout.addView(input, layoutParams);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(linearLayout);

            builder.setTitle("CVV Required");
            builder.setMessage("Enter your CVV to make payment.");
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes the typed text as the CVV; OK is enabled only while the
                            // length rule below holds.
                            makePayment(selectedCard, input.getText().toString());
                        }
                    });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            final AlertDialog dialog = builder.create();
            if (!dialog.isShowing()) {
                dialog.show();
            }
            // The positive button is available only once the dialog is shown, so it is looked up
            // after show and starts disabled until a full-length CVV is typed.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Enables OK only when the length equals the limit chosen above: exactly 4
                        // for a matching number, exactly 3 otherwise. Deleting a digit disables it
                        // again.
                        if ((selectedCard.getString("card_no").matches("^3[47]+[0-9|X]*") && input.getText().length() == 4) || !selectedCard.getString("card_no").matches("^3[47]+[0-9|X]*") && input.getText().length() == 3) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        } else {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                    }
                }
            });
        }
        return false;
    }

    /**
     * A long press opens the delete confirmation under the same 1000 ms gate as a tap, and it
     * resets that gate too.
     */
    private boolean cardLongClicked(final JSONObject selectedCard) {

        if ((SystemClock.elapsedRealtime() - mLastClickTime) >= 1000) {
            mLastClickTime = SystemClock.elapsedRealtime();
            confirmDelete(selectedCard);
        }
        return false;
    }

    /**
     * Hands the CVV and the card's stored token to the PayU payment flow. card_mode must equal the
     * name of a PayU.PaymentMode constant for valueOf to map it. A missing card_token or card_mode
     * key stops the payment with a JSONException that is only reported.
     */
    private void makePayment(JSONObject selectedCard, String cvv) {

        Params requiredParams = new Params();
        try {
            requiredParams.put("ccvv", cvv);
            requiredParams.put("store_card_token", selectedCard.getString("card_token"));
            startPaymentProcessActivity(PayU.PaymentMode.valueOf(selectedCard.getString("card_mode")), requiredParams);
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Asks for confirmation before deleting; the dialog is not cancelable. OK deletes only when a
     * network is available and otherwise shows the no-internet snackbar.
     */
    private void confirmDelete(final JSONObject selectedCard) {

        try {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Delete card")
                    .setCancelable(false)
                    .setMessage("Do you want to delete " + selectedCard.getString("card_no") + " ?")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //Deleting card.
                            if (Utils.isNetworkAvailable(getActivity()))
                                deleteCard(selectedCard);
                            else
                                Utils.showSnackBar(getString(R.string.no_internet), getActivity(), -1);

                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Sends PayU's delete_user_card command with the user's credentials and the card token through
     * the same listener as the fetch. The reply therefore lands in onGetResponse, which looks for
     * "deleted successfully". A fresh progress dialog is shown here and dismissed there.
     */
    private void deleteCard(JSONObject selectedCard) {

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        try {
            HashMap<String, String> varList = new HashMap<String, String>();
            varList.put("var1", PayU.userCredentials);
            varList.put("var2", selectedCard.getString("card_token"));
            List<NameValuePair> postParams = PayU.getInstance(getActivity()).getParams("delete_user_card", varList);
            GetResponseTask getStoredCards = new GetResponseTask(this);
            getStoredCards.execute(postParams);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Dismisses whichever progress dialog the field holds last, if it is still showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Posts a new order for the current addresses to the orders API with the given pay type. The
     * reply arrives in createPayuOrderSuccessful or createPayuOrderFailed, which go on to
     * connectToPayu or to the failure handling.
     */
    @Override
    public void createOrderPayu(String paytype) {


        int shipping_id = AddressUtil.getShipping_id();
        int billing_id = AddressUtil.getBilling_id();

        // A shipping id of -1 is replaced by the billing id. Example: shipping -1 and billing 12
        // send 12 for both; shipping 7 and billing 12 send 7 and 12.
        shipping_id = shipping_id == -1 ? billing_id : shipping_id;

        Logger.v("", "Shipping Id: " + shipping_id);
        Logger.v("", "Billing Id: " + billing_id);

        // Start of the timing that the create-order events report.
        mStartTime = System.currentTimeMillis();
        String url = "https://api.shop.example/api/v1/user/orders";

        // This replaces the mProgressDialog reference. The new dialog is dismissed in
        // createPayuOrderSuccessful, connectToPayu, createPayuOrderFailed, or below when the
        // request cannot be built.
        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.creating_payu_order), false);
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        HashMap<String, String> headerMap = new HashMap<>();

        try {
            //create headers
            headerMap.put("Token", getString(R.string.token));
            headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            Logger.v("", "Device-ID: " + NetworkUtil.getDeviceId(getActivity()));
            // The auth headers come from the saved login response, each one being the first
            // element of the matching array under mHeaders. A missing key or malformed JSON throws
            // JSONException, which dismisses the dialog and sends no request.
            JSONObject loginResponseJson = new JSONObject(sharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
            headerMap.put("Access-Token", loginResponseJson.getJSONArray("Access-Token").get(0).toString());
            headerMap.put("Client", loginResponseJson.getJSONArray("Client").get(0).toString());
            headerMap.put("Token-Type", loginResponseJson.getJSONArray("Token-Type").get(0).toString());
            Logger.v("", "Token-Type: " + loginResponseJson.getJSONArray("Token-Type").get(0).toString());
            headerMap.put("Uid", loginResponseJson.getJSONArray("Uid").get(0).toString());
            headerMap.put("app_source", NetworkUtil.getSource());
            headerMap.put("app_version", NetworkUtil.getAppVersion());
            headerMap.put("Sub-App", EventManager.SUB_APP);

            //create params
            JSONObject body = new JSONObject();
            // Body shape is {"order": {"shipping_address": "7", "billing_address": "12",
            // "pay_type": ...}}, with the ids sent as strings.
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

            // A new task is made for each request, with this fragment as the loader that receives
            // the callbacks.
            mPayuCreateOrderAsync = new PayuCreateOrderAsync(this);
            mPayuCreateOrderAsync.executeTask(request);

        } catch (JSONException e) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }


    }


    /**
     * Saves the reply body and code in preferences, where the cancel event reads them, parses the
     * reply into mCreateOrderPayu and continues to connectToPayu before tagging success.
     */
    @Override
    public void createPayuOrderSuccessful(Response response) {

        try {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mEndTime = System.currentTimeMillis();
            Logger.v(TAG, "Payu Create Order: " + response.getBody().toString());
            mAppSharedPrefs.setCreateOrderResponse(response.getBody().toString());
            mAppSharedPrefs.setCreateOrderResponseCode(response.getResponseCode());
            Gson gson = new Gson();
            // A parse failure, or missing order details further down, throws into the catch, which
            // treats the reply as a failure.
            mCreateOrderPayu = gson.fromJson(response.getBody(), CreateOrderPayu.class);
            payuOrderCreated = true;


            connectToPayu(mPayuId, mAmount, mPayType);


            tageCreateOrderSuccessEvent(response, mCreateOrderPayu.getOrderDetails().getLtvTotal());


        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " PayU Order create response issue " + response.getBody() + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " PayU Order create response issue " + response.getBody() + "\n" + e.toString()));


            // Any exception lands here, even one raised after connectToPayu has already run.
            // createPayuOrderFailed then resets payuOrderCreated.
            createPayuOrderFailed(response);


        }
    }

    /**
     * Does nothing unless the fragment is still attached. Code 0 is shown as no connection. Code
     * 422 shows the server's errors text, sends the user to the cart tab and finishes the
     * activity. Any other code tags the failure, reports it and shows a snackbar.
     */
    @Override
    public void createPayuOrderFailed(Response response) {

        if (isAdded()) {
            mEndTime = System.currentTimeMillis();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            payuOrderCreated = false;

            if (response.getResponseCode() == 0) {
                Utils.showSnackbar("No Internet Connection.", getActivity());
            } else if (response.getResponseCode() == 422) {
                if (isAdded()) {
                    JSONObject jsonObject = null;
                    try {
                        // The 422 body must hold an errors string; otherwise the JSONException is
                        // only reported and the user stays on this screen.
                        jsonObject = new JSONObject(response.getBody());
                        Toast.makeText(getActivity(), jsonObject.getString("errors"), Toast.LENGTH_LONG).show();
                        Utils.startTabbedHomeActivityWithTarget(getActivity(), "Cart");
                        tagCreateOrderFailedEvent(response);
                        getActivity().finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(new Throwable(TAG + " Payu Order Failed " + response.getBody() + "\n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + " Payu Order Failed " + response.getBody() + "\n" + e.toString()));

                    }
                }
            } else {

                tagCreateOrderFailedEvent(response);
                Crashlytics.logException(new Throwable(TAG + " PayU Order Failed" + response.getBody() + "\n"));
                FirebaseCrash.report(new Exception(TAG + " PayU Order Failed" + response.getBody() + "\n"));

                Utils.showSnackbar("Failed to create Payu Order", getActivity());
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("Response Code", response.getResponseCode());
                hashMap.put("Response Body", response.getBody());
            }
        }
    }


    /**
     * Sends the create-order failure to EventManager under two event names, and to NewEventManager
     * as "Create Order" with state Failure. Everything sits in one try, so an exception drops the
     * remaining events and is only reported.
     */
    private void tagCreateOrderFailedEvent(Response response) {

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
            map.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            map.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
            map.put("Synera Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY));
            map.put("Referral Money Used", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT));
            map.put("Wallet Discount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(String.valueOf(PaymentRelatedInfo.WALLET_DISCOUNT)));
            map.put("Response Code", "" + response.getResponseCode());
            map.put("Response", response.getBody());
            map.put("Pay Type", PaymentActivity.PAY_TYPE);
            // Elapsed time is mEndTime minus mStartTime, both set around the order request.
            map.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
            EventManager.tagEvent(EventManager.getCreateOrderFailedEventTag(), map);
            EventManager.tagEvent("Create Order Failed", map);
            HashMap<String, String> newMap = new HashMap<String, String>();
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
            newMap.put("Order Amount", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
            newMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
            newMap.put("Response", response.getBody());
            newMap.put("Response Code", String.valueOf(response.getResponseCode()));
            newMap.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
            // Same offers format as in the cancel event, without a coupon entry.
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

            offers = offers.trim();
            if (offers.equals("")) {
                offers = "NA";
            }
            newMap.put("Offers", offers);
            NewEventManager.tagNewEvent("Create Order", newMap);
        }catch (Exception e){
            Crashlytics.logException(new Throwable("tag create order fail event" + e.getMessage()));
            FirebaseCrash.report(new Exception("tag create order fail event" + e.getMessage()));
        }
    }

    /**
     * Success counterpart of the failure events. ltvTotal comes from the parsed create-order reply
     * and fills both the INR total and the order amount.
     */
    private void tageCreateOrderSuccessEvent(Response response, Double ltvTotal) {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Order Currency Total", PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.ORDER_TOTAL));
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
        EventManager.tagEvent("Create Order Success", map);

        HashMap<String, String> newMap = new HashMap<String, String>();
        newMap.put("Event State", "Success");
        newMap.put("Pay Type", PaymentActivity.PAY_TYPE);
        try {
            Gson gson = new Gson();
            // The order number comes from parsing the same body as an OrderPlaceResponse; any
            // failure just leaves it out.
            OrderPlaceResponse orderPlaceResponse = gson.fromJson(response.getBody(), OrderPlaceResponse.class);
            newMap.put("Order Number", orderPlaceResponse.getNumber());
        } catch (Exception e) {
        }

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
        newMap.put("Order Amount", String.valueOf(ltvTotal));
        newMap.put("Product Discount Price", PaymentRelatedInfo.DISCOUNT);
        newMap.put("Response", response.getBody());
        newMap.put("Response Code", String.valueOf(response.getResponseCode()));
        newMap.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        String offers = "";
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFUND_MONEY)) {
            offers = offers + "mir:" +  PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFUND_MONEY) + " ";
        }
        if (!StringUtils.isStringZero(PaymentRelatedInfo.REFERRAL_DISCOUNT)) {
            offers = offers + "ref:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.REFERRAL_DISCOUNT) + " ";
        }
        if (!StringUtils.isStringZero(PaymentRelatedInfo.WALLET_DISCOUNT)) {
            offers = offers + "wal:" + PaymentRelatedInfo.CURRENCY_SYMBOL.concat(PaymentRelatedInfo.WALLET_DISCOUNT) + " ";
        }
        // The coupon comes from mCreateOrderPayu, which the caller sets before this runs.
        if (mCreateOrderPayu != null && mCreateOrderPayu.getOrderDetails().getCouponCode() != null) {
            offers = offers + "cpn:" + mCreateOrderPayu.getOrderDetails().getCouponCode();
        }
        offers = offers.trim();
        if (offers.equals("")) {
            offers = "NA";
        }
        newMap.put("Offers", offers);
        NewEventManager.tagNewEvent("Create Order", newMap);
    }



    /**
     * Runs only after a create-order reply has parsed. It copies the server's PayU parameters into
     * a map, sets PayU's static hashes, and writes the amount, the parameters and the merchant key
     * as extras on the activity's intent. It then opens the CVV dialog for the tapped card or the
     * new-card form.
     */
    private void connectToPayu(int id, double amount, String paytype) {

        if (payuOrderCreated) {

            try {
                HashMap<String, String> params = new HashMap<String, String>();

                String success_url = "https://api.shop.example/api/v1/orders/payu_response";
                String failure_url = "https://api.shop.example/api/v1/orders/payu_response";

                // Staging test builds swap the base address: with the staging flag set it becomes
                // ApiUrls.BASE_URL_STAGING, otherwise the stored server IP is replaced with the
                // production base. replaceAll treats its first argument as a regular expression.
                if (AppConfig.testForStaging()) {
                    if (new SharedPreferencesManager(Synera.getAppContext()).getStagingApkTest()) {
                        success_url = success_url.replaceAll("https://api.shop.example/api/v1/", ApiUrls.BASE_URL_STAGING);
                        failure_url = failure_url.replaceAll("https://api.shop.example/api/v1/", ApiUrls.BASE_URL_STAGING);
                    } else {
                        success_url = success_url.replaceAll(mAppSharedPrefs.getServerIp(), "https://api.shop.example/api/v1/");
                        failure_url = failure_url.replaceAll(mAppSharedPrefs.getServerIp(), "https://api.shop.example/api/v1/");
                    }
                }


                params.put("surl", success_url);
                params.put("furl", failure_url);
                params.put("productinfo", mCreateOrderPayu.getPayuMobileCreateParams().getProductinfo());
                params.put("txnid", mCreateOrderPayu.getPayuMobileCreateParams().getTxnid());
                // A null email is sent as an empty string; the other values are copied as they
                // are.
                params.put("email", mCreateOrderPayu.getPayuMobileCreateParams().getEmail() == null ? "" : mCreateOrderPayu.getPayuMobileCreateParams().getEmail());
                params.put("firstname", mCreateOrderPayu.getPayuMobileCreateParams().getFirstname());
                // user_credentials is the merchant id from the manifest meta-data
                // payu_merchant_id, a colon, and the accountable id, for example "M:42" for
                // merchant M and id 42. It is added only when that id is non-null.
                // getApplicationInfo can throw NameNotFoundException, which is handled below.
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

                // The amount put on the intent is the order total from the server reply.
                double finalAmount = mCreateOrderPayu.getOrderDetails().getTotal();

                // These static hashes are overwritten on every order. A non-null PayU.paymentHash
                // is what lets a later row tap skip order creation.
                PayU.merchantCodesHash = mCreateOrderPayu.getPayuMobileCreateParams().getMerchantIbiboCodes();
                PayU.paymentHash = mCreateOrderPayu.getPayuMobileCreateParams().getHash();
                PayU.vasHash = mCreateOrderPayu.getPayuMobileCreateParams().getVasForMobileSdk();
                PayU.ibiboCodeHash = mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk();

                Logger.v("Pay Hash", "PAYHASH MERCHANTCODE HASH: " + mCreateOrderPayu.getPayuMobileCreateParams().getMerchantIbiboCodes());
                Logger.v("Pay Hash", "PAYHASH: " + mCreateOrderPayu.getPayuMobileCreateParams().getHash());
                Logger.v("Pay Hash", "PAYHASH VAS: " + mCreateOrderPayu.getPayuMobileCreateParams().getVasForMobileSdk());
                Logger.v("Pay Hash", "PAYHASH IBIBO: " + mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());

                // keep the ibibo codes hash in the preferences
                mAppSharedPrefs.setIbibiHash(mCreateOrderPayu.getPayuMobileCreateParams().getPaymentRelatedDetailsForMobileSdk());

                // Each of the four optional card hashes replaces its static value only when the
                // reply carries a non-blank value; otherwise the previous one stays.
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
                // Each parameter becomes a string extra on the hosting activity's intent, next to
                // the amount.
                getActivity().getIntent().putExtra("amount", finalAmount);
                for (String key : params.keySet()) {
                    getActivity().getIntent().putExtra(key, params.get(key));
                }

                if (params.containsKey("drop_category")) {
                    PayU.dropCategory = params.get("drop_category").replaceAll("\\s+", "");
                }
                if (params.containsKey("enforce_paymethod")) {
                    PayU.enforcePayMethod = params.get("enforce_paymethod");

                }
                // Copying user_credentials into PayU.userCredentials sets the value that
                // fetchStoredCards and deleteCard send as var1.
                if (params.containsKey("user_credentials")) {
                    PayU.userCredentials = params.get("user_credentials");
                }

                // The key extra is the merchant id, read again from the manifest meta-data.
                getActivity().getIntent().putExtra("key", getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("payu_merchant_id"));


                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // isCardClicked is set only by a tap on a stored card row. It decides between the
                // CVV dialog for that card and the new-card form. The new-card button clears it.
                if (isCardClicked) {
                    cardClicked(mCardJsonObject);
                } else {
                    showCardDetailFragment();

                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Issue Connecting to PayU issue\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Issue Connecting to PayU issue\n" + e.toString()));
                // If the package info lookup fails, the flow stops here with a snackbar, and
                // neither the CVV dialog nor the card form opens.
                Utils.showSnackbar("Issue connecting to Payu", getActivity());
            }

        }

    }

    /**
     * Adds one fixed entry to outState before the superclass saves its state, so the saved bundle
     * always holds at least that key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
