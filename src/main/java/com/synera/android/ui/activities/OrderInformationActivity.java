/*
 * Loads one order and then the return reasons, and builds the screen by hand. Each designer order
 * gets a list of its products followed by its own Return button, and each past return gets a
 * heading followed by its products. get wraps Volley string GETs with the auth headers and gives
 * both requests the same error path, which shows the retry panel. loadOrder chains the order
 * request and then the reasons request, and onReasonsLoaded parses both answers. The order body is
 * parsed twice, once as OrderDetails and once as OrderReturns, and returnProducts reads the ticks
 * stored on the line items to choose the next screen.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.OrderReturns.OrderReturns;
import com.synera.android.models.orders.DesignerOrder;
import com.synera.android.models.orders.LineItem;
import com.synera.android.models.orders.OrderDetails;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.adapters.OrderDetailsReturnAdapter;
import com.synera.android.ui.adapters.OrderDetailsReturnsAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One order ("orderNumber" or "orderId" extra, sent by the order lists, the thank-you screen and
 * the order push): its designer orders' products, which can be ticked and returned, and the
 * returns already made on it. Return opens the reasons screen for the ticked products, or the
 * return selection screen when none is ticked.
 */
public class OrderInformationActivity extends BaseMenuActivity implements OrderDetailsReturnAdapter.ProductSelectionListener {
    /**
     * Tag used in debug logs and crash reports.
     */
    private static final String TAG = OrderInformationActivity.class.getSimpleName();
    private LinearLayout mOrderInformationLL, mProgressWheelLL, mNoInternetLL;
    /**
     * mOrderKey is the path segment of the order request. mOrderId can later be replaced by the id
     * from the loaded order. mOrderResponse holds the order body until the reasons arrive.
     */
    private String mOrderKey, mOrderId, mOrderResponse;
    private OrderDetails mOrderDetails;
    private OrderReturns mOrderReturns;
    /**
     * Reason key to boolean, copied from the "reasons" object; it is passed to the return
     * selection screen as a Serializable.
     */
    private HashMap<String, Boolean> mReturnReasons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_information);
        initToolbar();
        setupActionBarBackButton();

        // Falls back to an empty bundle, so the lookups below give null instead of failing when
        // the intent has no extras.
        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        mOrderId = bundle.getString("orderId");
        // "orderNumber" wins when present; otherwise the orderId default is used. For example,
        // extras {orderId: "42"} give the key "42" and the title "Order 42".
        mOrderKey = bundle.getString("orderNumber", mOrderId);
        setTitle("Order " + mOrderKey);

        mOrderInformationLL = (LinearLayout) findViewById(R.id.orderInformationLL);
        mProgressWheelLL = (LinearLayout) findViewById(R.id.progressWheelLL);
        ((MaterialProgressBar) findViewById(R.id.progressWheel)).setColorSchemeResources(R.color.progress_wheel_color);
        mNoInternetLL = (LinearLayout) findViewById(R.id.noInternetLL);
        ((RippleView) findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
        loadOrder();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The retry ripple is the only one this class registers, so no check on the view is needed
        // here.
        loadOrder();
    }

    private void get(String url, Response.Listener<String> listener) {
        // Errors from either request land here: the spinner is hidden and the retry panel shown.
        // The failed request's success listener never runs, so the chain stops.
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("debuglogging", TAG + " : error : " + error.toString());
                mProgressWheelLL.setVisibility(View.GONE);
                mNoInternetLL.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers are built when Volley sends the request, each time it is sent.
                return NetworkUtil.getAuthHeaders(OrderInformationActivity.this);
            }
        };
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    /** The order first, then the return reasons the return screens offer. */
    private void loadOrder() {
        // Resets the panels so that a retry shows the spinner again instead of the error.
        mProgressWheelLL.setVisibility(View.VISIBLE);
        mNoInternetLL.setVisibility(View.GONE);
        get(NetworkUtil.getRequestUrl("user/orders/" + mOrderKey), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The order body is kept unparsed until the reasons arrive, so that both are
                // parsed in one place. A failed reasons request leaves nothing half shown.
                mOrderResponse = response;
                get(NetworkUtil.getRequestUrl("return_reason"), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onReasonsLoaded(response);
                    }
                });
            }
        });
    }

    private void onReasonsLoaded(String response) {
        // The spinner is hidden before parsing, so after a parse failure only the retry panel is
        // visible.
        mProgressWheelLL.setVisibility(View.GONE);
        try {
            Gson gson = new Gson();
            // The same JSON is read into two models: one with the designer orders, one with the
            // returns.
            mOrderDetails = gson.fromJson(mOrderResponse, OrderDetails.class);
            mOrderReturns = gson.fromJson(mOrderResponse, OrderReturns.class);
            // Uses the server's id, so the return screens get it even when this screen was opened
            // by order number.
            if (mOrderDetails.getId() != null) {
                mOrderId = String.valueOf(mOrderDetails.getId());
            }
            // Expects {"reasons": {key: boolean, ...}}. A missing object or a non-boolean value
            // throws a JSONException, which the catch below handles.
            JSONObject reasons = new JSONObject(response).getJSONObject("reasons");
            mReturnReasons = new HashMap<>();
            Iterator<String> keys = reasons.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mReturnReasons.put(key, reasons.getBoolean(key));
            }
            showOrder();
        } catch (Exception e) {
            // Any exception from parsing or from building the views is reported and turns into the
            // retry panel.
            CrashReportManager.logException(1, TAG, "Order information", e);
            mNoInternetLL.setVisibility(View.VISIBLE);
        }
    }

    private void showOrder() {
        // Clears earlier views, so a reload does not stack a second copy of every list.
        mOrderInformationLL.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < mOrderDetails.getDesignerOrders().size(); i++) {
            addList(new OrderDetailsReturnAdapter(mOrderDetails, i, this));
            Button returnButton = new Button(this);
            returnButton.setText(R.string.return_products);
            // Copy of i for the listener, so each button returns its own designer order.
            final int position = i;
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnProducts(position);
                }
            });
            mOrderInformationLL.addView(returnButton);
        }
        // With no returns on the order, the screen ends after the designer orders.
        if (mOrderReturns.getReturns() == null) {
            return;
        }
        for (int i = 0; i < mOrderReturns.getReturns().size(); i++) {
            final com.synera.android.models.OrderReturns.Return orderReturn = mOrderReturns.getReturns().get(i);
            // Returns without designer orders get no heading and no list. For the rest, only the
            // first designer order gives the state and the products.
            if (orderReturn.getDesignerOrders() == null || orderReturn.getDesignerOrders().isEmpty()) {
                continue;
            }
            TextView returnTextView = (TextView) inflater.inflate(R.layout.list_item_reasons, mOrderInformationLL, false);
            // For example "Return 7 : " followed by the return state of that first designer order.
            returnTextView.setText("Return " + orderReturn.getReturnId() + " : " + orderReturn.getDesignerOrders().get(0).getReturnState());
            mOrderInformationLL.addView(returnTextView);
            addList(new OrderDetailsReturnsAdapter(mOrderReturns, i, new OrderDetailsReturnsAdapter.ReturnOrderProductClickListener() {
                @Override
                public void setOnReturnProductClicked(Integer position) {
                    // The position indexes the first designer order's line items, the same ones
                    // the heading describes.
                    com.synera.android.models.OrderReturns.LineItem product = orderReturn.getDesignerOrders().get(0).getLineItems().get(position);
                    openProduct(String.valueOf(product.getDesignId()), product.getTitle());
                }
            }));
        }
    }

    private void addList(RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Turns off the list's own nested scrolling, leaving scrolling to its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        mOrderInformationLL.addView(recyclerView);
    }

    private void openProduct(String productId, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("productTitle", title);
        // Tells the product page which listing opened it.
        bundle.putString("listingType", "Order Details Listing");
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /** The tick is kept on the line item itself, which returnProducts reads. */
    @Override
    public void onProductSelected(int position, Boolean remove) {
        // Only logs; the tick itself is read later from the line item.
        Logger.d("debuglogging", TAG + " : onProductSelected() : " + position + ", remove : " + remove);
    }

    /** Rows of list_item_return_orders carry no ripple, so no row tap reaches here. */
    @Override
    public void onProductClicked(Integer position) {
    }

    private void returnProducts(int position) {
        Gson gson = new Gson();
        DesignerOrder designerOrder = mOrderDetails.getDesignerOrders().get(position);
        // A copy of the line items, used for the counts and passed whole as a parcelable list when
        // nothing is ticked.
        ArrayList<LineItem> lineItems = new ArrayList<>(designerOrder.getLineItems());
        ArrayList<String> lineItemsArray = new ArrayList<>();
        ArrayList<String> imageUrlArray = new ArrayList<>();
        int returnableCount = 0;
        for (LineItem lineItem : lineItems) {
            // Only returnable items are counted, and only the ticked ones among them are sent on.
            // For example, 3 items with 2 returnable and 1 ticked give a returnableCount of 2 and
            // one entry, which opens the single-item reasons screen.
            if (lineItem.getReturnable() != null && lineItem.getReturnable()) {
                returnableCount++;
                if (lineItem.getChecked() != null && lineItem.getChecked()) {
                    lineItemsArray.add(gson.toJson(lineItem));
                    // An empty string stands in when sizes is missing, so the image list stays
                    // index-aligned with lineItemsArray.
                    imageUrlArray.add(lineItem.getSizes() != null ? lineItem.getSizes().getSmallM() : "");
                }
            }
        }
        // A null flag counts as no bank info needed.
        boolean requireBankInfo = mOrderDetails.getReqBankInfo() != null && mOrderDetails.getReqBankInfo();
        Bundle bundle = new Bundle();
        bundle.putString("orderId", mOrderId);
        // The designer id comes from the first item, or is empty when the designer order has no
        // items.
        bundle.putString("designerId", lineItems.isEmpty() ? "" : lineItems.get(0).getDesignerId());
        bundle.putString("source", "orders");
        bundle.putStringArrayList("successMessages", new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.return_success_messages))));
        Intent intent;
        // With exactly one ticked item, the item and its image go under single keys.
        if (lineItemsArray.size() == 1) {
            bundle.putString("lineItem", lineItemsArray.get(0));
            bundle.putString("imageUrl", imageUrlArray.get(0));
            intent = new Intent(this, ReturnReasonsActivity.class);
        } else if (lineItemsArray.size() > 1) {
            bundle.putStringArrayList("lineItemsArray", lineItemsArray);
            bundle.putStringArrayList("imageUrlArray", imageUrlArray);
            bundle.putInt("count", lineItemsArray.size());
            bundle.putBoolean("showBank", requireBankInfo);
            intent = new Intent(this, ReturnReasonsActivity.class);
        } else {
            // With nothing ticked, the selection screen gets the full list, the returnable count,
            // the reasons, both orders as JSON and this designer order's position.
            bundle.putParcelableArrayList("Returnable Products List", lineItems);
            bundle.putInt("Returnable Products Count", returnableCount);
            bundle.putSerializable("Return Reasons", mReturnReasons);
            bundle.putBoolean("Require Bank Info", requireBankInfo);
            bundle.putString("designerOrder", gson.toJson(designerOrder));
            bundle.putString("orderDetails", gson.toJson(mOrderDetails));
            bundle.putInt("position", position);
            bundle.putString("Order ID", mOrderId);
            intent = new Intent(this, ReturnSelectionActivity.class);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
