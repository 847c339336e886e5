/*
 * Shows the user's pending order returns in a list and handles the actions on each row: saving
 * courier and tracking details, composing a help email, viewing the return's products and adding
 * bank details. Visibility drives loading: setUserVisibleHint, which onResume replays, calls
 * loadReturns. loadReturns GETs the returns with Volley and, on success, flattens them into
 * adapter rows held in mDesignerOrdersList. The adapter calls back into this fragment with a row
 * position, and every row action reads that list. An accepted save builds a JSON body in
 * mReturnObject and PUTs it through updateReturnRequest, whose success reloads the list; timing
 * fields and captured ids feed the analytics events tagged after each request.
 */
package com.synera.android.ui.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.OrderReturns.DesignerOrder;
import com.synera.android.models.OrderReturns.LineItem;
import com.synera.android.models.OrderReturns.OrderReturns;
import com.synera.android.models.OrderReturns.Return;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BankFormActivity;
import com.synera.android.ui.activities.ProductsListActivity;
import com.synera.android.ui.adapters.PendingReturnsAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both listeners are this fragment: the retry ripple reports completions here and
 * PendingReturnsAdapter reports row actions here, so every row action resolves against this
 * fragment's own row list.
 */
public class PendingReturnsFragment extends Fragment implements RippleView.OnRippleCompleteListener, PendingReturnsAdapter.PendingReturnsClickListener {

    private static final String TAG = PendingReturnsFragment.class.getSimpleName();

    /**
     * Static and public, so the flag is shared by every instance and can be set from outside.
     * While it is true, the next visible setUserVisibleHint clears it and reloads, forcing a fresh
     * fetch even when rows are already shown.
     */
    public static Boolean mShouldReloadPendingReturns = true;

    private View mView;

    private RecyclerView mOrderReturnRecyclerView;

    private LinearLayout mProgressWheelLL, mNoInternetLL;

    private RelativeLayout mConnectionContainer;

    private MaterialProgressBar mProgressWheel;

    private ProgressDialog mProgressDialog;

    /**
     * Returns from the last successful load; when this is null or empty, the next visible hint
     * fetches again.
     */
    private List<Return> mReturnsList;

    /**
     * JSON body for the PUT in updateReturnRequest, rebuilt on every accepted save.
     */
    private JSONObject mReturnObject;

    /**
     * Whole parsed response of the last load, indexed by return rather than by adapter row.
     */
    OrderReturns mOrderReturns;

    /**
     * Flattened adapter rows. Every position the adapter passes back indexes this list, and each
     * successful load replaces it.
     */
    private List<DesignerOrder> mDesignerOrdersList;

    /**
     * These four fields hold the return id, order id, courier and tracking number of the last
     * accepted save, kept so that both update events can report them.
     */
    private String mReturnId = "";

    private String mOrderId = "";

    private String mCourierCompany = "";

    private String mTrackingNumber = "";

    private TextView mNoPendingReturnsTextView;

    private Gson gson;

    private AnimationSet mAnimationSet;

    /**
     * Last visibility hint, replayed by onResume so that a fragment that was visible reloads under
     * the same rules when it resumes.
     */
    private boolean mIsVisibleToUser = false;

    /**
     * Body built by createReturnObject and read by the older save success and failure events.
     */
    JSONObject mMainObject;

    private Context mContext;

    /**
     * Parts of the help email body. They are fields rather than locals, so onHelpButtonClicked
     * must reset them before composing each message.
     */
    String strMessage2 = "";

    String strMessage3 = "";

    String strMessage4 = "";

    /**
     * Wall-clock bounds in milliseconds of the last update request and the last list request;
     * their differences are reported as the time taken in analytics.
     */
    private long mUpdateStartTime, mUpdateEndTime, mStartTime, mEndTime;

    SharedPreferencesManager mSharedPreferencesManager;

    public PendingReturnsFragment() {

    }

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments and builds all its state
     * from the network.
     */
    public static PendingReturnsFragment newInstance() {

        Bundle args = new Bundle();

        PendingReturnsFragment fragment = new PendingReturnsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Stored first because the progress dialog and the custom alert dialog are built from this
        // context, and initViews runs only after attach.
        mContext = context;
        Logger.d("debuglogging", TAG + " : onAttach()");
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the views are looked up later in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_order_returning, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;

        // Created before initViews because loadReturns and the request headers read preferences;
        // loadReturns also recreates it if it is null.
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        // The false argument means the child animations do not share one interpolator. This set
        // collects the fade animations for each change of screen state.
        mAnimationSet = new AnimationSet(false);
        initViews(view);
    }

