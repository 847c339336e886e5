/*
 * Shows the signed-in user's completed returns in a list. When the page first becomes visible, or
 * when the retry button's ripple finishes, loadReturns sends one GET request through the shared
 * Volley queue with device, token and session headers. A non-empty reply is parsed with Gson and
 * flattened into one list of designer orders that backs CompletedReturnsAdapter; an empty reply
 * selects the no-returns text, and a network or parse failure selects the no-internet view.
 * Success and failure are each reported as an event carrying the request URL and the elapsed
 * milliseconds. Tapping a row's products opens ProductsListActivity with that row's line items.
 */
package com.synera.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.OrderReturns.DesignerOrder;
import com.synera.android.models.OrderReturns.LineItem;
import com.synera.android.models.OrderReturns.OrderReturns;
import com.synera.android.models.OrderReturns.Return;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ProductsListActivity;
import com.synera.android.ui.adapters.CompletedReturnsAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own retry ripple listener and as the adapter's click listener, so row clicks come
 * back here as positions into mDesignerOrdersList.
 */
public class CompletedReturnsFragment extends Fragment implements RippleView.OnRippleCompleteListener, CompletedReturnsAdapter.CompletedReturnsClickListener {
    private static final String TAG = CompletedReturnsFragment.class.getSimpleName();
    private LinearLayout mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;
    private LinearLayout mNoInternetLL;
    private RelativeLayout mConnectionContainer;
    private RecyclerView mOrderReturnRecyclerView;
    private TextView mNoCompletedReturnsTextView;
    OrderReturns mOrderReturns;
    SharedPreferencesManager mSharedPreferencesManager;
    private AnimationSet mAnimationSet;
    /**
     * Set when a request is queued and when its reply is handled; their difference is the duration
     * reported with each success or failure event.
     */
    private long mStartTime, mEndTime;
    /**
     * True until the first automatic load starts; shared by onViewCreated and setUserVisibleHint
     * so that whichever runs with the page visible and the view ready starts that single load.
     */
    private Boolean shouldLoad = true;
    private List<Return> mReturnsList;
    /**
     * Adapter rows in display order; onProductsClicked looks a row up by adapter position in this
     * same list, so the list and the adapter are always replaced together.
     */
    private List<DesignerOrder> mDesignerOrdersList;

    public CompletedReturnsFragment() {

    }

