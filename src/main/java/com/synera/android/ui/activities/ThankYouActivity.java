/*
 * Shows the outcome of an order placement and reports it to the app's analytics and crash
 * channels. onCreate reads the "response" intent extra and parses it with Gson into an
 * OrderPlaceResponse. If that works, it shows the order number and tags per-item and order-level
 * success events. If the extra is missing or any step throws, it shows a failure screen and tags
 * failure events built from AddressUtil addresses and the static PaymentRelatedInfo values. The
 * fields mOrderPlaceResponse, intOrderId and mTotal are set once in onCreate and read later by the
 * button handlers and tagging helpers, so those helpers must run after onCreate has filled them.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.localytics.android.Localytics;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CartAsync;
import com.synera.android.async.CartSyncAsync;
import com.synera.android.async.SubmitCreditToServerAsync;
import com.synera.android.managers.ClevertapManager;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.LocalyticsManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.OrderPlacedResponse.ItemDetail;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;

import io.branch.referral.Branch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import static com.synera.android.Utils.StringUtils.isStringZero;
import static com.synera.android.managers.EventManager.VIEW_ORDER_THANKYOU;
import static com.synera.android.managers.EventManager.getEmailIdKey;
import static com.synera.android.managers.EventManager.getEmailIdValue;
import static com.synera.android.managers.EventManager.tagEvent;
import static com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo.CURRENCY_SYMBOL;
import static com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo.DISCOUNT;
import static com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo.ORDER_TOTAL;
import static com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo.REFERRAL_DISCOUNT;
import static com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo.REFUND_MONEY;
import static com.synera.android.models.PaymentRelatedInfo.PaymentRelatedInfo.WALLET_DISCOUNT;
import static com.synera.android.ui.activities.PaymentActivity.PAY_TYPE;

/**
 * Order result screen that also acts as a CartAsync.CartLoader and a
 * SubmitCreditToServerAsync.CreditSubmitListener. The cart callbacks ignore their results, and the
 * credit callbacks only log or show a toast. Three buttons lead away from it: home (also wired to
 * Up and Back), rate the app, and view order, which remote config can switch on.
 */
public class ThankYouActivity extends AnimationActivity implements CartAsync.CartLoader, SubmitCreditToServerAsync.CreditSubmitListener {

    /**
     * Prefixed to log lines and to every crash report message sent from this class, so reports can
     * be traced back to this screen.
     */
    private final String TAG = ThankYouActivity.class.getSimpleName();
    /**
     * Order number label; it is looked up and filled only on the success path, so it stays null
     * when the order failed.
     */
    TextView id;
    /**
     * Kept so that onDestroy can cancel the cart task started by loadCart; it is null until
     * loadCart runs.
     */
    private CartAsync mAsync;
    /**
     * Null until Gson parsing succeeds and possibly partly filled when parsing or tagging threw.
     * That is why the failure and rate-the-app helpers read it inside try blocks or behind null
     * checks.
     */
    private OrderPlaceResponse mOrderPlaceResponse;
    /**
     * Server order id. It keeps the int default 0 unless parsing reaches the assignment, and
     * viewOrder treats 0 as "no order to show".
     */
    int intOrderId;
    /**
     * Lifetime-value total from the order details. It stays null when no order was parsed, and it
     * is passed as the event value and as the profile increment amount.
     */
    Double mTotal;