    @Override
    public void onResume() {
        Logger.d("debuglogging", TAG + " : onResume()");
        super.onResume();
        // Replays the stored hint so that the reload rules in setUserVisibleHint run again after
        // the fragment resumes.
        setUserVisibleHint(mIsVisibleToUser);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d("debuglogging", TAG + " : setUserVisibleHint()");
        mIsVisibleToUser = isVisibleToUser;

        // Loads only when the fragment is shown and attached. First time visible with the flag
        // true: the flag is cleared and a fetch starts. Later, with the flag false, a fetch starts
        // only if the no-internet panel is hidden and no returns are held, so an offline screen
        // waits for the retry button instead.
        if (isVisibleToUser && isAdded()) {
            // Any exception thrown while deciding or starting the load is logged and reported
            // rather than thrown out of the visibility callback.
            try {

                if (mShouldReloadPendingReturns) {
                    mShouldReloadPendingReturns = false;
                    loadReturns();
                } else if (mNoInternetLL.getVisibility() != View.VISIBLE) {
                    if (mReturnsList == null || mReturnsList.size() == 0) {
                        loadReturns();
                    }
                }
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : setUserVisibleHint() : exception : " + e.toString());
                CrashReportManager.logException(TAG + "\n" + e.toString());
            }
        }

    }

    /**
     * Order matters only for the dialog, because initProgressDialog needs mContext from onAttach.
     * Each of the other init methods hides its views, so nothing shows until a load finishes.
     */
    private void initViews(View view) {
        initProgressDialog();
        initRecyclerView(view);
        initConnectionContainer(view);
        initTextView(view);
    }

    /**
     * Built from the attached context; updateReturnRequest later replaces this field with its own
     * dialog.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
    }

    /**
     * Makes the dialog modal: neither a touch outside nor the back key dismisses it, so only
     * hideProgressDialog closes it once the update request answers.
     */
    private void showProgressDialog(String message) {
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
    }

    /**
     * The null check covers a call made before any dialog has been created.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

    }

    private void initTextView(View view) {
        // Hidden until a load ends with no rows.
        mNoPendingReturnsTextView = (TextView) view.findViewById(R.id.noPendingReturns);
        mNoPendingReturnsTextView.setVisibility(View.GONE);
    }

    private void initRecyclerView(View view) {
        mOrderReturnRecyclerView = (RecyclerView) view.findViewById(R.id.orderReturnRecyclerView);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mOrderReturnRecyclerView.setLayoutManager(linearLayoutManager);
        // Hidden at start; a load fades it in once rows exist.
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
        // Hidden at start; loadReturns queues its fade-in.
        mProgressWheelLL.setVisibility(View.GONE);
    }

    private void initNoInternetView(View view) {
        // Container for the progress wheel and the no-internet panel; the panel's retry ripple
        // calls back into onComplete.
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainerOrderReturn);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        // Hidden at start. Only a load failure fades it in, and while it is visible the automatic
        // reload on visibility is skipped.
        mNoInternetLL.setVisibility(View.GONE);
        RippleView rippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        rippleView.setOnRippleCompleteListener(this);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                loadReturns();
                break;
            default:
                break;
        }
    }

    /**
     * Last list request URL, kept in a field so that the load success and failure events can
     * report it.
     */
    String strUrl;

    /**
     * Fetches pending returns with a GET and routes the answer: a non-empty body goes to
     * onReturnsLoadSuccess, an empty body to onEmptyResponse and an error to onReturnsLoadFailure.
     * It can be called repeatedly, from the visibility hint, from retry and after a successful
     * save; each call replaces strUrl and mStartTime.
     */
    private void loadReturns() {

        // Guarded so that the method does not depend on onViewCreated having created the set.
        if (mAnimationSet == null) {
            mAnimationSet = new AnimationSet(false);
        }
        // Clears transitions left over from the previous state change.
        mAnimationSet.reset();

        if (mSharedPreferencesManager == null) {
            mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        }

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        // Staging builds take the host from preferences and append the path; other builds use the
        // fixed production endpoint. The update request builds its URL through NetworkUtil
        // instead.
        if (mSharedPreferencesManager.getStagingApkTest()) {
            strUrl = mSharedPreferencesManager.getServerIp() + "user/returns/pending";
        } else {
            strUrl = "https://api.store.example/api/v1/user/returns/pending";
        }

        Logger.d("debuglogging", TAG + " : loadReturns() : request url : " + strUrl);

        // Start of the elapsed time reported by the success and failure events; each listener
        // stamps mEndTime before handing off.
        mStartTime = System.currentTimeMillis();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, strUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d("debuglogging", TAG + " : loadReturns() : response : " + response);
                        mEndTime = System.currentTimeMillis();
                        // A successful response with an empty body is treated as having no pending
                        // returns, not as a parse error.
                        if (!response.equalsIgnoreCase("")) {
                            onReturnsLoadSuccess(response);
                        } else {
                            onEmptyResponse();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("debuglogging", TAG + " : loadReturns() : onErrorResponse : " + error.toString());
                mEndTime = System.currentTimeMillis();
                onReturnsLoadFailure(error);

            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Only logs the raw network response and leaves parsing to StringRequest.
                Logger.d("debuglogging", TAG + " : loadReturns() : parseNetworkResponse : " + response.toString());
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> requestHeaders = new HashMap<>();
                requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                /*Checking if this is a staging test*/
                if (new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
                    requestHeaders.put("Token", getString(R.string.staging_token));
                } else {
                    requestHeaders.put("Token", getString(R.string.token));
                }
               /*
                check us apk test
                 */
                if (new SharedPreferencesManager(getActivity()).getUsApkTest()) {
                    requestHeaders.put("COUNTRY", "IN");
                }

                try {
                    JSONObject head = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                    requestHeaders.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                    requestHeaders.put("Client", head.getJSONArray("Client").get(0).toString());
                    requestHeaders.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                    requestHeaders.put("Uid", head.getJSONArray("Uid").get(0).toString());

                    requestHeaders.put("app_source", NetworkUtil.getSource());
                    requestHeaders.put("app_version", NetworkUtil.getAppVersion());
                    requestHeaders.put("Sub-App", EventManager.SUB_APP);
                    Logger.d("debuglogging", TAG + " : loadReturns() : getHeaders : request headers : " + requestHeaders.keySet().toString());
                } catch (Exception e) {
                    CrashReportManager.logException(0, TAG, "Headers issue", e);
                    Crashlytics.logException(new Throwable(TAG+" \n"+e.toString()));
                    FirebaseCrash.report(new Exception(TAG+" \n"+e.toString()));
                }
                Logger.d(TAG, "" + requestHeaders.keySet());
                return requestHeaders;
            }
        };