    /**
     * Returns a fragment with an empty arguments bundle; nothing here reads arguments.
     */
    public static CompletedReturnsFragment newInstance() {
        Bundle args = new Bundle();
        CompletedReturnsFragment fragment = new CompletedReturnsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_completed_returns, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preferences manager and animation set are created before any load can start, because
        // loadReturns reads both of them.
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        mAnimationSet = new AnimationSet(false);
        initViews(view);
        // Covers the case where the page was already visible before its view existed, when
        // setUserVisibleHint could not start the load.
        if (getUserVisibleHint() && shouldLoad) {
            shouldLoad = false;
            loadReturns();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list loads only the first time this page becomes visible; the flag is cleared before
        // the call, so later visibility changes never reload it and only the retry button can.
        // loadReturns reads mSharedPreferencesManager and the views, so it waits for the view;
        // onViewCreated starts it when the page became visible earlier.
        if (isVisibleToUser && shouldLoad && getView() != null) {
            shouldLoad = false;
            loadReturns();
        }
    }

    /**
     * Every content view starts GONE; the loading, list, empty and no-internet states are then
     * chosen by the load callbacks.
     */
    private void initViews(View view) {
        initRecyclerView(view);
        initConnectionContainer(view);
        initTextView(view);
    }

    private void initTextView(View view) {
        mNoCompletedReturnsTextView = (TextView) view.findViewById(R.id.noCompletedReturnsTextView);
        mNoCompletedReturnsTextView.setVisibility(View.GONE);
    }

    private void initRecyclerView(View view) {
        mOrderReturnRecyclerView = (RecyclerView) view.findViewById(R.id.orderReturnRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mOrderReturnRecyclerView.setLayoutManager(linearLayoutManager);
        mOrderReturnRecyclerView.setVisibility(View.GONE);
    }

    private void initConnectionContainer(View view) {
        initProgressWheel(view);
        initNoInternetView(view);
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
        mProgressWheelLL.setVisibility(View.GONE);
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainerOrderReturn);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);
        RippleView rippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        // The retry runs when the ripple completes, through onComplete, not on the raw click.
        rippleView.setOnRippleCompleteListener(this);

    }


    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry ripple is handled; it calls loadReturns without checking shouldLoad, so
        // each completed ripple sends another request.
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                loadReturns();
                break;
        }
    }

    /**
     * Must run after onViewCreated, since it reads mSharedPreferencesManager, mAnimationSet and
     * the views set up by initViews.
     */
    private void loadReturns() {
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        // The staging flag picks the address: the stored server address with the returns path
        // appended, or a fixed production address. The result stays in strUrl for the event
        // reports.
        if (mSharedPreferencesManager.getStagingApkTest()) {
            strUrl = mSharedPreferencesManager.getServerIp() + "user/returns/completed";
        } else {
            strUrl = "https://api.shop.example/api/v1/user/returns/completed";
        }
        // Start of the timed interval reported by the success and failure events.
        mStartTime = System.currentTimeMillis();
        Logger.d("debuglogging", TAG + " : loadReturns() : request url : " + strUrl);

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                strUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d("debuglogging", TAG + " : loadReturns() : " + response);
                        // An empty body is not parsed but shown as having no completed returns;
                        // any other body, malformed JSON included, goes to the parser, which falls
                        // back to the failure view on error.
                        if (!response.equals("")) {
                            onCompletedReturnsLoaded(response);
                        } else {
                            onEmptyResponse();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onCompletedReturnsLoadingFailed(error);
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Logger.d(TAG, response.toString());
                return super.parseNetworkResponse(response);
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> requestHeaders = new HashMap<>();
                requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                if (new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
                    requestHeaders.put("Token", getString(R.string.staging_token));
                } else {
                    requestHeaders.put("Token", getString(R.string.token));
                }
                if (new SharedPreferencesManager(getActivity()).getUsApkTest()) {
                    requestHeaders.put("COUNTRY", "IN");
                }

                try {
                    // The stored login response must hold an mHeaders object whose entries are
                    // arrays, and only the first element of each is sent. If it is missing or
                    // malformed, the exception skips every header from here on, including
                    // app_source, app_version and Sub-App, and the request goes out with only the
                    // headers already added.
                    JSONObject mHeaders = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");


                    requestHeaders.put("Access-Token", mHeaders.getJSONArray("Access-Token").get(0).toString());
                    requestHeaders.put("Client", mHeaders.getJSONArray("Client").get(0).toString());
                    requestHeaders.put("Token-Type", mHeaders.getJSONArray("Token-Type").get(0).toString());
                    requestHeaders.put("Uid", mHeaders.getJSONArray("Uid").get(0).toString());
                    requestHeaders.put("app_source", NetworkUtil.getSource());
                    requestHeaders.put("app_version", NetworkUtil.getAppVersion());
                    requestHeaders.put("Sub-App", EventManager.SUB_APP);

                } catch (Exception e) {
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(
                            TAG + " \n" + e.toString()));

                }
                // Only header names are logged; the values hold credentials
                Logger.d("debuglogging", TAG + " : loadReturns() : request headers : " + requestHeaders.keySet().toString());

                return requestHeaders;
            }
        };


        // A 15000 ms socket timeout with a retry count of 0, so a slow reply fails once after 15
        // seconds and the user retries by hand.
        int socketTimeout = 15000;// 15 seconds, no retries
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Reset drops animations from the previous state change; fade-outs are added only for
        // views currently VISIBLE, while the progress wheel always gets a fade-in.
        mAnimationSet.reset();
        if (mNoCompletedReturnsTextView.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoCompletedReturnsTextView));
        }
        if (mOrderReturnRecyclerView.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mOrderReturnRecyclerView));
        }
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        if (mNoInternetLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        }
        // The callbacks arrive later on and reset this same animation set for the next state.
        requestQueue.add(stringRequest);


    }

    /**
     * The progress wheel is set GONE directly as well as added as a fade-out, and the empty-state
     * text gets a fade-in.
     */
    private void onEmptyResponse() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoCompletedReturnsTextView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mProgressWheelLL.setVisibility(View.GONE);
    }

    private void onCompletedReturnsLoaded(String resoponse) {
        try {
            // Taken before parsing, so the reported time covers the network round trip but not
            // Gson or the list building below.
            mEndTime = System.currentTimeMillis();
            Gson gson = new Gson();
            mOrderReturns = gson.fromJson(resoponse, OrderReturns.class);
            mReturnsList = new ArrayList<>();
            // A reply without a returns list makes the loop below throw, which lands in the catch
            // and shows the failure view.
            mReturnsList = mOrderReturns.getReturns();
            mDesignerOrdersList = new ArrayList<>();
            // Flattens returns into adapter rows. Example: a domestic return with three designer
            // orders gives three rows, each marked domestic and carrying the return's id; a
            // non-domestic return with three gives one row, its first designer order, carrying all
            // three return designer order ids.
            for (Return returnObject : mReturnsList) {
                // Returns without designer orders produce no row, which also keeps get(0) below
                // from failing on an empty list.
                if (returnObject.getDesignerOrders() == null || returnObject.getDesignerOrders().isEmpty()) {
                    continue;
                }

                String orderId = returnObject.getId();

                // A null domestic flag counts as non-domestic.
                if (returnObject.getDomestic() != null && returnObject.getDomestic()) {
                    List<DesignerOrder> designerOrdersList = returnObject.getDesignerOrders();
                    for (DesignerOrder designerOrder : designerOrdersList) {
                        designerOrder.setDomestic(true);
                        designerOrder.setOrderId(orderId);
                        mDesignerOrdersList.add(designerOrder);
                    }
                } else {
                    // Non-domestic returns are shown as a single entry that carries
                    // the return designer order ids of all its designer orders.
                    DesignerOrder designerOrder = returnObject.getDesignerOrders().get(0);
                    ArrayList<Double> returnDesignerOrderIdsList = new ArrayList<>();
                    for (DesignerOrder designerOrd : returnObject.getDesignerOrders()) {
                        returnDesignerOrderIdsList.add(designerOrd.getReturnDesignerOrderId());
                    }
                    designerOrder.setReturnDesignerOrderIdsList(returnDesignerOrderIdsList);
                    designerOrder.setDomestic(false);
                    designerOrder.setOrderId(orderId);
                    mDesignerOrdersList.add(designerOrder);
                }

            }
            // A new adapter is set on every successful load, so row positions match the freshly
            // built list. If every return was skipped the list is simply empty; the no-returns
            // text is used only for an empty body.
            CompletedReturnsAdapter completedReturnsAdapter = new CompletedReturnsAdapter(mDesignerOrdersList, this);
            mOrderReturnRecyclerView.setAdapter(completedReturnsAdapter);
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mProgressWheelLL.setVisibility(View.GONE);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mOrderReturnRecyclerView));


            tagCompletedReturnsLoadingSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Returns Loading error", e);
            Crashlytics.logException(new Throwable(TAG+" Returns Loading Error\n"+e.toString()));
            FirebaseCrash.report(new Exception(TAG+" Returns Loading Error\n"+e.toString()));

            onCompletedReturnsLoadingFailed(null);
        }

    }


    /**
     * Sends the user's email entry, the request URL and the elapsed milliseconds as the success
     * event.
     */
    private void tagCompletedReturnsLoadingSuccess() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Request URL", strUrl);
        map.put("Number Of milliseconds Taken", String.valueOf((mEndTime - mStartTime)));

        EventManager.tagEvent("Completed Returns Load Success", map);
    }

    /**
     * Address of the latest request; set in loadReturns and read by both event reporters.
     */
    String strUrl;

    private void onCompletedReturnsLoadingFailed(VolleyError error) {
        // Skipped once the fragment is no longer attached, so neither the views nor the failure
        // event are touched then.
        if (isAdded()) {
            // Taken here so a failure event reports the time until the error arrived or parsing
            // failed.
            mEndTime = System.currentTimeMillis();
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));

            tagCompletedReturnsLoadingFailure(error);
        }
    }

    /**
     * error is null when parsing failed; then only the email, duration and URL are sent.
     */
    private void tagCompletedReturnsLoadingFailure(VolleyError error) {

        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        try {
            if (error != null) {
                if (error.networkResponse != null) {
                    String body;
                    // The body is decoded with the platform default charset and passed through
                    // Utils.trimVolleyErrorMessage with the key message, then sent along with the
                    // HTTP status code.
                    body = new String(error.networkResponse.data);
                    body = Utils.trimVolleyErrorMessage(body, "message");
                    map.put("Response", body);
                    map.put("Response Code", String.valueOf(error.networkResponse.statusCode));
                }
            }
        } catch (Exception e) {
            // A failure while reading the error body is only reported; the event is still tagged
            // below without the response fields.
            Crashlytics.logException(new Throwable(TAG + " Completed Returns Response Volley issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(
                    TAG + " Completed Returns Response Volley issue\n" + e.toString()));
        }
        map.put("Number Of milliseconds Taken", String.valueOf((mEndTime - mStartTime)));
        map.put("Request URL", strUrl);
        EventManager.tagEvent("Completed Returns Load Failure", map);
    }

    /**
     * Called by the adapter with a row position; the click opens the products screen only when the
     * row has at least one line item, and otherwise does nothing.
     */
    @Override
    public void onProductsClicked(int position) {
        if (isAdded()) {
            Logger.d("debuglogging", TAG + " : onProductsClicked() : position : " + position);
            if (position >= 0 &&
                    mDesignerOrdersList != null &&
                    mDesignerOrdersList.size() > 0 &&
                    mDesignerOrdersList.get(position).getLineItems() != null &&
                    mDesignerOrdersList.get(position).getLineItems().size() > 0 && mDesignerOrdersList
                    .get(position).getLineItems().size() > 0) {
                DesignerOrder designerOrder = mDesignerOrdersList.get(position);
                // Copied into an ArrayList because putParcelableArrayList accepts only that type,
                // with each LineItem sent as a Parcelable.
                ArrayList<LineItem> productsList = new ArrayList<>();
                List<LineItem> products = designerOrder.getLineItems();
                productsList.addAll(products);
                Logger.d("debuglogging", TAG + " : onProductsClicked() : products list size : " + productsList.size());
                Bundle bundle = new Bundle();
                bundle.putString("Source", "Completed Returns");
                bundle.putParcelableArrayList("Products List", productsList);
                Intent intent = new Intent(getActivity(), ProductsListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);


            }
        }
    }

    @Override
    public void onDestroy() {
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager = null;
        }
        super.onDestroy();
    }

}
