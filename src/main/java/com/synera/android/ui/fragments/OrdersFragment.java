/*
 * Fetches the user's orders in one state with a Volley GET and shows them as a list. A subclass
 * changes only getOrderState; loading, parsing, row binding and opening an order are shared.
 * loadOrders runs when the view is created and again on each retry tap. It first shows only the
 * progress panel, and the response or error listener then switches to the list, the empty text or
 * the retry panel. Both listeners check isAdded, because the reply can arrive after the fragment
 * has left its activity.
 */
package com.synera.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.synera.android.Utils.StringUtils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.OrderPlacedResponse.OrderPlaceResponse;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.OrderInformationActivity;
import com.synera.android.ui.widgets.MaterialProgressBar;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The user's orders in one state (pending here; the confirmed and cancelled tabs subclass it), each
 * row (number, date, total, state) opening the order's information screen; none says so.
 */
public class OrdersFragment extends Fragment implements RippleView.OnRippleCompleteListener {
    private static final String TAG = OrdersFragment.class.getSimpleName();
    /**
     * These views are bound in onViewCreated, and loadOrders uses them, so it must not run before
     * the view exists.
     */
    private RecyclerView mOrdersRecyclerView;
    private TextView mNoOrdersTextView;
    private LinearLayout mProgressWheelLL, mNoInternetLL;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so one must
     * exist.
     */
    public OrdersFragment() {
    }

    public static OrdersFragment newInstance() {
        return new OrdersFragment();
    }

    /** The state the server filters the orders by. */
    protected String getOrderState() {
        // The value is appended to the query string as-is in loadOrders, so an override must
        // return text that is already URL-safe.
        return "pending";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOrdersRecyclerView = (RecyclerView) view.findViewById(R.id.ordersRecyclerView);
        mOrdersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNoOrdersTextView = (TextView) view.findViewById(R.id.noOrdersTextView);
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        ((MaterialProgressBar) view.findViewById(R.id.progressWheel)).setColorSchemeResources(R.color.progress_wheel_color);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
        // Runs every time the view is created, so returning to this tab after its view was
        // destroyed fetches the list again.
        loadOrders();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // The retry button repeats the whole load, which also hides the no-internet panel again.
        loadOrders();
    }

    private void loadOrders() {
        // Resets all three status views, so only the progress panel is visible while the request
        // is in flight.
        mProgressWheelLL.setVisibility(View.VISIBLE);
        mNoInternetLL.setVisibility(View.GONE);
        mNoOrdersTextView.setVisibility(View.GONE);
        // For this class the path is "user/orders?state=pending"; subclasses swap only the part
        // after "state=".
        String url = NetworkUtil.getRequestUrl("user/orders?state=" + getOrderState());
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onOrdersLoaded(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("debuglogging", TAG + " : loadOrders() : error : " + error.toString());
                // The views are touched only while the fragment is attached; otherwise the error
                // is just logged.
                if (isAdded()) {
                    mProgressWheelLL.setVisibility(View.GONE);
                    mNoInternetLL.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so the auth headers are read
                // then and not when the request object is built.
                return NetworkUtil.getAuthHeaders(getActivity());
            }
        };
        // The call returns at once, and Volley delivers the response or error on the main thread.
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    private void onOrdersLoaded(String response) {
        if (!isAdded()) {
            return;
        }
        mProgressWheelLL.setVisibility(View.GONE);
        try {
            // Expects a JSON object with an "orders" array, for example {"orders":[...]}. A
            // missing key or non-JSON text throws, and the catch shows the retry panel. The array
            // is turned back into text so that Gson can map it to models.
            String orders = new JSONObject(response).getJSONArray("orders").toString();
            // Arrays.asList gives a fixed-size list backed by the parsed array, which the adapter
            // only reads.
            List<OrderPlaceResponse> ordersList = Arrays.asList(new Gson().fromJson(orders, OrderPlaceResponse[].class));
            mOrdersRecyclerView.setAdapter(new OrdersAdapter(ordersList));
            // An empty "orders" array leaves an empty list with the "no orders" text shown over
            // it.
            mNoOrdersTextView.setVisibility(ordersList.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            // Parse failures reuse the no-internet panel, so the user can retry from the same
            // button.
            CrashReportManager.logException(1, TAG, "Orders parsing", e);
            mNoInternetLL.setVisibility(View.VISIBLE);
        }
    }

    private void openOrder(OrderPlaceResponse order) {
        Bundle bundle = new Bundle();
        // The numeric id and the order number both go to OrderInformationActivity as string
        // extras.
        bundle.putString("orderId", String.valueOf(order.getId()));
        bundle.putString("orderNumber", order.getNumber());
        Intent intent = new Intent(getActivity(), OrderInformationActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private class OrdersAdapter extends RecyclerView.Adapter<OrderViewHolder> {
        private final List<OrderPlaceResponse> mOrders;

        OrdersAdapter(List<OrderPlaceResponse> orders) {
            mOrders = orders;
        }

        @Override
        public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order, parent, false));
        }

        @Override
        public void onBindViewHolder(OrderViewHolder holder, int position) {
            final OrderPlaceResponse order = mOrders.get(position);
            // The row labels are fixed English prefixes; the state is capitalized by StringUtils,
            // for example "pending" to "Pending".
            holder.mNumberTextView.setText("Order Number : " + order.getNumber());
            holder.mDateTextView.setText("Placed on : " + order.getCreatedAt());
            holder.mStateTextView.setText("Status : " + StringUtils.capitalize(order.getState()));
            // The total is set to empty text, not left alone, when the details or the total are
            // missing, so a recycled row does not keep the previous order's total.
            if (order.getOrderDetails() != null && order.getOrderDetails().getTotal() != null) {
                holder.mTotalTextView.setText("Total : " + order.getOrderDetails().getTotal());
            } else {
                holder.mTotalTextView.setText("");
            }
            // A new listener is set on every bind; it captures this row's order through the final
            // local.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrder(order);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mOrders.size();
        }
    }

    /**
     * Static and holding no fragment reference; the click is set by the adapter in
     * onBindViewHolder.
     */
    private static class OrderViewHolder extends RecyclerView.ViewHolder {
        final TextView mNumberTextView, mDateTextView, mTotalTextView, mStateTextView;

        OrderViewHolder(View itemView) {
            super(itemView);
            mNumberTextView = (TextView) itemView.findViewById(R.id.orderNumberTextView);
            mDateTextView = (TextView) itemView.findViewById(R.id.orderDateTextView);
            mTotalTextView = (TextView) itemView.findViewById(R.id.orderTotalTextView);
            mStateTextView = (TextView) itemView.findViewById(R.id.orderStateTextView);
        }
    }
}