        // A 15 second timeout with zero retries, so a slow server fails once and leads to the
        // no-internet panel instead of the GET being resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Cleared again so the set holds only the transitions chosen below: fade out whatever
        // content is showing and fade in the progress wheel.
        mAnimationSet.reset();

        if (mNoPendingReturnsTextView.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoPendingReturnsTextView));
        }

        if (mOrderReturnRecyclerView.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mOrderReturnRecyclerView));
        }

        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));

        if (mNoInternetLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        }

        requestQueue.add(stringRequest);
    }

    /**
     * Shows the no-pending-returns text and hides the wheel. Used both for an empty body and for a
     * parsed response that yields no rows.
     */
    private void onEmptyResponse() {
        Logger.d("debuglogging", TAG + " : onEmptyResponse() : response : empty");
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoPendingReturnsTextView));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        mProgressWheelLL.setVisibility(View.GONE);
    }

    /**
     * Parses the body into OrderReturns and flattens it into adapter rows. A return without
     * designer orders gives no row. A domestic return gives one row per designer order. Any other
     * return gives a single row, its first designer order, which carries every designer order's
     * return id so that one save updates them all. Example: a non-domestic return with three
     * designer orders yields one row with three ids, while a domestic one yields three rows. Any
     * exception here is reported and shown as a load failure.
     */
    private void onReturnsLoadSuccess(String response) {
        try {
            // Tagged before parsing, so the event is sent even when parsing then fails.
            tagReturnsLoadSuccessEvent(response);
            Logger.d("debuglogging", TAG + " : onReturnsLoadSuccess() : response : " + response);

            Gson gson = new Gson();
            mOrderReturns = gson.fromJson(response, OrderReturns.class);

            mReturnsList = new ArrayList<>();

            mReturnsList = mOrderReturns.getReturns();

            mDesignerOrdersList = new ArrayList<>();

            for (Return returnObject : mReturnsList) {

                if (returnObject.getDesignerOrders() != null && !returnObject.getDesignerOrders().isEmpty()) {
                    String orderId = returnObject.getId();
                    // A null domestic flag counts as non-domestic. Each row gets the flag set
                    // explicitly, so later code sees true or false, never null.
                    if (returnObject.getDomestic() != null && returnObject.getDomestic()) {
                        List<DesignerOrder> designerOrdersList = returnObject.getDesignerOrders();
                        for (DesignerOrder designerOrder : designerOrdersList) {
                            designerOrder.setDomestic(true);
                            // The return's own id is stored as the row's order id, which the help
                            // email and the update events use.
                            designerOrder.setOrderId(orderId);
                            mDesignerOrdersList.add(designerOrder);
                        }
                    } else {
                        DesignerOrder designerOrder = returnObject.getDesignerOrders().get(0);
                        ArrayList<Double> returnDesignerOrderIdsList = new ArrayList<>();
                        for (DesignerOrder designerOrd : returnObject.getDesignerOrders()) {
                            returnDesignerOrderIdsList.add(designerOrd.getReturnDesignerOrderId());
                        }
                        designerOrder.setReturnDesignerOrderIdsList(returnDesignerOrderIdsList);
                        designerOrder.setDomestic(false);
                        designerOrder.setOrderId(orderId);
                        // Copied only when both values are present, so a row never gets just one
                        // of the two; onSaveButtonClicked compares these with what the user types.
                        if (returnObject.getCourierCompany() != null && returnObject.getTrackingNumber() != null) {
                            designerOrder.setCourierCompany(returnObject.getCourierCompany());
                            designerOrder.setTrackingNumber(returnObject.getTrackingNumber());
                        }
                        mDesignerOrdersList.add(designerOrder);
                    }
                }
            }

            // Rows exist: a new adapter is set on every load, the wheel is hidden and the list
            // fades in.
            if (mDesignerOrdersList.size() > 0) {
                PendingReturnsAdapter pendingReturnsAdapter = new PendingReturnsAdapter(mDesignerOrdersList, this);
                mOrderReturnRecyclerView.setAdapter(pendingReturnsAdapter);
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mProgressWheelLL.setVisibility(View.GONE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mOrderReturnRecyclerView));
            } else {
                onEmptyResponse();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("debuglogging", TAG + " : onReturnsLoadSuccess() : exception : " + e.toString());
            CrashReportManager.logException(0, TAG, "Returns Loading error", e);
            Crashlytics.logException(new Throwable(TAG+" Returns Loading Error \n"+e.toString()));
            FirebaseCrash.report(new Exception(TAG+" Returns Loading Error \n"+e.toString()));
            // Passing null makes the failure event leave out the response text and code.
            onReturnsLoadFailure(null);
        }
    }

    /**
     * Reports the raw body, the request URL and the elapsed time; mEndTime was stamped by the
     * listener just before this runs.
     */
    private void tagReturnsLoadSuccessEvent(String response) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Response", response);
        map.put("Request URL", strUrl);
        map.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Order Returning Returns Loaded", map);
    }

    private void onReturnsLoadFailure(VolleyError error) {
        // Skips UI changes if the fragment was detached while the request was in flight. Otherwise
        // it fades the wheel out and the no-internet panel in, and that panel's visibility then
        // stops setUserVisibleHint from reloading on its own.
        if (isAdded()) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
            tagReturnsLoadingFailed(error);
        }
    }

    private void tagReturnsLoadingFailed(VolleyError error) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        if (error != null) {
            // The response text and code are added only when the error carries a network response.
            // A timeout, or a parse failure (error null), leaves them out. The bytes are decoded
            // with the platform default charset.
            try {
                if (error.networkResponse != null) {
                    map.put("Response", Utils.trimVolleyErrorMessage(new String(error.networkResponse.data), "message"));
                    map.put("Response Code", String.valueOf(error.networkResponse.statusCode));
                }
            } catch (Exception e) {
                CrashReportManager.logException(0, TAG, "Return orders loading failed event, issue in Volley Response", e);
                Crashlytics.logException(new Throwable(TAG+" issue in Volley response\n"+e.toString()));
                FirebaseCrash.report(new Exception(TAG+" issue in Volley response\n"+e.toString()));
            }
        }
        map.put("Request URL", strUrl);
        map.put("Number Of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        EventManager.tagEvent("Order Returning Returns Loading Failed", map);
    }

    @Override
    public void onSaveButtonClicked(int position, String strCourierCompany, String strTrackingNumber, String strChoice, Boolean bankDetailsPresent, String s) {

        // Hides the soft keyboard using the fragment root's window token before any message is
        // shown.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);

        if (mDesignerOrdersList.get(position).getFillTrackingDetails() != null && !mDesignerOrdersList.get(position).getFillTrackingDetails()) {
            Snackbar.make(getView(), "You can fill details after approval", Snackbar.LENGTH_LONG).show();
        } else if (strCourierCompany.trim().equalsIgnoreCase("") || strTrackingNumber.trim().equalsIgnoreCase("")) {
            Snackbar.make(getView(), "Please fill in all the details", Snackbar.LENGTH_SHORT).show();
        } else if (mDesignerOrdersList.get(position).getTrackingNumber() != null && !mDesignerOrdersList.get(position).getTrackingNumber().trim().equals("") && mDesignerOrdersList.get(position).getTrackingNumber().trim().equalsIgnoreCase(strTrackingNumber) &&
                mDesignerOrdersList.get(position).getCourierCompany() != null && !mDesignerOrdersList.get(position).getCourierCompany().trim().equals("") && mDesignerOrdersList.get(position).getCourierCompany().trim().equalsIgnoreCase(strCourierCompany)) {
            showNewAlertDialog();
        } else if (mDesignerOrdersList.get(position).getReturnTrackingCompany() != null && !mDesignerOrdersList.get(position).getReturnTrackingCompany().trim().equals("") && mDesignerOrdersList.get(position).getReturnTrackingCompany().trim().equals(strCourierCompany) &&
                mDesignerOrdersList.get(position).getReturnTrackingNumber() != null && !mDesignerOrdersList.get(position).getReturnTrackingNumber().trim().equals("") && mDesignerOrdersList.get(position).getReturnTrackingNumber().trim().equals(strTrackingNumber)) {
            Snackbar.make(getView(), "Please change the values", Snackbar.LENGTH_SHORT).show();
        } else {
            // Captured for the update events, which report them whatever the outcome.
            mCourierCompany = strCourierCompany;
            mTrackingNumber = strTrackingNumber;

            Logger.d("debuglogging", TAG + " : onSaveButtonClicked() : position : " + position);

            // The return id becomes the last path segment of the PUT URL.
            mReturnId = String.valueOf(mDesignerOrdersList.get(position).getReturnId());

            // When this row has no order id, the one from the previous save is kept.
            if (mDesignerOrdersList.get(position).getOrderId() != null) {
                mOrderId = String.valueOf(mDesignerOrdersList.get(position).getOrderId());
            }

            ArrayList<Double> designerOrderIdsList = new ArrayList<>();

            DesignerOrder designerOrder = mDesignerOrdersList.get(position);

            // Non-domestic rows use the id list collected at load time, one entry per designer
            // order in the return. Domestic rows, and rows with a null flag, send only their own
            // id.
            if (designerOrder.getDomestic() != null && !designerOrder.getDomestic()) {
                designerOrderIdsList = designerOrder.getReturnDesignerOrderIdsList();
            } else {
                designerOrderIdsList.add(designerOrder.getReturnDesignerOrderId());
            }

            mReturnObject = new JSONObject();

            JSONObject return_object = new JSONObject();

            JSONArray return_designer_orders_attributes = new JSONArray();

            // The index advances only after an entry is fully built, so a failed entry leaves no
            // gap in the array. Resulting body:
            // {"return":{"return_designer_orders_attributes":[{"id","tracking_company","tracking_number"},
            // ...]}}, with one element per id.
            int i = 0;

            for (double returnDesignerOrderId : designerOrderIdsList) {
                JSONObject return_designer_orders_attribute = new JSONObject();
                try {
                    return_designer_orders_attribute.put("id", returnDesignerOrderId);
                    return_designer_orders_attribute.put("tracking_company", strCourierCompany);
                    return_designer_orders_attribute.put("tracking_number", strTrackingNumber);

                    return_designer_orders_attributes.put(i, return_designer_orders_attribute);
                    i++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.d("debuglogging", TAG + " : onSaveButtonClicked() : return_designer_orders_attribute : json exception : " + e.toString());
                }
            }

            try {
                return_object.put("return_designer_orders_attributes", return_designer_orders_attributes);
                mReturnObject.put("return", return_object);
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.d("debuglogging", TAG + " : onSaveButtonClicked() : return : json exception : " + e.toString());
            }

            Logger.d("debuglogging", TAG + " : onSaveButtonClicked() : return object : " + mReturnObject.toString());

            // Sends the body just built; updateReturnRequest reads mReturnObject and mReturnId
            // from the fields.
            updateReturnRequest();

        }

    }

    /**
     * Tells the user that the entered details match the row's own shipment. The OK listener does
     * nothing; the dialog closes because builder buttons dismiss it. The padding values are raw
     * pixels.
     */
    private void showNewAlertDialog() {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });

        TextView messageTextView = new TextView(getActivity());
        messageTextView.setText("Not this one, You have to enter the shipping details of product shipped by YOU.");
        messageTextView.setTextSize(17.0f);
        messageTextView.setPadding(75, 75, 75, 25);
        messageTextView.setLineSpacing(0.5f, 1.5f);

        alertDialogBuilder.setTitle("Invalid Shipping Details");
        alertDialogBuilder.setView(messageTextView);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Alternative invalid-details dialog built from the dialog_tnc layout with its own OK button.
     * It can be cancelled with the back key or by touching outside.
     */
    private void showAlertDialog() {

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(mContext);

        //setting custom layout to dialog
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customDialogView = inflater.inflate(R.layout.dialog_tnc, null);
        alertDialogBuilder.setView(customDialogView);

        //set title
        TextView titleTextView = (TextView) customDialogView.findViewById(R.id.titleTextView);
        titleTextView.setText("Incorrect Shipping Details");

        TextView tnCTextView = (TextView) customDialogView.findViewById(R.id.tnCTextView);
        tnCTextView.setText("No, not this one! Shipping details of product shipped by YOU to return.");

        //create alert dialog
        final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        //ok button
        Button okButton = (Button) customDialogView.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);


    }

    /**
     * Reports a save with the entered details. The position indexes mOrderReturns.getReturns();
     * any missing element is caught, so the event is still sent with whatever fields were put
     * before it.
     */
    private void tagSaveButtonClickedEvent(int position, String strCourierCompany, String strTrackingNumber, String strChoice) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        try {
            map.put("Order Returning Courier Company", strCourierCompany);
            map.put("Order Returning Tracking Number", strTrackingNumber);
            map.put("Order Returning Return Type", strChoice);
            map.put("Order Returning Return Order Id", mOrderReturns.getReturns().get(position).getId());
            map.put("Order Returning Return Product Title", mOrderReturns.getReturns().get(position).getDesignerOrders().get(0).getLineItems().get(0).getTitle());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG+" \n"+e.toString()));
            FirebaseCrash.report(new Exception(TAG+" \n"+e.toString()));
        }


        EventManager.tagEvent("Order Returning Save Button Clicked", map);
    }

    @Override
    public void onHelpButtonClicked(int position, String strCourierCompany, String strTrackingNumber, String strChoice) {
        try {
            if (position < mDesignerOrdersList.size()) {
                String orderId = mDesignerOrdersList.get(position).getOrderId();
                String returnId = "Not Available";
                if (mDesignerOrdersList.get(position).getReturnId() != null) {
                    returnId = String.valueOf(mDesignerOrdersList.get(position).getReturnId());
                }

                //Just getting the first product in the populated array list
                String product = mDesignerOrdersList.get(position).getLineItems().get(0).getTitle();
                String returnTrackingCompany;

                if (mDesignerOrdersList.get(position).getReturnTrackingCompany() != null) {
                    returnTrackingCompany = mDesignerOrdersList.get(position).getReturnTrackingCompany();
                } else {
                    returnTrackingCompany = "";
                }

                String returnTrackingNumber;

                if (mDesignerOrdersList.get(position).getReturnTrackingNumber() != null) {
                    returnTrackingNumber = mDesignerOrdersList.get(position).getReturnTrackingNumber();
                } else {
                    returnTrackingNumber = "";
                }

                String returnReturnType;

                if (mDesignerOrdersList.get(position).getReturnReturnType() != null) {
                    returnReturnType = mDesignerOrdersList.get(position).getReturnReturnType();
                } else {
                    returnReturnType = "";
                }

                final String SUBJECT = "Return request query";
                final String TOKEN = "team@store.example";
                String strMessage1 = "";
                strMessage1 = "Hi,\n\nMy order ID is " + orderId + " and return ID is " + returnId + "\n\nI had requested the return for the following product in the order: " + product;

                // Clear parts left over from a previously selected return
                strMessage2 = "";
                strMessage3 = "";
                strMessage4 = "";

                if (!returnTrackingCompany.equalsIgnoreCase("")) {
                    strMessage2 = "\n\nI have couriered the product with " + returnTrackingCompany;
                }

                if (!returnTrackingNumber.equalsIgnoreCase("")) {
                    strMessage3 = "\n\nAnd the tracking number is " + returnTrackingNumber;
                }

                if (!returnReturnType.equalsIgnoreCase("")) {
                    strMessage4 = "\n\nI would like to have " + returnReturnType + " for the product.";
                }

                String strMessageFinal = strMessage1 + strMessage2 + strMessage3 + strMessage4;

                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email;
                // the subject and body are passed as extras.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + TOKEN));
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, SUBJECT);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strMessageFinal);
                getActivity().startActivity(Intent.createChooser(emailIntent, "Select mail client"));
            }
        } catch (Exception e) {
            // The return id is included in the log when it can be read.
            if (mDesignerOrdersList.get(position).getReturnId() != null) {
                CrashReportManager.logException(TAG + " onHelpButtonClicked() : return id : " + mDesignerOrdersList.get(position).getReturnId() + "\n" + e.toString());
            } else {
                CrashReportManager.logException(TAG + " onHelpButtonClicked()\n" + e.toString());
            }
        }
    }

    @Override
    public void onProductsClicked(View v, int position) {
        Logger.d("debuglogging", TAG + " : onProductsClicked() : position : " + position);
        // Opens the product list only for a non-negative position whose row has at least one line
        // item, and only while attached; other calls are ignored.
        if (position >= 0 && mDesignerOrdersList != null && mDesignerOrdersList.size() > 0 && mDesignerOrdersList.get(position).getLineItems() != null && mDesignerOrdersList.get(position).getLineItems().size() > 0 && isAdded() && mDesignerOrdersList.get(position).getLineItems().size() > 0) {
            DesignerOrder designerOrder = mDesignerOrdersList.get(position);
            ArrayList<LineItem> productsList = new ArrayList<>();
            List<LineItem> products = designerOrder.getLineItems();
            // Copied into an ArrayList because putParcelableArrayList takes an ArrayList of
            // Parcelables.
            productsList.addAll(products);

            Logger.d("debuglogging", TAG + " : onProductsClicked() : products list size : " + productsList.size());

            Bundle bundle = new Bundle();
            bundle.putString("Source", "Pending Return");
            bundle.putParcelableArrayList("Products List", productsList);

            Intent intent = new Intent(getActivity(), ProductsListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onAddBankDetailsButtonClicked(String returnId) {
        Logger.d("debuglogging", TAG + " : onAddBankDetailsButtonClicked() : return id : " + returnId);
        Bundle bundle = new Bundle();
        bundle.putString("Return Id", returnId);
        bundle.putBoolean("Require Bank Info", true);
        bundle.putString("Source", "Pending Return");

        Intent intent = new Intent(getActivity(), BankFormActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, a bank form already in the task is brought to the front
        // and receives the new extras through onNewIntent instead of a second instance opening.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Reports a help click, using the position as an index into the parsed returns and taking the
     * first line item of the first designer order for the title.
     */
    private void tagHelpButtonClicked(int position, String strCourierCompany, String strTrackingNumber, String strChoice) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Order Returning Return Order Id", mOrderReturns.getReturns().get(position).getId());
        map.put("Order Returning Return Product Title", mOrderReturns.getReturns().get(position).getDesignerOrders().get(0).getLineItems().get(0).getTitle());
        map.put("Order Returning Courier Company", strCourierCompany);
        map.put("Order Returning Tracking Number", strTrackingNumber);
        map.put("Order Returning Return Type", strChoice);
        EventManager.tagEvent("Order Returning Help Button Clicked", map);
    }

    /**
     * Builds a single-entry body into mMainObject. Only non-empty values are added, including
     * return_type, and the id comes from the first designer order of the return at that position.
     * Example: a return designer order id of 5021.0 is formatted by %.0f as "5021", so the id goes
     * in as text with no decimal part.
     */
    private void createReturnObject(int position, String strCourierCompany, String strTrackingNumber, String strChoice) {

        try {

            mMainObject = new JSONObject();
            JSONObject returnOrderAttribute = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            mReturnId = String.valueOf(mOrderReturns.getReturns().get(position).getReturnId());

            String returnOrderId = "";
            try {
                returnOrderId = String.format("%.0f", mOrderReturns.getReturns().get(position).getDesignerOrders().get(0).getReturnDesignerOrderId());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG+" Error creating Order ID\n"+e.toString()));
            }
            // Empty when formatting failed, so the id key is left out rather than sent blank.
            if (!returnOrderId.equalsIgnoreCase("")) {
                returnOrderAttribute.put("id", returnOrderId);
            }

            if (!strCourierCompany.equalsIgnoreCase("")) {
                returnOrderAttribute.put("tracking_company", strCourierCompany);
            }

            if (!strTrackingNumber.equalsIgnoreCase("")) {
                returnOrderAttribute.put("tracking_number", strTrackingNumber);
            }

            if (!strChoice.equalsIgnoreCase("")) {
                returnOrderAttribute.put("return_type", strChoice);
            }


            jsonArray.put(0, returnOrderAttribute);
            JSONObject returnObject = new JSONObject();

            returnObject.put("return_designer_orders_attributes", jsonArray);
            mMainObject.put("return", returnObject);

            Logger.d("RETURNOBJECT", mMainObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG+" \n"+e.toString()));
            FirebaseCrash.report(new Exception(TAG+" \n"+e.toString()));
        }

    }


    /**
     * PUTs mReturnObject to user/returns/<mReturnId> and routes the answer to
     * onRequestUpdateSuccess or onRequestUpdateFailed, in both cases after hiding the progress
     * dialog. The dialog created here replaces the field set by initProgressDialog, so
     * hideProgressDialog dismisses this one.
     */
    private void updateReturnRequest() {
        mProgressDialog = ProgressDialog.show(getActivity(), "Please wait...", "Saving Details", true, false);
        showProgressDialog("Please wait... Saving Details");
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        String url = NetworkUtil.getRequestUrl("user/returns/" + mReturnId);

        mUpdateStartTime = System.currentTimeMillis();

        // The listeners capture url, so the events report the exact URL that was sent.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url, mReturnObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("debuglogging", TAG + " : updateReturnRequest() : onResponse() : response : " + response.toString());
                mUpdateEndTime = System.currentTimeMillis();
                hideProgressDialog();
                onRequestUpdateSuccess(url, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                mUpdateEndTime = System.currentTimeMillis();
                onRequestUpdateFailed(url, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> requestHeaders = new HashMap<>();
                requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                /*Checking if this is a staging test*/
                if (new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
                    requestHeaders.put("Token", getString(R.string.staging_token));
                } else {
                    requestHeaders.put("Token", getString(R.string.token));
                }
                try {
                    JSONObject head = new JSONObject(mSharedPreferencesManager.getLoginResponse()).getJSONObject("mHeaders");
                    requestHeaders.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                    requestHeaders.put("Client", head.getJSONArray("Client").get(0).toString());
                    requestHeaders.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                    requestHeaders.put("Uid", head.getJSONArray("Uid").get(0).toString());

                    requestHeaders.put("app_source", NetworkUtil.getSource());
                    requestHeaders.put("app_version", NetworkUtil.getAppVersion());
                    requestHeaders.put("Sub-App", EventManager.SUB_APP);
                } catch (Exception e) {
                    CrashReportManager.logException(TAG + " : updateReturnRequest() : getHeaders()\n" + e.toString());
                }
                Logger.d("debuglogging", TAG+" : updateReturnRequest() : request headers : "+requestHeaders.keySet().toString());
                return requestHeaders;
            }
        };

        // Zero retries, so Volley never resends the PUT on its own; the timeout is 15 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Logger.d("debuglogging", TAG + " : updateReturnRequest() : request url : " + url);
        Logger.d("debuglogging", TAG + " : updateReturnRequest() : request body : " + mReturnObject.toString());

        requestQueue.add(jsonObjectRequest);
    }

    private void onRequestUpdateSuccess(String requestUrl, JSONObject response) {
        // On success it shows a toast, tags the event with a fixed code of 200, and reloads the
        // list so the saved tracking appears.
        if (isAdded()) {
            Logger.d("debuglogging", TAG + " : onRequestUpdateSuccess() : response : " + response.toString());
            Toast.makeText(getActivity(), "Return request updated successfully", Toast.LENGTH_LONG).show();
            tagReturnUpdateSuccess(requestUrl, 200, response.toString());
            loadReturns();
        }
    }

    /**
     * Reports the body held in mMainObject under the older success event name.
     */
    private void tagReturnRequestUpdatedSuccessfully() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Order Returning Update Request Object", mMainObject.toString());
        EventManager.tagEvent("Order Returning Save Success", map);
    }

    /**
     * Maps the status code to a message for the snackbar. With no network response, as on a
     * timeout or no connection, the null access is caught and statusCode stays 0. A 422 whose body
     * parses to an Error with non-blank text shows that text, while a 422 with an empty or
     * unparseable body shows the generic retry message. A 500 uses the internal server error
     * string, and any other code, such as 403, falls back to the check-connection string.
     */
    private void onRequestUpdateFailed(String requestUrl, VolleyError error) {
        if (isAdded()) {
            int statusCode = 0;
            try {
                statusCode = error.networkResponse.statusCode;
            } catch (Exception e) {
                CrashReportManager.logException(TAG + " : onRequestUpdateFailed() : Status code null from volley\n" + e.toString());
            }
            Logger.d("debuglogging", TAG + " : onRequestUpdateFailed() : status code : " + statusCode + ", error : " + error.toString());
            String message;
            if (statusCode == 0) {
                message = "No Internet Connection";
            } else if (statusCode == 401) {
                message = "Token Invalid";
            } else if (statusCode == 400) {
                message = "Order not Found";
            } else if (statusCode == 422) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // Decoded explicitly as UTF-8, unlike in the load failure event.
                        String response = new String(error.networkResponse.data, "UTF-8");

                        gson = new Gson();
                        com.synera.android.models.errors.Error errorObject = gson.fromJson(response, com.synera.android.models.errors.Error.class);
                        if (errorObject != null && errorObject.getError() != null && !errorObject.getError().trim().isEmpty()) {
                            message = errorObject.getError();
                        } else {
                            message = "Some error occurred, please try again later";
                        }
                    } catch (UnsupportedEncodingException e) {
                        message = "Some error occurred, please try again later";
                        e.printStackTrace();
                        CrashReportManager.logException(TAG + " : onRequestUpdateFailed() : response code : 422\n" + e.toString());
                    } catch (Exception e) {
                        message = "Some error occurred, please try again later";
                        e.printStackTrace();
                        CrashReportManager.logException(TAG + " : onRequestUpdateFailed() : response code : 422\n" + e.toString());
                    }
                } else {
                    message = "Some error occurred, please try again later";
                }
            } else if (statusCode == 500) {
                message = getActivity().getResources().getString(R.string.internal_server_error) + ", please try again later";
            } else {
                message = getActivity().getResources().getString(R.string.check_connection);
            }

            Utils.showSnackBar(message, getActivity(), Snackbar.LENGTH_LONG);

            tagReturnUpdateFailure(requestUrl, statusCode, message);
        }
    }

    /**
     * Both update events share one event name and tell the outcomes apart by Event State; the
     * captured save fields and the update timing fill in the rest.
     */
    private void tagReturnUpdateSuccess(String requestUrl, int responseCode, String response) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Event State", "Success");
        map.put("Email Id", NewEventManager.getEmailId());
        map.put("Source", "Pending Return");
        map.put("Request URL", requestUrl);
        map.put("Response Code", String.valueOf(responseCode));
        map.put("Response", response);
        map.put("Return Id", mReturnId);
        map.put("Order ID", mOrderId);
        map.put("Courier Company", mCourierCompany);
        map.put("Tracking Number", mTrackingNumber);
        map.put("Number of milliseconds Taken", String.valueOf(mUpdateEndTime - mUpdateStartTime));
        NewEventManager.tagNewEvent("Save Return Tracking", map);
    }

    /**
     * The message shown to the user is what gets reported as the response.
     */
    private void tagReturnUpdateFailure(String requestUrl, int statueCode, String error) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Event State", "Failure");
        map.put("Email Id", NewEventManager.getEmailId());
        map.put("Source", "Pending Return");
        map.put("Request URL", requestUrl);
        map.put("Response Code", String.valueOf(statueCode));
        map.put("Response", error);
        map.put("Return Id", mReturnId);
        map.put("Order ID", mOrderId);
        map.put("Courier Company", mCourierCompany);
        map.put("Tracking Number", mTrackingNumber);
        map.put("Number of milliseconds Taken", String.valueOf(mUpdateEndTime - mUpdateStartTime));
        NewEventManager.tagNewEvent("Save Return Tracking", map);
    }

    /**
     * Reports a failed update with the response body and code. A missing network response is
     * caught, and the method still goes on to the tag call with the body from mMainObject.
     */
    private void tagReturnRequestUpdateFailure(VolleyError error) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        try {
            map.put("Response", Utils.trimVolleyErrorMessage(new String(error.networkResponse.data), "message"));
            map.put("Response Code", String.valueOf(error.networkResponse.statusCode));
        } catch (Exception e) {
            CrashReportManager.logException(0, TAG, "Return Request update failure Volley Response issue", e);
            Crashlytics.logException(new Throwable(TAG+" Return Request update failure Volley Response issue\n"+e.toString()));
            FirebaseCrash.report(new Exception(TAG+" Return Request update failure Volley Response issue\n"+e.toString()));
        }

        map.put("Order Returning Update Request Object", mMainObject.toString());
        EventManager.tagEvent("Order Returning Save Failure", map);
    }


}