    /**
     * Source of the user name, email, login method flags and the remote config cache expiry used
     * below.
     */
    SharedPreferencesManager mAppSharedPrefs;
    /**
     * Shared remote config instance; it supplies the VIEW_ORDER_THANKYOU flag read in onCreate.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Cancelled in onDestroy when non-null; nothing in this class assigns it, so that check
     * normally sees null.
     */
    private CartSyncAsync mCartSyncAsync;
    /**
     * Filled by sendGATrackingData with the parsed order's item list.
     */
    List<ItemDetail> mOrderedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyou);

        //set toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // getSupportActionBar is non-null here only because setSupportActionBar was called with
        // the toolbar just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Thank You!");


        mAppSharedPrefs = new SharedPreferencesManager(Synera.getAppContext());
        mFirebaseRemoteConfig= FirebaseRemoteConfigSingleton.getInstance();
        // The fetch is asynchronous and honours the cache expiry stored in preferences; the result
        // is applied only in the completion callback.
        mFirebaseRemoteConfig.fetch( mAppSharedPrefs.getFirebaseRemoteConfigCacheExpiry())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {
                            Logger.d(TAG, "Fetch success");
                            // Activation makes the fetched values visible to later get calls. The
                            // getBoolean read a few lines below runs before this callback can
                            // fire, so it sees the previously active values.
                            mFirebaseRemoteConfig.activateFetched();


                        }
                    }
                });




        final LinearLayout order_no_layout = (LinearLayout) findViewById(R.id.order_no_layout);
        final TextView woohooTextView = (TextView) findViewById(R.id.woohooTextView);
        final TextView order_status = (TextView) findViewById(R.id.order_status);
        final RippleView contactSupport = (RippleView) findViewById(R.id.contact_support_ripple_view);



        final RippleView continueShoppingRippleView = (RippleView) findViewById(R.id.continue_ripple_view);
        continueShoppingRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                goHomeScreen();
            }
        });

        final RippleView rateTheApp = (RippleView) findViewById(R.id.rate_ripple_view);
        rateTheApp.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Utils.rateTheApp(ThankYouActivity.this);
                rateTheAppEventTag();
            }
        });

        final RippleView viewOrder = (RippleView)findViewById(R.id.view_order_ripple_view);
        final Button viewOrderButton= (Button)findViewById(R.id.viewOrderButton);
        // The view-order button and its listener exist only when the remote flag is true. When the
        // flag is false, viewOrder() can never be triggered from this screen.
        if(mFirebaseRemoteConfig.getBoolean(VIEW_ORDER_THANKYOU))
        {   viewOrder.setVisibility(View.VISIBLE);
            viewOrderButton.setVisibility(View.VISIBLE);

            viewOrder.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    viewOrder();
                }
            });
        }else {
            viewOrder.setVisibility(View.GONE);
            viewOrderButton.setVisibility(View.GONE);
        }
        // A non-null "response" extra is what separates the success path from the failure path. A
        // null extra goes straight to the failure UI and the support button.
        if (getIntent().getStringExtra("response") != null) { //response from server

            // Parse the response from the server in OrderPlaceResponse object

            Gson gson = new Gson();
            String responseString = getIntent().getStringExtra("response");
            try {

                // A malformed JSON string makes Gson throw, and the catch below turns that into
                // the failed-order UI.
                mOrderPlaceResponse = gson.fromJson(responseString, OrderPlaceResponse.class);

                // From here on intOrderId is non-zero only if the server sent a non-zero id, which
                // enables viewOrder.
                intOrderId = mOrderPlaceResponse.getId();

                Logger.d("OrderSuccessful", "" + mOrderPlaceResponse.toString());
                // mTotal must be set before sendGATrackingData and tagOrderSuccessEvent, because
                // the event value and profile increment read it.
                mTotal = mOrderPlaceResponse.getOrderDetails().getLtvTotal();
                // Relies on mOrderPlaceResponse being assigned above; it reads the item list,
                // order number, total and shipping from it.
                sendGATrackingData();

                // Payload for the charged event. It mixes fields from the server response with the
                // static PaymentRelatedInfo and PAY_TYPE values, so those statics must still hold
                // this order's payment data.
                HashMap<String, Object> chargeDetails = new HashMap<>();

                chargeDetails.put("Amount", mTotal);
                chargeDetails.put("Charged ID", mOrderPlaceResponse.getNumber());
                chargeDetails.put("Currency Total", PaymentRelatedInfo.ORDER_TOTAL);
                chargeDetails.put("Currency Symbol", PaymentRelatedInfo.CURRENCY_SYMBOL);
                chargeDetails.put("Payment Mode", PAY_TYPE);
                chargeDetails.put("Billing Country", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
                chargeDetails.put("Shipping Country", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
                ArrayList<HashMap<String,Object>> items = new ArrayList<>();


                int totalQuantity = 0;
                // For each line item, this drops the design from the most-likely list, builds a
                // per-item map, adds its quantity and tags a per-product success event. For
                // example, quantities 2 and 1 give a Total Quantity of 3.
                for (int i = 0; i < mOrderPlaceResponse.getOrderDetails().getItemDetails().size(); i++) {

                    // Calling toString on the design id needs it to be non-null. A null id throws
                    // out of the whole block into the failure catch.
                    EventManager.removeMostLikelyProductIfBought(mOrderPlaceResponse.getOrderDetails().getItemDetails().get(i).getDesignId().toString());



                    ItemDetail product = new ItemDetail();
                    product = mOrderPlaceResponse.getOrderDetails().getItemDetails().get(i);

                    HashMap<String, Object> item = new HashMap<>();
                    item.put("Product Id", product.getDesignId());
                    item.put("Title", product.getTitle());
                    item.put("Category Name", product.getCategoryName());
                    item.put("Product Price", product.getSoldAtPrice());
                    item.put("Quantity", product.getQuantity());

                    items.add(item);


                    totalQuantity += product.getQuantity();
                    // tagProductPurchaseSuccessEvent catches its own exceptions, so a bad item
                    // there does not stop the loop or flip the screen to failure.
                    tagProductPurchaseSuccessEvent(mOrderPlaceResponse.getOrderDetails().getItemDetails().get(i));
                }

                chargeDetails.put("Total Quantity", totalQuantity);
                // Sent once, after the loop, so the charge carries the complete item list and the
                // summed quantity.
                ClevertapManager.tagClevertapChargedEvent(chargeDetails,items);

                // Must come after mOrderPlaceResponse and mTotal are set. Exceptions from it that
                // are not caught inside it reach the catch below.
                tagOrderSuccessEvent();

                // Success UI. The order number row and the headline become visible, and the
                // view-order row is shown regardless of the remote flag.
                order_status.setText("Order Placed Successfully");
                woohooTextView.setVisibility(View.VISIBLE);
                order_no_layout.setVisibility(View.VISIBLE);
                viewOrder.setVisibility(View.VISIBLE);

                id = (TextView) findViewById(R.id.order_no);
                id.setText(" " + mOrderPlaceResponse.getNumber());

            } catch (Exception e) {
                order_status.setText("Order could not be placed");
                woohooTextView.setVisibility(View.GONE);
                order_no_layout.setVisibility(View.GONE);
                viewOrder.setVisibility(View.GONE);
                getSupportActionBar().setTitle("Order Failed");
                rateTheApp.setVisibility(View.GONE);
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Order Response Exception", e);

                // The same failure is reported to the internal crash manager, Crashlytics and
                // Firebase crash reporting, each with the TAG prefix.
                Crashlytics.logException(new Throwable(TAG + " Order Response Exception\n"+e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Order Response Exception\n"+e.toString()));
                // The failure event takes addresses from AddressUtil rather than from the possibly
                // half-parsed response.
                tagOrderFailEvent();
            }

        } else {

            // No server response at all. This branch is the only one that shows the
            // contact-support button and wires its click.
            order_status.setText("Order could not be placed");
            woohooTextView.setVisibility(View.GONE);
            order_no_layout.setVisibility(View.GONE);
            viewOrder.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Order Failed");
            rateTheApp.setVisibility(View.GONE);
            contactSupport.setVisibility(View.VISIBLE);

            //Support Call

            contactSupport.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    Utils.contactSupport(ThankYouActivity.this);
                }
            });

            tagOrderFailEvent();
        }
    }

    /**
     * Opens the order details screen for the parsed order and finishes this one, so Back from the
     * details screen does not return here.
     */
    private void viewOrder()
    {

        // An id of 0 means no order was parsed (or the server returned 0), and the click then does
        // nothing.
        if(intOrderId!=0) {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", String.valueOf(intOrderId));
            bundle.putString("source", "ThankYouActivity");

            // The order number is optional extra data; the details screen still gets orderId and
            // source without it.
            if (mOrderPlaceResponse != null) {
                String orderNumber = mOrderPlaceResponse.getNumber();
                bundle.putString("orderNumber", orderNumber);
            }
            tagViewOrderClickEvent(intOrderId);
            Intent intent = new Intent(this, OrderInformationActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    /**
     * Sends a "View Order Clicked" event keyed by the user's email and the numeric order id passed
     * in.
     */
    private void tagViewOrderClickEvent(int id){
        EventManager.log("View Order clicked ");
        HashMap<String,String> orderClickLocalyticsMap = new HashMap<>();
        orderClickLocalyticsMap.put(getEmailIdKey(), getEmailIdValue());
        orderClickLocalyticsMap.put("Order ID", String.valueOf(id));
        tagEvent("View Order Clicked",orderClickLocalyticsMap);
    }

    /**
     * Builds a per-item failure event with the same keys as the success event. User email and name
     * are read from the parsed order, and any exception, such as a null response, is reported
     * instead of thrown.
     */
    private void tagProductPurchaseFailureEvent(ItemDetail itemDetail){
        try {
            HashMap<String, String> map = new HashMap();
            map.put(getEmailIdKey(), mOrderPlaceResponse.getOrderDetails().getUserEmail());
            map.put("User Name",mOrderPlaceResponse.getOrderDetails().getUserName());
            map.put("Product Id", String.valueOf(itemDetail.getDesignId()));
            map.put("Product Title", itemDetail.getTitle());
            map.put("Product Price", String.valueOf(itemDetail.getPrice()));
            map.put("Product Discount Price", String.valueOf(itemDetail.getSoldAtPrice()));
            // The currency symbol is prefixed by string concatenation: a symbol of "$" and
            // REFUND_MONEY of "50" give "$50". WALLET_DISCOUNT goes through String.valueOf first.
            map.put("Synera Money Used", CURRENCY_SYMBOL.concat(REFUND_MONEY));
            map.put("Referral Money Used", CURRENCY_SYMBOL.concat(REFERRAL_DISCOUNT));
            map.put("Wallet Discount", CURRENCY_SYMBOL.concat(String.valueOf(WALLET_DISCOUNT)));
            map.put("Product Discount Percent", String.valueOf(itemDetail.getDiscount()));
            map.put("Product Category", itemDetail.getCategoryName());
            map.put("Product Rating", String.valueOf(itemDetail.getRating()));
            map.put("Number of Ratings", String.valueOf(itemDetail.getNumberOfRatings()));
            map.put("Number of Reviews",String.valueOf(itemDetail.getNumberOfReviews()));
            map.put("Product Designer", itemDetail.getDesignerName());
            map.put("Purchased Product Quantity",String.valueOf(itemDetail.getQuantity()));
            map.put("Available Product Quantity",String.valueOf(itemDetail.getActualDesignQty()));

            // Only the first option value's name is reported as the size. A null variant or an
            // empty option list leaves the key out of the map.
            if(itemDetail.getVariants()!=null && itemDetail.getVariants().getOptionTypeValues().size()>0){
                map.put("Product Variant Size",itemDetail.getVariants().getOptionTypeValues().get(0).getPName());
            }

            tagEvent("Product Purchase Failure", map);
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG +" \n"+e.toString()));
            FirebaseCrash.report(new Exception(TAG +" \n"+e.toString()));

        }
    }

    /**
     * Sends two events for one purchased item: a legacy "Product Purchase Success" through
     * EventManager and a "Product Purchase" through NewEventManager with partly different key
     * names. The try lets one failing item be reported without stopping the caller's loop.
     */
    private void tagProductPurchaseSuccessEvent(ItemDetail itemDetail){
        try {
            EventManager.log("Product Purchase Success");
            HashMap<String, String> map = new HashMap();
            // The legacy map takes email and name from the order details, while the second map
            // below takes them from NewEventManager and preferences.
            map.put(getEmailIdKey(), mOrderPlaceResponse.getOrderDetails().getUserEmail());
            map.put("User Name",mOrderPlaceResponse.getOrderDetails().getUserName());
            map.put("Product Id", String.valueOf(itemDetail.getDesignId()));
            map.put("Product Title", itemDetail.getTitle());
            map.put("Product Price", String.valueOf(itemDetail.getPrice()));
            map.put("Product Discount Price", String.valueOf(itemDetail.getSoldAtPrice()));
            map.put("Synera Money Used", CURRENCY_SYMBOL.concat(REFUND_MONEY));
            map.put("Referral Money Used", CURRENCY_SYMBOL.concat(REFERRAL_DISCOUNT));
            map.put("Wallet Discount", CURRENCY_SYMBOL.concat(String.valueOf(WALLET_DISCOUNT)));
            map.put("Product Discount Percent", String.valueOf(itemDetail.getDiscount()));
            map.put("Product Category", itemDetail.getCategoryName());
            map.put("Product Rating", String.valueOf(itemDetail.getRating()));
            map.put("Number of Ratings", String.valueOf(itemDetail.getNumberOfRatings()));
            map.put("Number of Reviews",String.valueOf(itemDetail.getNumberOfReviews()));
            map.put("Product Designer", itemDetail.getDesignerName());
            map.put("Purchased Product Quantity",String.valueOf(itemDetail.getQuantity()));
            map.put("Available Product Quantity",String.valueOf(itemDetail.getActualDesignQty()));

            if(itemDetail.getVariants()!=null && itemDetail.getVariants().getOptionTypeValues().size()>0){
                map.put("Product Variant Size",itemDetail.getVariants().getOptionTypeValues().get(0).getPName());
            }

            tagEvent("Product Purchase Success", map);

            // The new-style map uses keys such as "productId" and "productTitle" instead of the
            // legacy "Product Id" and "Product Title".
            HashMap<String, String> newMap = new HashMap<>();
            newMap.put("Email Id",NewEventManager.getEmailId());

            // A stored name that is null or only whitespace falls back to the stored email; a name
            // of "  " reports the email instead.
            if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
                newMap.put("User Name", mAppSharedPrefs.getUserName());
            else newMap.put("User Name", mAppSharedPrefs.getUserEmail());

            newMap.put("productId",String.valueOf(itemDetail.getDesignId()));
            newMap.put("Product Rating", String.valueOf(itemDetail.getRating()));
            newMap.put("Number of Ratings", String.valueOf(itemDetail.getNumberOfRatings()));
            newMap.put("Number of Reviews",String.valueOf(itemDetail.getNumberOfReviews()));
            newMap.put("Available Product Quantity",String.valueOf(itemDetail.getActualDesignQty()));
            newMap.put("Purchased Product Quantity",String.valueOf(itemDetail.getQuantity()));
            newMap.put("Product Designer", itemDetail.getDesignerName());
            newMap.put("Product Discount Price", String.valueOf(itemDetail.getSoldAtPrice()));
            newMap.put("Product Price", String.valueOf(itemDetail.getPrice()));
            newMap.put("Product Category", itemDetail.getCategoryName());
            newMap.put("productTitle", itemDetail.getTitle());
            newMap.put("Product Discount Percent", String.valueOf(itemDetail.getDiscount()));
            // Ties every product event to the order number so they can be grouped per order.
            newMap.put("Order Number",mOrderPlaceResponse.getNumber());
            NewEventManager.tagNewEvent("Product Purchase",newMap);

        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG +" \n"+e.toString()));
            FirebaseCrash.report(new Exception(TAG +" \n"+e.toString()));
        }

    }

    /**
     * Sends the order-level success events. The new-style "Payment" event goes first, then the
     * legacy map goes out under the PAYMENT_OPTION name and as "Payment Success", then the Branch
     * action and the profile updates follow. It is called only from onCreate's success path, after
     * mOrderPlaceResponse and mTotal are set.
     */
    private void tagOrderSuccessEvent() {
        EventManager.log("Order success");
        tagNewOrderSuccessEvent();
        HashMap<String, String> map = new HashMap();
        map.put(getEmailIdKey(), getEmailIdValue());

        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
            map.put("User Name", mAppSharedPrefs.getUserName());
        else map.put("User Name", mAppSharedPrefs.getUserEmail());

        map.put("Order Currency Total", CURRENCY_SYMBOL.concat(ORDER_TOTAL));
        map.put("Product Discount Price", DISCOUNT);
        map.put("Synera Money Used", CURRENCY_SYMBOL.concat(REFUND_MONEY));
        map.put("Referral Money Used", CURRENCY_SYMBOL.concat(REFERRAL_DISCOUNT));
        map.put("Wallet Discount",CURRENCY_SYMBOL.concat(String.valueOf(WALLET_DISCOUNT)));
        map.put("Payment Method", PAY_TYPE);
        // The legacy event name comes from the PAYMENT_OPTION intent extra, so its name varies
        // with the payment option.
        String event = getIntent().getStringExtra("PAYMENT_OPTION");
        // From its only caller this extra is already known to be non-null, so the block always
        // runs there.
        if (getIntent().getStringExtra("response") != null) {
            // Billing, shipping and totals each have their own try. A missing billing address
            // fills "exception" placeholders and is reported, but shipping and totals are still
            // attempted.
            try {
                map.put("Billing City", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCity());
                map.put("Billing Country", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
                map.put("Billing Pincode", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getPincode());
                map.put("Billing State", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getState());
            } catch (Exception e) {
                map.put("Billing City", "exception");
                map.put("Billing Country", "exception");
                map.put("Billing Pincode", "exception");
                map.put("Billing State", "exception");
                CrashReportManager.logException(0, TAG, "Billing Address Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Billing Address Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Billing Address Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
            }

            try {
                map.put("Shipping City", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCity());
                map.put("Shipping Country", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
                map.put("Shipping Pincode", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getPincode());
                map.put("Shipping State", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getState());
            } catch (Exception e) {
                map.put("Shipping City", "exception");
                map.put("Shipping Country", "exception");
                map.put("Shipping Pincode", "exception");
                map.put("Shipping State", "exception");
                CrashReportManager.logException(0, TAG, "Shipping Address Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Shipping Address Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Shipping Address Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
            }

            // Coupon Code falls back to the literal "null" when absent. A failure here leaves the
            // three keys unset rather than filled with placeholders.
            try {
                map.put("Order Total", mOrderPlaceResponse.getOrderDetails().getTotal().toString());
                map.put("Coupon Used", mOrderPlaceResponse.getOrderDetails().getCouponUsed() ? "Yes" : "No");
                map.put("Coupon Code", mOrderPlaceResponse.getOrderDetails().getCouponCode()!=null?mOrderPlaceResponse.getOrderDetails().getCouponCode():"null");
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, "Order Total/Coupon Used/Coupon Code Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Order Total/Coupon Used/Coupon Code Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Order Total/Coupon Used/Coupon Code Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
            }

            // Unique counts line items, while the loop below sums quantities. For items 12 (qty 2)
            // and 34 (qty 1), Unique is 2, Total is 3 and Product Id is ["12","34"].
            map.put("Product Purchase Unique", String.valueOf(mOrderPlaceResponse.getOrderDetails().getItemDetails().size()));
            Integer totalProducts = 0;
            String ids = "";
            for (int i = 0; i < mOrderPlaceResponse.getOrderDetails().getItemDetails().size(); i++) {
                totalProducts = mOrderPlaceResponse.getOrderDetails().getItemDetails().get(i).getQuantity() + totalProducts;
                // The first id gets no leading comma, and later ones get ',"id"', which builds a
                // JSON-style quoted list once wrapped in brackets.
                if (i == 0) {
                    ids = "\"" + mOrderPlaceResponse.getOrderDetails().getItemDetails().get(i).getDesignId() + "\"";
                } else {
                    ids += ",\"" + mOrderPlaceResponse.getOrderDetails().getItemDetails().get(i).getDesignId() + "\"";
                }
            }

            map.put("Product Purchase Total", String.valueOf(totalProducts));
            map.put("Product Id", "[" + ids + "]");
            try {
                // The order total is passed as the event value. The try keeps a failing event name
                // or value from skipping Payment Success and the profile updates.
                EventManager.tagEvent(event, map, mTotal);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReportManager.logException(0, TAG, event + " tagging Exception", e);
                Crashlytics.logException(new Throwable(TAG + " Tagging exception " + event + "\n"+e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Tagging exception " + event + "\n"+e.toString()));
            }
            // Added after the payment-option event, so only "Payment Success" (and later uses of
            // this same map) carry the raw server response.
            map.put("Response", getIntent().getStringExtra("response").toString());
            tagEvent("Payment Success", map);

            // JSONObject.put can throw JSONException, so the catch reports it and the Branch
            // action still runs with whatever metadata was set.
            JSONObject metadata = new JSONObject();
            try {
                metadata.put("LTV", String.valueOf(mTotal));
            }catch (Exception e){
                e.printStackTrace();
                CrashReportManager.logException(0,TAG,"Branch metadata issue",e);
                Crashlytics.logException(new Throwable(TAG + " Branch Metadata issue\n"+e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Branch Metadata issue\n"+e.toString()));
            }
            // Records a "product_purchase" completed action with Branch, carrying LTV as a string
            // in the metadata.
            Branch.getInstance(Synera.getAppContext()).userCompletedAction("product_purchase",metadata);


            // The profile update is guarded so that its failures are reported without reaching
            // onCreate's catch and turning the screen to failure.
            try {
                setOrderRelatedLocalyticsProfileAttribute();
            }catch (Exception e){
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG +" \n"+e.toString()));
                FirebaseCrash.report(new Exception(TAG +" \n"+e.toString()));

            }


        }


    }

    /**
     * Builds the new-style "Payment" event with state Success. It records the cleaned payment
     * method, login source, user name, amounts, an offers summary, the order number, countries and
     * the raw response.
     */
    private void tagNewOrderSuccessEvent(){
        HashMap<String,String> newMap = new HashMap<>();
        newMap.put("Event State","Success");
        String paymentMethod= PAY_TYPE;
        // Removes the words Success and Failed from PAY_TYPE and trims, so "Card Success" becomes
        // "Card". replaceAll treats the pattern as a regex, which is plain text here.
        if(paymentMethod.contains("Success")) {
            paymentMethod = paymentMethod.replaceAll("Success","");
            paymentMethod = paymentMethod.trim();
        }
        if(paymentMethod.contains("Failed"))
        {
            paymentMethod = paymentMethod.replaceAll("Failed","");
            paymentMethod = paymentMethod.trim();
        }
        newMap.put("Payment Method", paymentMethod);
        newMap.put("Email Id",NewEventManager.getEmailId());
        // Login source is checked in a fixed order, Facebook then Google then Email. The first
        // true flag wins, and none gives "Could not Identify".
        if (mAppSharedPrefs.getFbLoggedIn())
            newMap.put("Login Info", "Facebook");
        else if (mAppSharedPrefs.getGoogleLoggedIn())
            newMap.put("Login Info", "Google");
        else if (mAppSharedPrefs.getEmailLoggedIn())
            newMap.put("Login Info", "Email");
        else
            newMap.put("Login Info", "Could not Identify");

        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
            newMap.put("User Name", mAppSharedPrefs.getUserName());
        else newMap.put("User Name", mAppSharedPrefs.getUserEmail());

        newMap.put("Order Currency Total", CURRENCY_SYMBOL.concat(ORDER_TOTAL));
        newMap.put("Product Discount Price", DISCOUNT);
        // The offers summary is built from tagged parts, each with a trailing space. With
        // REFUND_MONEY "50", REFERRAL_DISCOUNT zero, WALLET_DISCOUNT "20" and coupon "SAVE", a "$"
        // symbol gives "mir:$50 wal:$20 cpn:SAVE".
        String offers = "";
        if(!isStringZero(REFUND_MONEY)) offers+="mir:"+CURRENCY_SYMBOL.concat(REFUND_MONEY)+" ";
        if(!isStringZero(REFERRAL_DISCOUNT)) offers+="ref:"+CURRENCY_SYMBOL.concat(REFERRAL_DISCOUNT)+" ";
        if(!isStringZero(WALLET_DISCOUNT)) offers+="wal:"+CURRENCY_SYMBOL.concat(WALLET_DISCOUNT)+" ";
        try {
            // The amount and coupon share one try, so a missing LTV total also skips the coupon
            // part of the offers summary.
            newMap.put("Order Amount", mOrderPlaceResponse.getOrderDetails().getLtvTotal().toString());
            if(mOrderPlaceResponse.getOrderDetails().getCouponCode()!=null) offers += "cpn:" + mOrderPlaceResponse.getOrderDetails().getCouponCode();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Order Total/Coupon Used/Coupon Code Exception", e);
            Crashlytics.logException(new Throwable(TAG + " Order Total/Coupon Used/Coupon Code Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Order Total/Coupon Used/Coupon Code Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
        }
        // The trim removes the trailing space left by the last part, and an empty result is
        // reported as "NA".
        offers = offers.trim();
        if(offers.equalsIgnoreCase("")) offers="NA";
        newMap.put("Offers", offers);
        String event = getIntent().getStringExtra("PAYMENT_OPTION");


        // This line sits outside any try, and the caller does not catch around this method. A null
        // order number or response here propagates up to onCreate's catch.
        newMap.put("Order Number", mOrderPlaceResponse.getNumber());

        try {
            newMap.put("Billing Country",mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
        } catch (Exception e) {
            newMap.put("Billing Country", "exception");
        }


        try {
            newMap.put("Shipping Country", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
        } catch (Exception e) {
            newMap.put("Shipping Country", "exception");
        }

        // The raw response is taken from "Response Body" first and falls back to "response";
        // "Response Code" is added only when present.
        if (getIntent().hasExtra("Response Body"))
            newMap.put("Response", getIntent().getStringExtra("Response Body"));
        else if(getIntent().hasExtra("response")) newMap.put("Response", getIntent().getStringExtra("response"));
        if(getIntent().hasExtra("Response Code")) newMap.put("Response Code", getIntent().getStringExtra("Response Code"));
        Logger.d("paymenttagging" , "ThankYouActivity : payment : "+newMap.toString());

        NewEventManager.tagNewEvent("Payment", newMap);
    }
    /**
     * Sends the legacy failure events under the PAYMENT_OPTION name and as "Payment Failed", then
     * the new-style failure event. Addresses come from AddressUtil's stored billing and shipping
     * data, because the server response may be missing.
     */
    private void tagOrderFailEvent() {
        HashMap<String, String> map = new HashMap();
        map.put(getEmailIdKey(), getEmailIdValue());
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
            map.put("User Name", mAppSharedPrefs.getUserName());
        else map.put("User Name", mAppSharedPrefs.getUserEmail());

        map.put("Order Currency Total", CURRENCY_SYMBOL.concat(ORDER_TOTAL));
        map.put("Product Discount Price", DISCOUNT);
        map.put("Synera Money Used", CURRENCY_SYMBOL.concat(REFUND_MONEY));
        map.put("Referral Money Used", CURRENCY_SYMBOL.concat(REFERRAL_DISCOUNT));
        map.put("Wallet Discount", CURRENCY_SYMBOL.concat(String.valueOf(WALLET_DISCOUNT)));
        map.put("Payment Method", PAY_TYPE);
        String event = getIntent().getStringExtra("PAYMENT_OPTION");

        Logger.d("clevertapintegration" , "ThankYouActivity : PAYMENT_OPTION : "+getIntent().getStringExtra("PAYMENT_OPTION"));

            // Any null among the billing fields, or the address itself, sets all six billing keys
            // to "exception" and reports it. Shipping is handled the same way separately.
            try {
                map.put("Billing ID", String.valueOf(AddressUtil.getBilling_id()));
                map.put("Billing City", AddressUtil.getBillingAddress().getCity().toString());
                map.put("Billing Country", AddressUtil.getBillingAddress().getCountry().toString());
                map.put("Billing Pincode", AddressUtil.getBillingAddress().getPincode().toString());
                map.put("Billing State", AddressUtil.getBillingAddress().getState().toString());
                map.put("Billing Address Phone", AddressUtil.getBillingAddress().getPhone().toString());
            } catch (Exception e) {
                map.put("Billing ID", "exception");
                map.put("Billing City", "exception");
                map.put("Billing Country", "exception");
                map.put("Billing Pincode", "exception");
                map.put("Billing State", "exception");
                map.put("Billing Address Phone", "exception");
                CrashReportManager.logException(0, TAG, "Order Failed Billing Address Exception", e);

                Crashlytics.logException(new Throwable(TAG + " Order Failed Billing Address Exception\n"+e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Order Failed Billing Address Exception\n"+e.toString()));
            }

            try {
                map.put("Shipping ID", String.valueOf(AddressUtil.getShipping_id()));
                map.put("Shipping City", AddressUtil.getShippingAddress().getCity().toString());
                map.put("Shipping Country", AddressUtil.getShippingAddress().getCountry().toString());
                map.put("Shipping Pincode", AddressUtil.getShippingAddress().getPincode().toString());
                map.put("Shipping State", AddressUtil.getShippingAddress().getState().toString());
                map.put("Shipping Address Phone", AddressUtil.getShippingAddress().getPhone().toString());
            } catch (Exception e) {
                map.put("Shipping ID", "exception");
                map.put("Shipping City", "exception");
                map.put("Shipping Country", "exception");
                map.put("Shipping Pincode", "exception");
                map.put("Shipping State", "exception");
                map.put("Shipping Address Phone", "exception");
                CrashReportManager.logException(0, TAG, "Order Failed Shipping Address Exception", e);

                Crashlytics.logException(new Throwable(TAG + " Order Failed Shipping Address Exception\n"+e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Order Failed Shipping Address Exception\n"+e.toString()));
            }

            // A missing ORDER_FAILED_RESPONSE extra makes toString throw. The catch stores a fixed
            // placeholder and reports the absence.
            try {
                map.put("Response", getIntent().getStringExtra("ORDER_FAILED_RESPONSE").toString());

            } catch (Exception e) {
                map.put("Response", "ORDER FAILED RESPONSE NOT PRESENT");
                Crashlytics.logException(new Throwable(TAG +" ORDER FAILED RESPONSE NOT PRESENT\n"+e.toString()));
                FirebaseCrash.report(new Exception(TAG +" ORDER FAILED RESPONSE NOT PRESENT\n"+e.toString()));

            }
            // The same map instance goes to both legacy events, so both carry identical keys,
            // including Response.
            tagEvent(event, map);
            tagEvent("Payment Failed", map);
            tagNewOrderFailEvent();
    }

    /**
     * New-style "Payment" event with state Failure. It mirrors the success version but tolerates a
     * null mOrderPlaceResponse through empty catches and a null check, and it takes countries from
     * AddressUtil.
     */
    private void tagNewOrderFailEvent(){
        HashMap<String,String> newMap = new HashMap<>();
        newMap.put("Event State","Failure");
        newMap.put("Email Id",NewEventManager.getEmailId());
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
            newMap.put("User Name", mAppSharedPrefs.getUserName());
        else newMap.put("User Name", mAppSharedPrefs.getUserEmail());
        if (mAppSharedPrefs.getFbLoggedIn())
            newMap.put("Login Info", "Facebook");
        else if (mAppSharedPrefs.getGoogleLoggedIn())
            newMap.put("Login Info", "Google");
        else if (mAppSharedPrefs.getEmailLoggedIn())
            newMap.put("Login Info", "Email");
        else
            newMap.put("Login Info", "Could not Identify");

        newMap.put("Order Currency Total", CURRENCY_SYMBOL.concat(ORDER_TOTAL));
        newMap.put("Product Discount Price", DISCOUNT);
        // With no parsed order this throws and is swallowed, so Order Amount is left out rather
        // than filled with a placeholder.
        try {
            newMap.put("Order Amount", mOrderPlaceResponse.getOrderDetails().getLtvTotal().toString());
        }catch (Exception e){

        }
        String offers = "";
        if(!isStringZero(REFUND_MONEY)) offers+="mir:"+CURRENCY_SYMBOL.concat(REFUND_MONEY)+" ";
        if(!isStringZero(REFERRAL_DISCOUNT)) offers+="ref:"+CURRENCY_SYMBOL.concat(REFERRAL_DISCOUNT)+" ";
        if(!isStringZero(WALLET_DISCOUNT)) offers+="wal:"+CURRENCY_SYMBOL.concat(WALLET_DISCOUNT)+" ";
        try {
            if (mOrderPlaceResponse.getOrderDetails().getCouponCode() != null)
                offers +="cpn:" + mOrderPlaceResponse.getOrderDetails().getCouponCode();
        }catch (Exception e){

        }
        offers = offers.trim();
        if(offers.equals("")) offers="NA";
        newMap.put("Offers", offers);
        String paymentMethod= PAY_TYPE;
        if(paymentMethod.contains("Success")) {
            paymentMethod = paymentMethod.replaceAll("Success","");
            paymentMethod = paymentMethod.trim();
        }
        if(paymentMethod.contains("Failed"))
        {
            paymentMethod = paymentMethod.replaceAll("Failed","");
            paymentMethod = paymentMethod.trim();
        }
        newMap.put("Payment Method", paymentMethod);



        // The order number is reported only when the response was parsed far enough to carry one.
        if(mOrderPlaceResponse!=null&&mOrderPlaceResponse.getNumber()!=null) newMap.put("Order Number",mOrderPlaceResponse.getNumber());


        try {
            newMap.put("Billing Country", AddressUtil.getBillingAddress().getCountry().toString());
        } catch (Exception e) {

            newMap.put("Billing Country", "exception");
        }

        try {
            newMap.put("Shipping Country", AddressUtil.getShippingAddress().getCountry().toString());
        } catch (Exception e) {
            newMap.put("Shipping Country", "exception");
        }

        // The response source follows a fixed precedence: "Response Body", then
        // ORDER_FAILED_RESPONSE, then "response", and otherwise a placeholder.
        if(getIntent().hasExtra("Response Body")) newMap.put("Response", getIntent().getStringExtra("Response Body"));
        else if(getIntent().hasExtra("ORDER_FAILED_RESPONSE"))newMap.put("Response", getIntent().getStringExtra("ORDER_FAILED_RESPONSE").toString());
        else if(getIntent().hasExtra("response"))newMap.put("Response", getIntent().getStringExtra("response"));
        else newMap.put("Response", "ORDER FAILED RESPONSE NOT PRESENT");
        if(getIntent().hasExtra("Response Code"))newMap.put("Response Code", getIntent().getStringExtra("Response Code"));

        NewEventManager.tagNewEvent("Payment", newMap);
    }

    private void tagChargedEvent() {
    }
    /**
     * Tags "Rate the App" with amounts and addresses from the parsed order. The rate button is
     * hidden in both failure paths, so a click implies the "response" extra was present, which the
     * unguarded read at the end depends on.
     */
    private void rateTheAppEventTag() {
        EventManager.log("Rate the app");
        HashMap<String, String> map = new HashMap();
        map.put(getEmailIdKey(), getEmailIdValue());
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
            map.put("User Name", mAppSharedPrefs.getUserName());
        else map.put("User Name", mAppSharedPrefs.getUserEmail());

        map.put("Order Currency Total", CURRENCY_SYMBOL.concat(ORDER_TOTAL));
        map.put("Product Discount Price", DISCOUNT);
        map.put("Synera Money Used", CURRENCY_SYMBOL.concat(REFUND_MONEY));
        map.put("Referral Money Used", CURRENCY_SYMBOL.concat(REFERRAL_DISCOUNT));
        map.put("Wallet Discount", CURRENCY_SYMBOL.concat(String.valueOf(WALLET_DISCOUNT)));
        map.put("Payment Method", PAY_TYPE);
        try {
            map.put("Billing City", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCity());
            map.put("Billing Country", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
            map.put("Billing Pincode", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getPincode());
            map.put("Billing State", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getState());
        } catch (Exception e) {
            map.put("Billing City", "exception");
            map.put("Billing Country", "exception");
            map.put("Billing Pincode", "exception");
            map.put("Billing State", "exception");
            CrashReportManager.logException(0, TAG, "Rate the App Billing Address Exception", e);
            Crashlytics.logException(new Throwable(TAG + " Rate the App Billing Address Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Rate the App Billing Address Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
        }

        try {
            map.put("Shipping City", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCity());
            map.put("Shipping Country", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
            map.put("Shipping Pincode", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getPincode());
            map.put("Shipping State", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getState());
        } catch (Exception e) {
            map.put("Shipping City", "exception");
            map.put("Shipping Country", "exception");
            map.put("Shipping Pincode", "exception");
            map.put("Shipping State", "exception");
            CrashReportManager.logException(0, TAG, "Rate the App Shipping Address Exception", e);
            Crashlytics.logException(new Throwable(TAG + " Rate the App Shipping Address Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Rate the App Shipping Address Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));

        }

        // Order total and coupon flag share one try; a failure leaves both keys unset and is
        // reported.
        try {
            map.put("Order Total", mOrderPlaceResponse.getOrderDetails().getTotal().toString());
            map.put("Coupon Used", mOrderPlaceResponse.getOrderDetails().getCouponUsed() ? "Yes" : "No");
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Rate the App order Total/Coupon Used Exception", e);
            Crashlytics.logException(new Throwable(TAG + " Rate the App order total/coupon used exception\n"+e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Rate the App order total/coupon used exception\n"+e.toString()));
        }

            map.put("Response", getIntent().getStringExtra("response").toString());
            tagEvent("Rate the App", map);

    }

    /**
     * Builds a Google Analytics purchase action from the parsed order and stores its item list in
     * mOrderedItems. The action gets the order number as transaction id, the order total as
     * revenue and the order shipping as shipping. One Product per line item is added to an event
     * builder.
     */
    private void sendGATrackingData() {
        Synera application = ((Synera) getApplication());
        mOrderedItems= mOrderPlaceResponse.getOrderDetails().getItemDetails();
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE);
        productAction.setTransactionId(mOrderPlaceResponse.getNumber());
        productAction.setTransactionRevenue(mOrderPlaceResponse.getOrderDetails().getTotal());
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        for (ItemDetail lineItem : mOrderedItems) {
            Product product = new Product()
                    .setId(String.valueOf(lineItem.getDesignId()))
                    .setName(lineItem.getTitle())
                    .setQuantity(lineItem.getQuantity());

            // Price is the sold-at price rather than list price. Custom dimension 3 carries the
            // item's source value.
            product.setPrice(lineItem.getSoldAtPrice())
                    .setCategory(lineItem.getType())
                    .setCustomDimension(3, lineItem.getSource());

            builder.addProduct(product);
        }
        productAction.setTransactionShipping(mOrderPlaceResponse.getOrderDetails().getShipping());
        builder.setProductAction(productAction);
    }

    /**
     * Combined success/failure legacy tagging keyed on the "response" extra. The success side
     * mirrors tagOrderSuccessEvent without the Branch action, and the failure side mirrors
     * tagOrderFailEvent without the new-style event.
     */
    private void tagOrderEvent() {
        HashMap<String, String> map = new HashMap();
        map.put(getEmailIdKey(), getEmailIdValue());
        if (mAppSharedPrefs.getUserName() != null && !mAppSharedPrefs.getUserName().trim().equalsIgnoreCase(""))
            map.put("User Name", mAppSharedPrefs.getUserName());
        else map.put("User Name", mAppSharedPrefs.getUserEmail());

        map.put("Order Currency Total", CURRENCY_SYMBOL.concat(ORDER_TOTAL));
        map.put("Product Discount Price", DISCOUNT);
        map.put("Synera Money Used", CURRENCY_SYMBOL.concat(REFUND_MONEY));
        map.put("Referral Money Used", CURRENCY_SYMBOL.concat(REFERRAL_DISCOUNT));
        map.put("Wallet Discount",CURRENCY_SYMBOL.concat(String.valueOf(WALLET_DISCOUNT)));
        map.put("Payment Method", PAY_TYPE);
        String event = getIntent().getStringExtra("PAYMENT_OPTION");
        if (getIntent().getStringExtra("response") != null) {
            try {
                map.put("Billing City", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCity());
                map.put("Billing Country", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getCountry());
                map.put("Billing Pincode", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getPincode());
                map.put("Billing State", mOrderPlaceResponse.getOrderDetails().getBillingAddress().getState());
            } catch (Exception e) {
                map.put("Billing City", "exception");
                map.put("Billing Country", "exception");
                map.put("Billing Pincode", "exception");
                map.put("Billing State", "exception");
                Crashlytics.logException(new Throwable(TAG + " Billing Address Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Billing Address Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
            }

            try {
                map.put("Shipping City", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCity());
                map.put("Shipping Country", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getCountry());
                map.put("Shipping Pincode", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getPincode());
                map.put("Shipping State", mOrderPlaceResponse.getOrderDetails().getShippingAdderess().getState());
            } catch (Exception e) {
                map.put("Shipping City", "exception");
                map.put("Shipping Country", "exception");
                map.put("Shipping Pincode", "exception");
                map.put("Shipping State", "exception");
                Crashlytics.logException(new Throwable(TAG + " Shipping Address Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Shipping Address Exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
            }


            try {
                map.put("Order Total", mOrderPlaceResponse.getOrderDetails().getTotal().toString());
                map.put("Coupon Used", mOrderPlaceResponse.getOrderDetails().getCouponUsed() ? "Yes" : "No");
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Order total/coupon used exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Order total/coupon used exception\n"+new Gson().toJson(mOrderPlaceResponse)+ "\n" + e.toString()));
            }


            try {
                // As in tagOrderSuccessEvent, the total is the event value and the try keeps a
                // tagging failure from skipping the rest.
                tagEvent(event, map, mTotal);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Tag event exception\n"+e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Tag event exception\n"+e.toString()));
            }
            map.put("Response", getIntent().getStringExtra("response").toString());
            tagEvent("Payment Success", map);

            try{
                setOrderRelatedLocalyticsProfileAttribute();
            }catch (Exception e){
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG +" \n"+e.toString()));
                FirebaseCrash.report(new Exception(TAG +" \n"+e.toString()));
            }

        } else {
            // Failure side: addresses come from AddressUtil, and each block falls back to
            // "exception" placeholders for all its keys on any error.
            try {
                map.put("Billing ID", String.valueOf(AddressUtil.getBilling_id()));
                map.put("Billing City", AddressUtil.getBillingAddress().getCity().toString());
                map.put("Billing Country", AddressUtil.getBillingAddress().getCountry().toString());
                map.put("Billing Pincode", AddressUtil.getBillingAddress().getPincode().toString());
                map.put("Billing State", AddressUtil.getBillingAddress().getState().toString());
                map.put("Billing Address Phone", AddressUtil.getBillingAddress().getPhone().toString());
            } catch (Exception e) {
                map.put("Billing ID", "exception");
                map.put("Billing City", "exception");
                map.put("Billing Country", "exception");
                map.put("Billing Pincode", "exception");
                map.put("Billing State", "exception");
                map.put("Billing Address Phone", "exception");
                Crashlytics.logException(new Throwable(TAG +" Billing Address Exception\n"+e.toString()));
                FirebaseCrash.report(new Exception(TAG +" Billing Address Exception\n"+e.toString()));
            }

            try {
                map.put("Shipping ID", String.valueOf(AddressUtil.getShipping_id()));
                map.put("Shipping City", AddressUtil.getShippingAddress().getCity().toString());
                map.put("Shipping Country", AddressUtil.getShippingAddress().getCountry().toString());
                map.put("Shipping Pincode", AddressUtil.getShippingAddress().getPincode().toString());
                map.put("Shipping State", AddressUtil.getShippingAddress().getState().toString());
                map.put("Shipping Address Phone", AddressUtil.getShippingAddress().getPhone().toString());
            } catch (Exception e) {
                map.put("Shipping ID", "exception");
                map.put("Shipping City", "exception");
                map.put("Shipping Country", "exception");
                map.put("Shipping Pincode", "exception");
                map.put("Shipping State", "exception");
                map.put("Shipping Address Phone", "exception");
                Crashlytics.logException(new Throwable(TAG +" Shipping Address issue\n"+e.toString()));
                FirebaseCrash.report(new Exception(TAG +" Shipping Address issue\n"+e.toString()));
            }

            map.put("Response", getIntent().getStringExtra("ORDER_FAILED_RESPONSE").toString());
            tagEvent(event, map);
            tagEvent("Payment Failed", map);
        }
    }

    /**
     * Updates Localytics profile attributes after a purchase. It adds today's date to the
     * purchase-dates set, sets the last purchase date, bumps the order count and order amount,
     * records the purchased categories and marks the customer type as Purchaser.
     */
    private void setOrderRelatedLocalyticsProfileAttribute(){
        // Date
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        Date date = new Date();
        GregorianCalendar myCal = new GregorianCalendar();
        myCal.setTime(date);
        // The calendar is rebuilt from year, month and day only, so the time becomes local
        // midnight. A purchase at 15:42 on some day is stored as 00:00 that day.
        Logger.v("DOP", "Date: " + new GregorianCalendar(myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH), myCal.get(Calendar.DAY_OF_MONTH)).getTime().toString());
        // The dates set uses application scope, while the last date and the counters below use
        // organization scope.
        LocalyticsManager.addLocalyticsProfileAttributesToSet("Date of Purchases", new Date[]{new GregorianCalendar(myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH), myCal.get(Calendar.DAY_OF_MONTH)).getTime()}, Localytics.ProfileScope.APPLICATION);
        LocalyticsManager.setLocalyticsProfileAttribute("Last Date of Purchase", new GregorianCalendar(myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH), myCal.get(Calendar.DAY_OF_MONTH)).getTime(), Localytics.ProfileScope.ORGANIZATION);
        LocalyticsManager.incrementLocalyticsProfileAttribute("Number of Orders", 1, Localytics.ProfileScope.ORGANIZATION);

        try {
            // longValue drops the fraction, so 499.75 adds 499. A null mTotal throws here and is
            // reported without stopping the category update.
            LocalyticsManager.incrementLocalyticsProfileAttribute("Order Amount", mTotal.longValue(), Localytics.ProfileScope.ORGANIZATION);
        }catch(Exception e){
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Increment Profile Attribute Order Amout Attribute Exception", e);
            Crashlytics.logException(new Throwable(TAG + " Increment Profile Attribute Order Amount Attribute Exception\n"+e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Increment Profile Attribute Order Amount Attribute Exception\n"+e.toString()));
        }


        try {
            // The array has one slot per line item. Items with an empty or null category leave
            // their slot null, so two items with only the second categorised give [null, "Shoes"].
            String[] productCategory = new String[mOrderPlaceResponse.getOrderDetails().getItemDetails().size()];
            for (int i = 0; i < mOrderPlaceResponse.getOrderDetails().getItemDetails().size(); i++) {
                if(!TextUtils.isEmpty(mOrderPlaceResponse.getOrderDetails().getItemDetails().get(i).getCategoryName())) {
                    productCategory[i]=mOrderPlaceResponse.getOrderDetails().getItemDetails().get(i).getCategoryName();

                }
            }

            LocalyticsManager.setLocalyticsProfileAttribute("Last Purchased Product Categories", productCategory);
            LocalyticsManager.addLocalyticsProfileAttributesToSet("All Purchased Product Categories", productCategory);
        }catch (Exception e){
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Profile Attribute Last purchased/all purchased product category exception", e);
            Crashlytics.logException(new Throwable(TAG + " Profile Attribute Last puchased/all purchased product category exception\n"+e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Profile Attribute Last puchased/all purchased product category exception\n"+e.toString()));
        }

        // Tags the customer type dimension as Purchaser on every call.
        LocalyticsManager.setCustomDimension(LocalyticsManager.CUSTOMER_TYPE, "Purchaser");
    }


    @Override
    protected void onResume() {
        super.onResume();
        EventManager.tagAppFlow("Order Status Screen");
        tagScreenVisitEvent();
    }

    private void tagScreenVisitEvent() {
        HashMap<String, String> map = new HashMap();
        map.put(getEmailIdKey(), getEmailIdValue());
        EventManager.tagScreenVisitEvent("Thank You Visited", map);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar goes home like the Continue button; other items fall through to the
        // superclass.
        boolean itemResult;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                goHomeScreen();
                itemResult = true;
                break;
            default:
                itemResult = super.onOptionsItemSelected(item);
                break;
        }
        return itemResult;
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this activity first, and the home screen is then started
        // from the finishing activity.
        super.onBackPressed();
        goHomeScreen();
    }

    /**
     * Starts the tabbed home screen with target "home" and source "thankyou". CLEAR_TOP removes
     * activities above an existing home instance, so the checkout screens behind it are closed,
     * and this screen finishes too.
     */
    private void goHomeScreen() {
        Bundle bundle = new Bundle();

        Intent intent = new Intent(this, TabbedHomeActivity.class);
        bundle.putString("target", "home");
        bundle.putString("source", "thankyou");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mAsync != null)
            mAsync.cancel(true);
        if (mCartSyncAsync != null)
            mCartSyncAsync.cancel(true);
        super.onDestroy();

    }

    /**
     * Delegates to loadCart; no bought items are filtered here, since the cart callbacks ignore
     * the result.
     */
    private void deleteBoughtItems() {
        loadCart();
    }

    @Override
    public void loadCart() {

        mAsync = new CartAsync(this);
        mAsync.executeTask();

    }

    @Override
    public void onEmptyCart(Response response) {
    }

    @Override
    public void onCartLoaded(Response response) {
    }

    @Override
    public void onCreditSubmitted(Response response) {

        Logger.d(TAG, response.getBody());


    }

    @Override
    public void onCreditSubmitFailed(Response response) {
        Toast.makeText(this, "something went wrong", Toast.LENGTH_SHORT).show();
        Logger.d(TAG, response.getBody());
    }
}
