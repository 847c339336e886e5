/*
 * Lets a user ask to return one ordered line item: it shows the item's details, loads the list of
 * return reasons from the server, and collects a reason, a note, a quantity, a return method and,
 * for reasons flagged as needing one, a photo before posting the return. The fragment arguments
 * carry the line item as JSON plus the image URL, order id, designer id and a source value.
 * onViewCreated parses them, and initViews builds every view section before starting the reasons
 * request. Loaded reasons fill two parallel arrays indexed by spinner position, and the selected
 * position decides whether the photo section shows and whether a photo is required.
 * onReturnProductClicked validates the inputs in order, builds the shared mMainObject request body
 * and posts it; the result handlers navigate away or show a snackbar whose Retry repeats the whole
 * submit path.
 */
package com.synera.android.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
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
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.orders.LineItem;
import com.synera.android.models.orders.LineItemAddon;
import com.synera.android.models.orders.OptionTypeValue;
import com.synera.android.models.orders.Variant;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ReturnReasonsActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.adapters.ReturnReasonsAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnReasonsFragment extends Fragment implements RippleView.OnRippleCompleteListener {

    private static final String TAG = ReturnReasonsFragment.class.getSimpleName();
    /**
     * Text of the selected reason, set by the reason spinner listener. It equals the placeholder
     * "Select a Reason" while position 0 is selected, and onReturnProductClicked rejects that
     * value.
     */
    String mReason = "";
    private RelativeLayout mMainRLL;
    private LinearLayout mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;
    private LinearLayout mNoInternetLL;
    private RelativeLayout mConnectionContainer;
    /**
     * True only between onResume and onPause. The delayed scroll posted when the photo section
     * appears checks it, so that scroll is skipped once the fragment is paused.
     */
    private boolean mIsAppRunning = false;
    private TextView mAddons, mQuantity, mSubTotal, mTotal, mDesigner, mTitle;
    private WrapContentDraweeView mProductImage, mImproperProductImage;
    private LinearLayout mLineItemAddonLL, mVariantLL;
    private Bitmap mImproperProductImageBitmap;
    private RelativeLayout mQuantityRelativeLayout;
    private Spinner mQuantitySpinner;
    /**
     * One animation set serves every view transition here; each transition calls reset before
     * adding its fade animations.
     */
    AnimationSet mAnimationSet;
    ScrollView mReturnReasonsScrollView;
    private SharedPreferencesManager mSharedPreferencesManager;

    RadioGroup mChoiceRadioGroup;

    LineItem mLineItem;

    private RelativeLayout mImproperProductImageRelativeLayout;
    private RippleView mImproperProductImageUploadRippleView;
    private RippleView mimproperProductImageCaptureRippleView;
    /**
     * Return method taken from the radio group by getRadioClicked just before submitting; an empty
     * value means no button has been checked yet.
     */
    private String strChoice = "";
    /**
     * Spinner entries: index 0 holds the placeholder, and each later index holds one reason key
     * from the server response.
     */
    JSONArray mReasonsArray;
    /**
     * Runs parallel to mReasonsArray: the value at the same index tells whether that reason needs
     * a photo, with false at the placeholder index.
     */
    JSONArray mReasonsShowImageArray;
    EditText mOrderCancelCommentEditText;
    Spinner mOrderCancelReasonSpinner;
    /**
     * Spinner position of the current reason. isImproperProductImageRequired reads it, so it must
     * be updated before that check runs.
     */
    private int selectedPosition = 0;
    Bundle bundle;
    /**
     * Number of units to return, sent as return_quantity. It stays 1 unless the quantity spinner
     * is shown, which happens only for line items with a quantity above 1.
     */
    private int mQuantityInteger = 1;
    String strLineItem, strImageUrl;
    /**
     * Line item id as a whole-number string, sent in line_item_ids; it stays empty if formatting
     * fails.
     */
    private String strId;
    private ProgressDialog mProgressDialog;
    /**
     * Both are reset to empty before each submit, so the tracking keys are left out of the request
     * body.
     */
    private String strCourierCompany, strTrackingNumber;
    RelativeLayout mreturnReasonLayout, mradioChoceRL;

    /**
     * Request code for the gallery chooser result, matched in onActivityResult.
     */
    private int PICK_IMAGE_REQUEST = 1;

    /**
     * Name sent with the photo: the last URI path segment for a gallery pick, or "cameraimage" for
     * a camera capture. createReturnObject appends ".jpg".
     */
    private String mFilename = "";
    /**
     * Base64 JPEG of the chosen photo, empty until a photo is processed. onReturnProductClicked
     * blocks submission while it is empty and the selected reason needs a photo.
     */
    private String mImageBase64String = "";
    /**
     * Request body built by createReturnObject and sent by startReturn. Because it is a field,
     * keys from an earlier attempt persist across retries unless they are overwritten or removed.
     */
    JSONObject mMainObject = new JSONObject();
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1001;
    /**
     * Request code for the camera capture result, matched in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 1888;


    public ReturnReasonsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with the given arguments. The bundle must hold "lineItem" and
     * "imageUrl", read in onViewCreated, plus "orderId", "designerId" and "source", read when
     * submitting and on success.
     */
    public static ReturnReasonsFragment newInstance(Bundle bundle) {
        ReturnReasonsFragment fragment = new ReturnReasonsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing false lets each added animation keep its own interpolator instead of sharing the
        // set's.
        mAnimationSet = new AnimationSet(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_return_reasons, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept for the staging check in onReturnProductClicked; the other staging checks create a
        // new manager on each use.
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());

        try {
            bundle = getArguments();
            // A missing or malformed line item makes the parse or the id step throw. The outer
            // catch then logs it, and initViews is never reached, so no view is initialized.
            strLineItem = bundle.getString("lineItem");
            strImageUrl = bundle.getString("imageUrl");

            Gson gson = new Gson();
            mLineItem = gson.fromJson(strLineItem, LineItem.class);
            strId = "";
            // The id is widened to double and wrapped in a BigDecimal so that "%.0f" prints it
            // with no fraction. For example, an id of 48213 becomes "48213" rather than "48213.0".
            BigDecimal lineItemId = BigDecimal.valueOf(mLineItem.getLineItemId().doubleValue());
            try {
                strId = String.format("%.0f", lineItemId);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " Error creating Line Item ID\n" + lineItemId + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Error creating Line Item ID\n" + lineItemId + "\n" + e.toString()));
            }

            // initViews runs only after parsing succeeded, because it reads mLineItem through
            // displayOrderDetails.
            initViews(view);

            Utils.hideSoftKeyboard(getActivity(), view);
        } catch (Exception e) {
            // A setup failure is logged together with the raw line item text from the arguments.
            Crashlytics.logException(new Throwable(TAG + "\nError reading line item\n" + bundle.getString("lineItem") + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + "\nError reading line item\n" + bundle.getString("lineItem") + "\n" + e.toString()));
        }
    }

    private void initViews(View view) {
        // The scroll view is looked up first because the comment field's focus listener and the
        // delayed scrolls use it.
        mReturnReasonsScrollView = (ScrollView) view.findViewById(R.id.returnReasonsScrollView);
        initProductView(view);
        initQuantityView(view);
        initReasonsView(view);
        initImproperProductImageLayout(view);
        initNoInternetView(view);
        initProgressWheel(view);
        initRadioGroup(view);


        // Order matters: displayOrderDetails fills the product and quantity views found above.
        // getReasons comes last because its response handler shows mMainRLL, hides the progress
        // wheel and fills the reason spinner, all of which must already be found.
        displayOrderDetails();
        getReasons();
    }



    private void initRadioGroup(View view) {
        mChoiceRadioGroup = (RadioGroup) view.findViewById(R.id.choiceRadioGroup);
    }

    /**
     * Maps the checked radio button to the return_type value sent in the request. When no button
     * is checked, the id matches no case and strChoice keeps its earlier value.
     */
    private void getRadioClicked() {
        switch (mChoiceRadioGroup.getCheckedRadioButtonId()) {
            case R.id.replacementRadioButton:
                strChoice = "Replacement";
                break;
            case R.id.couponRadioButton:
                strChoice = "Coupon";
                break;
            case R.id.refundRadioButton:
                strChoice = "Refund";
                break;
        }

    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainerReturnReasons);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        // The no-connection panel starts hidden. The reasons failure path fades it in, and its
        // retry ripple restarts the request through onComplete.
        mNoInternetLL.setVisibility(View.GONE);
        RippleView retryContainer = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryContainer.setOnRippleCompleteListener(this);
    }

    private void initProductView(View view) {
        mMainRLL = (RelativeLayout) view.findViewById(R.id.mainRLL);
        mTitle = (TextView) view.findViewById(R.id.txtTitle);
        mDesigner = (TextView) view.findViewById(R.id.txtDesigner);
        mQuantity = (TextView) view.findViewById(R.id.txtQuantity);
        mSubTotal = (TextView) view.findViewById(R.id.currentPriceTextView);
        mTotal = (TextView) view.findViewById(R.id.txtTotal);
        mProductImage = (WrapContentDraweeView) view.findViewById(R.id.imgProduct);
        mLineItemAddonLL = (LinearLayout) view.findViewById(R.id.lineItemAddonsLL);
        mAddons = (TextView) view.findViewById(R.id.txtAddons);
        mVariantLL = (LinearLayout) view.findViewById(R.id.variantsLL);
        // The product section stays hidden until setReasonsData fades it in after the reasons
        // load.
        mMainRLL.setVisibility(View.GONE);
    }

    private void initQuantityView(View view) {
        mQuantityRelativeLayout = (RelativeLayout) view.findViewById(R.id.returnQuantityLayout);
        // Hidden by default; initQuantitySpinner shows it only for quantities above 1.
        mQuantityRelativeLayout.setVisibility(View.GONE);
        mQuantitySpinner = (Spinner) view.findViewById(R.id.returnQuantitySpinner);

    }

    private void initReasonsView(View view) {
        mOrderCancelReasonSpinner = (Spinner) view.findViewById(R.id.orderCancelReasonSpinner);
        mOrderCancelReasonSpinner.setPrompt("Reason");
        mOrderCancelCommentEditText = (EditText) view.findViewById(R.id.orderCancelCommentEditText);
        mreturnReasonLayout = (RelativeLayout) view.findViewById(R.id.returnReasonLayout);
        mradioChoceRL = (RelativeLayout) view.findViewById(R.id.radioChoceRL);
        // Whenever the comment field gains focus, the scroll view moves down by 30 pixels.
        mOrderCancelCommentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mReturnReasonsScrollView.smoothScrollBy(0, 30);
                }
            }
        });
        // Focus is cleared after the listener is attached, so the screen does not open with the
        // comment field focused.
        mOrderCancelCommentEditText.clearFocus();

    }

    private void initImproperProductImageLayout(View view) {
        mImproperProductImageRelativeLayout = (RelativeLayout) view.findViewById(R.id.improperProductImageLayout);
        // Stays hidden until a reason whose photo flag is true is selected.
        mImproperProductImageRelativeLayout.setVisibility(View.GONE);
        mImproperProductImage = (WrapContentDraweeView) view.findViewById(R.id.improperProductImageView);
        mImproperProductImageUploadRippleView = (RippleView) view.findViewById(R.id.improperProductImageUploadRippleView);
        mImproperProductImageUploadRippleView.setOnRippleCompleteListener(this);
        mimproperProductImageCaptureRippleView = (RippleView) view.findViewById(R.id.improperProductImageCaptureRippleView);
        mimproperProductImageCaptureRippleView.setOnRippleCompleteListener(this);
    }

    /**
     * Fetches the reasons with a GET. The staging flag in shared preferences picks both the base
     * URL and which token string goes in the header.
     */
    private void getReasons() {
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();


        String url = "";
        if (new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
            url = new SharedPreferencesManager(getActivity()).getServerIp() + "return_reason";
        } else {
            url = "https://api.shop.example/api/v1/return_reason";
        }

        StringRequest reasonsStringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body is ignored, so the progress wheel stays as it is and no
                        // reasons are shown.
                        if (!response.equalsIgnoreCase(""))
                            setReasonsData(response);


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onReasonLoadFailed(error);
            }
        }) {
            // Volley calls getHeaders when it sends the request, so the staging check and the
            // device id are read at send time, not when the request is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                if (new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
                    headers.put("Token", getString(R.string.staging_token));
                } else {
                    headers.put("Token", getString(R.string.token));
                }
                headers.put("app_source", NetworkUtil.getSource());
                headers.put("app_version", NetworkUtil.getAppVersion());
                headers.put("Sub-App", EventManager.SUB_APP);
                return headers;
            }
        };

        // A 15000 ms timeout with a retry count of 0 sends a slow or failed request straight to
        // the error listener, where the user can retry by hand.
        reasonsStringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(reasonsStringRequest);
    }

    private void onReasonLoadFailed(VolleyError error) {

        // The isAdded check keeps toasts and view animations from running once the fragment is
        // detached; the analytics event below is sent in every case.
        if (isAdded()) {
            // NoConnectionError means no network was reachable. Every other error, including
            // timeouts and HTTP errors, gets the server error text.
            if (error instanceof NoConnectionError) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_connection), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.internal_server_error), Toast.LENGTH_SHORT).show();
            }

            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        }
        tagReturnReasonsLoadingFailed(error);

    }

    private void tagReturnReasonsLoadingFailed(VolleyError error) {
        HashMap<String, String> props = new HashMap<>();
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        if (error != null) {
            // The status code and raw body are added only when the server answered; connection
            // failures and timeouts carry no networkResponse.
            if (error.networkResponse != null) {
                props.put("Response Code", String.valueOf(error.networkResponse.statusCode));
                props.put("Response", new String(error.networkResponse.data));
            }
        }
        EventManager.tagEvent("Return Reasons Loading Failed", props);

    }

    /**
     * Expects a body like {"reasons": {"Damaged": true, "Wrong size": false}}, where each key is a
     * reason and its value says whether a photo is needed. That body gives mReasonsArray ["Select
     * a Reason", "Damaged", "Wrong size"] and mReasonsShowImageArray [false, true, false], in the
     * order the keys iterate, so spinner position i maps to flag i.
     */
    private void setReasonsData(String response) {
        try {
            JSONObject reasonsJsonObject = new JSONObject(response);
            mReasonsArray = new JSONArray();
            mReasonsArray.put(0, "Select a Reason");
            JSONObject mReasonsObject = reasonsJsonObject.getJSONObject("reasons");
            Iterator<String> keysObject = mReasonsObject.keys();
            mReasonsShowImageArray = new JSONArray();
            // Slot 0 is filled here so the flag array stays aligned with the placeholder in slot 0
            // of mReasonsArray.
            mReasonsShowImageArray.put(0, false);
            Logger.d("Keys", String.valueOf(keysObject));
            Logger.d("length", String.valueOf(mReasonsObject.length()));
            while (keysObject.hasNext()) {
                String key = keysObject.next();
                mReasonsArray.put(key);
                // get keeps the value's JSON type. isImproperProductImageRequired later reads it
                // with getBoolean, which accepts true and false or their string forms and throws
                // for anything else.
                mReasonsShowImageArray.put(mReasonsObject.get(key));

            }

            mOrderCancelReasonSpinner.setAdapter(new ReturnReasonsAdapter(getActivity(), mReasonsArray));
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mMainRLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mProgressWheelLL.setVisibility(View.GONE);

            ((ReturnReasonsActivity) getActivity()).showButton();

            // The listener is attached after the adapter is set, so the positions it receives
            // index arrays that already match the adapter's entries.
            setSpinnerItemSelectedListener();

            tagReasonsLoadedSuccessfully();


        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Setting reasons issue", e);
            Crashlytics.logException(new Throwable(TAG + " Response issue " + response + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Response issue " + response + "\n" + e.toString()));
            // Any parse failure, such as a missing "reasons" object, falls back to the same
            // no-connection panel as a network error, and the user can retry from there.
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        }
    }

    private void tagReasonsLoadedSuccessfully() {
        HashMap<String, String> props = new HashMap<>();
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());

        EventManager.tagEvent("Return Reasons Loaded Successfully", props);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The delayed scroll in the reason listener reads this flag.
        mIsAppRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsAppRunning = false;
    }

    private void setSpinnerItemSelectedListener() {


        mOrderCancelReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Both fields are set before isImproperProductImageRequired runs, because that
                    // check reads selectedPosition.
                    mReason = mReasonsArray.getString(position);
                    selectedPosition = position;

                    if (isImproperProductImageRequired()) {
                        mImproperProductImageRelativeLayout.setVisibility(View.VISIBLE);
                        // The scroll to the bottom is posted 1000 ms after the photo section
                        // becomes visible, so the newly shown section can be reached. It is
                        // skipped if the fragment paused in the meantime.
                        Handler uiHandler = new Handler();
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsAppRunning) {
                                    mReturnReasonsScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }

                            }
                        }, 1000);
                    } else {
                        // Reasons whose flag is false hide the section again. A photo chosen
                        // earlier stays in mImageBase64String but is left out of the request,
                        // because createReturnObject checks the same flag.
                        mImproperProductImageRelativeLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });


    }

    private void displayOrderDetails() {

        try {
            String strSymbol;
            try {
                // getHexSymbol holds hex text of a character code: for example, "24" parses to 36,
                // and Character.toChars gives the one-character string for code 36. The char cast
                // keeps only the low 16 bits of the parsed number. Null or non-hex text throws and
                // falls through to the stored symbol fields below.
                strSymbol = String.valueOf(Character.toChars((char) Integer.parseInt(mLineItem.getHexSymbol(), 16)));
            } catch (Exception e) {
                CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e);
                Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Currency issue\n" + e.toString()));
                String strPreferredSymbol = mLineItem.getStrCurrencySymbol();
                // The explicit string symbol wins when it is non-empty; otherwise the plain
                // currency symbol is used.
                if (strPreferredSymbol == null || TextUtils.isEmpty(strPreferredSymbol)) {
                    strSymbol = mLineItem.getCurrencySymbol();
                } else {
                    strSymbol = strPreferredSymbol;
                }
            }

            String strTitle = "";
            String strDesigner = "";
            String strQuantity = "";
            String strSubTotal = "";
            String strTotal = "";

            if (mLineItem.getTitle() != null) {
                strTitle = mLineItem.getTitle();
            }

            if (mLineItem.getDesignerName() != null) {
                strDesigner = mLineItem.getDesignerName();
            }

            if (String.valueOf(mLineItem.getQuantity()) != null) {
                strQuantity = String.valueOf(mLineItem.getQuantity());
            }

            if (String.valueOf(mLineItem.getPrice()) != null) {
                strSubTotal = String.valueOf(mLineItem.getPrice());
            }

            if (String.valueOf(mLineItem.getTotal()) != null) {
                strTotal = String.valueOf(mLineItem.getTotal());
            }

            // set image
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(strImageUrl));
            Logger.d("imagesize", "product image : " + strImageUrl);
            mProductImage.setCallingClass(TAG);
            mProductImage.setImageURI(uri);

            if (!strTitle.equalsIgnoreCase("")) {
                mTitle.setText(strTitle);
            } else {
                mTitle.setVisibility(View.GONE);
            }

            mDesigner.setVisibility(View.GONE);
            if (!strQuantity.equalsIgnoreCase("")) {
                mQuantity.setText("Quantity: " + strQuantity);
                // The quantity text is trimmed and parsed to size the return quantity spinner; for
                // example, a quantity of 3 gives the choices 1, 2 and 3.
                int mQuantityInt = Integer.parseInt(strQuantity.trim());
                initQuantitySpinner(mQuantityInt);
            } else {
                mQuantity.setVisibility(View.GONE);
            }
            if (!strSubTotal.equalsIgnoreCase("")) {
                mSubTotal.setText("Price: " + strSymbol + " " + strSubTotal);
            } else {
                mSubTotal.setVisibility(View.GONE);
            }

            // Add-ons are laid out before the total is set. An exception inside setLineItemAddons
            // reaches this method's catch and skips the total and variant steps that follow.
            setLineItemAddons();

            if (!strTotal.equalsIgnoreCase("")) {
                mTotal.setText("Amount: " + strSymbol + " " + strTotal);
            } else {
                mTotal.setVisibility(View.GONE);
            }

            // Variants are drawn only when the line item has one, and setLineItemVariants catches
            // its own errors.
            if (mLineItem.getVariant() != null) {
                setLineItemVariants();
            }
        } catch (Exception e) {
            // Any failure in this method logs the whole line item as JSON, so the data that caused
            // it is recorded.
            e.printStackTrace();
            Gson gson = new Gson();
            CrashReportManager.logException(1, TAG, gson.toJson(mLineItem).toString(), e);
            Crashlytics.logException(new Throwable(TAG + " Lineitem issue" + gson.toJson(mLineItem) + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Lineitem issue" + gson.toJson(mLineItem) + "\n" + e.toString()));
        }
    }

    /**
     * Builds the choices 1 through quantity and records the chosen count in mQuantityInteger.
     * Quantities of 1 or less leave the section hidden and the count at its default of 1.
     */
    private void initQuantitySpinner(int quantity) {
        if (quantity > 1) {

            mQuantityRelativeLayout.setVisibility(View.VISIBLE);

            final ArrayList<Integer> quantitySpinnerInputs = new ArrayList<>();

            for (int i = 0; i < quantity; i++) {
                quantitySpinnerInputs.add(i + 1);
            }

            final ArrayAdapter<Integer> quantitySpinnerAdapter = new ArrayAdapter<Integer>(getContext(),
                    android.R.layout.simple_spinner_item, quantitySpinnerInputs);
            quantitySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mQuantitySpinner.setAdapter(quantitySpinnerAdapter);
            mQuantitySpinner.setPrompt("Quantity");

            mQuantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    // Positions start at 0 while the choices start at 1, so position 2 of [1, 2,
                    // 3] means returning 3 units.
                    mQuantityInteger = position + 1;

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Adds one text view per add-on to the add-on container, replacing its earlier children. An
     * empty list hides both the add-ons label and its container.
     */
    private void setLineItemAddons() {
        List<LineItemAddon> li = mLineItem.getLineItemAddons();

        // add dynamic addons
        int size = li.size();
        if (size > 0) {
            LinearLayout ll = mLineItemAddonLL;
            ll.removeAllViews();
            for (int i = 0; i < size; i++) {
                String strAddonName = li.get(i).getName();
                String strAddonPrice = li.get(i).getSnapshotPrice();

                TextView txtAddons = new TextView(ll.getContext());
                final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each row gets a 5 dp top margin, converted to pixels by DensityUtils.
                llp.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                txtAddons.setLayoutParams(llp);
                // The name and the price go on separate lines: the name followed by ": ", then the
                // snapshot price below it.
                txtAddons.setText(strAddonName + ": " + "\n" + strAddonPrice);
                ll.addView(txtAddons);
            }

        } else {
            mAddons.setVisibility(View.GONE);
            mLineItemAddonLL.setVisibility(View.GONE);
        }


    }

    /**
     * Shows each option value of the variant as "option type: value", for example "Size: M". An
     * empty list or any exception hides the variants container, and exceptions are also logged
     * with the line item.
     */
    private void setLineItemVariants() {
        try {
            Variant variant = mLineItem.getVariant();
            List<OptionTypeValue> optionType = variant.getOptionTypeValues();

            // add dynamic variants
            int size = optionType.size();
            if (size > 0) {
                LinearLayout ll = mVariantLL;
                ll.removeAllViews();
                for (int i = 0; i < size; i++) {
                    String strOptionTypePValue = optionType.get(i).getPName();
                    String strOptionTypeCategory = optionType.get(i).getOptionType();

                    TextView txtAddons = new TextView(ll.getContext());
                    final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                    txtAddons.setLayoutParams(llp);
                    txtAddons.setText(strOptionTypeCategory + ": " + strOptionTypePValue);
                    ll.addView(txtAddons);
                }
            } else {
                mVariantLL.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            mVariantLL.setVisibility(View.GONE);
            Crashlytics.logException(new Throwable(TAG + " variant issue " + new Gson().toJson(mLineItem) + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " variant issue " + new Gson().toJson(mLineItem) + "\n" + e.toString()));
        }
    }

    /**
     * Reads the photo flag at selectedPosition. A value that is not a boolean, or an index outside
     * the array, throws JSONException and counts as not required. The spinner listener, the submit
     * check and the body builder all call this, so they agree for the same selection.
     */
    private boolean isImproperProductImageRequired() {
        try {
            if (mReasonsShowImageArray.getBoolean(selectedPosition)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * One callback serves all three ripple views, told apart by view id. Retry swaps the
     * no-connection panel for the progress wheel and requests the reasons again; the two photo
     * buttons open the gallery chooser or the camera.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                getReasons();
                break;
            case R.id.improperProductImageUploadRippleView:
                showFileChooser();
                break;
            case R.id.improperProductImageCaptureRippleView:
                openCamera();
                break;
        }

    }

    /**
     * Lets the user pick any image through a chooser; the result comes back to onActivityResult
     * under PICK_IMAGE_REQUEST.
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }


    private void openCamera() {

        // With the camera permission granted, an ACTION_IMAGE_CAPTURE intent without an output URI
        // returns a small thumbnail bitmap in the "data" extra, which onActivityResult reads.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, CAMERA_REQUEST);

        } else {

            // The rationale flag is true after an earlier denial: the app's own dialog explains
            // first and its button makes the request. Otherwise the request is made at once.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                browseExpertsPermissionDailog();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            }

        }


    }

    /**
     * Shows the take-picture permission text. The positive button triggers the system permission
     * request, whose answer arrives in onRequestPermissionsResult; the negative button only shows
     * a toast.
     */
    private void browseExpertsPermissionDailog() {
        // Use Builder class for formatting AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.take_picture_permission_text)
                .setPositiveButton(R.string.grant_permissions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                    }
                })
                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(getContext(), "Need Camera Permission to capture photo", Toast.LENGTH_LONG).show();                    }
                });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request code is handled. A grant calls openCamera again, which now
        // passes its permission check and starts the capture. A denial, or an empty result array,
        // shows a toast instead.
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                //permission not granted
                Toast.makeText(getContext(), "Need Camera Permission to capture photo", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result is used only when it succeeded and carries a URI.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            String strFilePath = filePath.toString();
            // The file name is the last segment of the URI text: for example, "…/images/media/42"
            // gives "42", later sent as "42.jpg". The previous name is kept so it can be restored
            // if the image cannot be read.
            String[] strArray = strFilePath.split("/");
            String previousFilename = mFilename;
            mFilename = strArray[strArray.length - 1];
            Logger.d("ReturnReasonsFragment", "image file name : " + mFilename);

            try {
                // Decodes the full image. The size check encodes it as a quality-100 JPEG, and if
                // that exceeds 1,000,000 bytes the image is scaled to fit 250 x 350 pixels before
                // it is displayed and encoded.
                mImproperProductImageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);

                // scale large images down to fit 250 x 350 pixels.
                long lSize = getImageSize(mImproperProductImageBitmap);
                if (lSize > 1000000) {
                    mImproperProductImageBitmap = getScaledBitmap(mImproperProductImageBitmap, 250, 350);
                }
                mImproperProductImage.setImageBitmap(mImproperProductImageBitmap);
                // The bitmap that is shown is the same one that is encoded, so the preview matches
                // what is sent.
                mImageBase64String = getBase64StringImage(mImproperProductImageBitmap);
            } catch (IOException e) {
                Logger.d("ReturnReasonsFragment", "OnActivityResults : IOException caught : " + e.toString());
                e.printStackTrace();
                // On a read failure the earlier name is restored and mImageBase64String is not
                // touched, so any earlier photo remains the one that would be sent.
                mFilename = previousFilename;
                Toast.makeText(getActivity(), "Could not read the selected image", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

            // The camera path uses a fixed name, so createReturnObject sends "cameraimage.jpg".
            mFilename = "cameraimage";

            try {
                // The thumbnail from the "data" extra goes through the same size check, preview
                // and encoding as a gallery image. A missing extra or null data throws and is only
                // logged.
                mImproperProductImageBitmap = (Bitmap) data.getExtras().get("data");
                long lSize = getImageSize(mImproperProductImageBitmap);
                if (lSize > 1000000) {
                    mImproperProductImageBitmap = getScaledBitmap(mImproperProductImageBitmap, 250, 350);
                }
                mImproperProductImage.setImageBitmap(mImproperProductImageBitmap);
                mImageBase64String = getBase64StringImage(mImproperProductImageBitmap);
            } catch (Exception e) {
                Logger.d("ReturnReasonsFragment", "OnActivityResults : Camera Exception caught : " + e.toString());
                e.printStackTrace();
            }


        }
    }

    /**
     * Scales to fit within reqWidth x reqHeight, keeping the aspect ratio (rounded down). 1000x1400
     * in a 250x350 box gives 250x350; 1200x800 gives 250x166.
     */
    private Bitmap getScaledBitmap(Bitmap b, int reqWidth, int reqHeight) {

        int bWidth = b.getWidth();
        int bHeight = b.getHeight();
        int nWidth = bWidth;
        int nHeight = bHeight;

        if (nWidth > reqWidth) {
            nWidth = reqWidth;
            // The product is computed in long, so a large height times the box width cannot
            // overflow int before the division.
            nHeight = (int) ((long) bHeight * reqWidth / bWidth);
        }

        // The height pass recomputes the width from the original size, keeping the aspect ratio.
        if (nHeight > reqHeight) {
            nHeight = reqHeight;
            nWidth = (int) ((long) bWidth * reqHeight / bHeight);
        }

        return Bitmap.createScaledBitmap(b, nWidth, nHeight, true);
    }

    /**
     * Encodes the bitmap as a quality-100 JPEG and returns it as Base64; Base64.DEFAULT inserts
     * line breaks into long output. The result becomes the "content" value of the image object in
     * the request.
     */
    private String getBase64StringImage(Bitmap bitmap) {

        String encodedImage;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        long imageSize = 0;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        Logger.d("imagesize", "Compressed 100% : " + imageSize);
        encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Round-trips the bitmap through a quality-50 JPEG and decodes it back, so the result keeps
     * the same dimensions but carries the JPEG loss.
     */
    private Bitmap getCompressedBitmap(Bitmap bitmap) {
        Logger.d("imagesize", "compressing...");
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytearrayoutputstream);
        byte[] BYTE = bytearrayoutputstream.toByteArray();
        Bitmap compressedBitmap = BitmapFactory.decodeByteArray(BYTE, 0, BYTE.length);
        Logger.d("imagesize", "compressed");
        return compressedBitmap;
    }

    /**
     * Measures size as the byte length of a quality-100 JPEG encoding, not the bitmap's memory
     * size; onActivityResult compares this value with 1,000,000.
     */
    private long getImageSize(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return getByteArraySize(baos);
    }

    private long getByteArraySize(ByteArrayOutputStream baos) {
        byte[] imageInByte = baos.toByteArray();
        long lengthbmp = imageInByte.length;
        return lengthbmp;
    }

    private void prepareImageData(String filename, String base64ImageString, String contentType) {
    }

    /**
     * Submits the return after three checks, stopping at the first failure with a snackbar and a
     * scroll toward the field: a real reason is chosen, a photo is present when the reason needs
     * one, and a return method is checked. The failure snackbar's Retry calls this method again,
     * which re-runs the checks and rebuilds the body.
     */
    public void onReturnProductClicked() {
        try {
            // This text must match the placeholder put at index 0 in setReasonsData.
            if (mReason.equalsIgnoreCase("Select a Reason")) {
                Utils.showSnackBar("Please select a valid reason", getActivity(), Snackbar.LENGTH_SHORT);

                int[] coords = new int[2];
                mreturnReasonLayout.getLocationOnScreen(coords);
                // The scroll moves by the layout's current on-screen y position, bringing the
                // layout toward the top of the visible area.
                mReturnReasonsScrollView.smoothScrollBy(0, coords[1]);
            } else if (isImproperProductImageRequired() && mImageBase64String.equals("")) {
                Utils.showSnackBar("Please upload the image", getActivity(), Snackbar.LENGTH_SHORT);
                int[] coords = new int[2];
                mImproperProductImageRelativeLayout.getLocationOnScreen(coords);
                mReturnReasonsScrollView.smoothScrollBy(0, coords[1]);
            } else {
                getRadioClicked();
                if (strChoice.equalsIgnoreCase("")) {
                    Utils.showSnackBar("Please select your preferred return method", getActivity(), Snackbar.LENGTH_SHORT);
                    int[] coords = new int[2];
                    mradioChoceRL.getLocationOnScreen(coords);
                    mReturnReasonsScrollView.smoothScrollBy(0, coords[1]);
                } else {
                    // Reset on every attempt, so the tracking keys are left out of the body built
                    // next.
                    strCourierCompany = "";
                    strTrackingNumber = "";
                    // The body is built before the analytics event and the request, because
                    // startReturn sends mMainObject as it stands.
                    createReturnObject();
                    tagReturnProductsClickedEvent();

                    String url = "";
                    // The staging flag picks ApiUrls.BASE_URL_STAGING; otherwise the fixed
                    // production address is used.
                    if (mSharedPreferencesManager.getStagingApkTest()) {
                        url = ApiUrls.BASE_URL_STAGING + "user/returns";
                    } else {
                        url = "https://api.shop.example/api/v1/user/returns";
                    }

                    startReturn(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
    }

    /**
     * Builds mMainObject, for example {"return_quantity": "2", "return": {"notes": …, "reason":
     * "Damaged", "order_id": …, "return_designer_orders_attributes": [{"notes": …, "designer_id":
     * …, "return_type": "Refund", "line_item_ids": ["48213"]}]}, "image": {"filename": "42.jpg",
     * "content": …, "content_type": "image/jpeg"}}. The note text goes both on the return and on
     * the designer entry.
     */
    private void createReturnObject() {
        try {
            JSONArray mLineItemIdsArray = new JSONArray();
            mLineItemIdsArray.put(0, strId);

            String strNotes = mOrderCancelCommentEditText.getText().toString();

            JSONObject returnDesigner = new JSONObject();
            JSONArray returnDesignerOrderAttributes = new JSONArray();

            returnDesigner.put("notes", strNotes);
            String strDesignerId = getArguments().getString("designerId");
            returnDesigner.put("designer_id", strDesignerId);
            if (!strCourierCompany.equalsIgnoreCase("")) {
                returnDesigner.put("tracking_company", strCourierCompany);
            }
            if (!strTrackingNumber.equalsIgnoreCase("")) {
                returnDesigner.put("tracking_number", strTrackingNumber);
            }
            if (!strChoice.equalsIgnoreCase("")) {
                returnDesigner.put("return_type", strChoice);
            }
            // putOpt skips the key only when the value is null. The array created above is never
            // null, so line_item_ids is present whenever this point is reached.
            returnDesigner.putOpt("line_item_ids", mLineItemIdsArray);

            returnDesignerOrderAttributes.put(0, returnDesigner);

            //primary object
            JSONObject jsonObjectReturn = new JSONObject();
            jsonObjectReturn.put("notes", strNotes);
            jsonObjectReturn.put("reason", mReason);
            jsonObjectReturn.put("order_id", getArguments().getString("orderId"));
            jsonObjectReturn.put("return_designer_orders_attributes", returnDesignerOrderAttributes);


            JSONObject jsonObjectReturnImage = new JSONObject();
            jsonObjectReturnImage.put("filename", mFilename + ".jpg");
            jsonObjectReturnImage.put("content", mImageBase64String);
            jsonObjectReturnImage.put("content_type", "image/jpeg");

            // The quantity is sent as a string, such as "2".
            mMainObject.put("return_quantity", String.valueOf(mQuantityInteger));
            mMainObject.put("return", jsonObjectReturn);

            // mMainObject is reused across attempts, so the image key is removed explicitly when
            // the current reason needs no photo. Otherwise an image from an earlier attempt would
            // still be sent.
            if (isImproperProductImageRequired()) {
                mMainObject.put("image", jsonObjectReturnImage);
            } else {
                mMainObject.remove("image");
            }
            Logger.d("RETURNOBJECT", mMainObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Object Creation Failed", e);
            Crashlytics.logException(new Throwable(TAG + " Object creation failed \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Object creation failed \n" + e.toString()));
        }
    }

    private void startReturn(String url) {

        // The dialog is indeterminate and not cancelable, so it stays up until one of the two
        // listeners below dismisses it.
        mProgressDialog = ProgressDialog.show(getActivity(), "Please wait...", "Creating return request", true, false);
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();


        // Volley posts mMainObject as the JSON body and delivers both listeners on the main
        // thread.
        JsonObjectRequest hackedJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, mMainObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("Volley", "Response: " + response.toString());
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                onReturnSuccess(response);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                onReturnFailed(error);
            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            // Besides the device id and the token, adds the login credentials stored in shared
            // preferences. The saved login response holds an "mHeaders" object whose entries are
            // arrays, and the first element of each array is sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                if (new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
                    params.put("Token", getString(R.string.staging_token));
                } else {
                    params.put("Token", getString(R.string.token));
                }
                try {
                    JSONObject headersLoginResponseObject = new JSONObject(new SharedPreferencesManager(getActivity()).getLoginResponse());
                    JSONObject headersObject = headersLoginResponseObject.getJSONObject("mHeaders");
                    params.put("Access-Token", headersObject.getJSONArray("Access-Token").get(0).toString());
                    params.put("Client", headersObject.getJSONArray("Client").get(0).toString());
                    params.put("Token-Type", headersObject.getJSONArray("Token-Type").get(0).toString());
                    params.put("Uid", headersObject.getJSONArray("Uid").get(0).toString());
                    // These three headers are put after the credentials inside the same try, so a
                    // failure while reading the saved login response leaves them out as well.
                    params.put("app_source", NetworkUtil.getSource());
                    params.put("app_version", NetworkUtil.getAppVersion());
                    params.put("Sub-App", EventManager.SUB_APP);

                } catch (Exception e) {
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                }
                // log only the header names, never the credential values
                Logger.d("Volley", "" + params.keySet());
                return params;
            }
        };

        // Uses the same single-attempt, 15-second policy as the reasons request, so a timeout goes
        // straight to onReturnFailed.
        hackedJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(hackedJsonObjectRequest);
    }

    /**
     * An "id" in the response counts as a created return. Any other response shows a toast and
     * sends the user to the home screen.
     */
    private void onReturnSuccess(JSONObject response) {
        // Returns early when the fragment is detached, because the navigation below needs the
        // activity.
        if (!isAdded()) {
            return;
        }
        if (response.has("id")) {

            Bundle bundle = new Bundle();
            Intent intent;
            Logger.d("SOURCE", getArguments().getString("source"));
            // The "source" argument picks the destination: "orders" opens the orders screen with
            // target "pending_returns", and anything else opens the home screen with target
            // "notifications".
            if (getArguments().getString("source").equalsIgnoreCase("orders")) {
                Toast.makeText(getActivity(), "Please go to Pending Returns tab to fill in the details", Toast.LENGTH_LONG).show();
                intent = new Intent(getActivity(), OrdersActivity.class);
                bundle.putString("target", "pending_returns");

            } else {
                intent = new Intent(getActivity(), TabbedHomeActivity.class);
                bundle.putString("target", "notifications");
            }
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity and
            // clears the activities above it; this activity is finished as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().finish();

        } else {

            Toast.makeText(getActivity(), "There seems to be an issue. Please try again later.", Toast.LENGTH_SHORT).show();
            // This failure path sends no target extra and does not add SINGLE_TOP.
            Intent intent = new Intent(getActivity(), TabbedHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void onReturnFailed(VolleyError error) {

        // The code stays 0 when no response arrived, such as after a connection failure or a
        // timeout; the message choice below treats 0 as a connection problem.
        int response_code = 0;
        try {
            if (error != null) {
                if (error.networkResponse != null) {
                    response_code = error.networkResponse.statusCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Status code null from Volley", e);
            Crashlytics.logException(new Throwable(TAG + " Status code null from volley\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Status code null from volley\n" + e.toString()));
        }

        if (isAdded()) {
            // A 401 tells the user they were logged out and opens the home screen with target
            // "home". Other codes map to messages: 0 to check-connection, 500 to server error, 422
            // to check-details, and any other code to the generic error.
            if (response_code == 401) {
                // unauthorized, redirect to home
                Toast.makeText(getActivity(), "You have been logged out", Toast.LENGTH_LONG).show();
                Intent intent;
                Bundle bundle = new Bundle();
                intent = new Intent(getActivity(), TabbedHomeActivity.class);
                bundle.putString("target", "home");

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().finish();
            } else {

                String message;
                if (response_code == 0) {
                    message = getActivity().getResources().getString(R.string.check_connection);
                } else if (response_code == 500) {
                    message = getActivity().getResources().getString(R.string.internal_server_error);
                } else if (response_code == 422) {
                    message = getActivity().getResources().getString(R.string.check_details);
                } else {
                    message = getActivity().getResources().getString(R.string.some_error_occured);
                }
                showSnackbar(message);
            }
        }
    }

    /**
     * The snackbar stays until it is dismissed or its Retry is tapped. Retry calls
     * onReturnProductClicked, which re-validates, rebuilds mMainObject and posts again.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReturnProductClicked();
            }
        });
        snackbar.getView().setBackgroundColor(getActivity().getResources().getColor(R.color.dark_grey));

        // The padding is in raw pixels, 10 above and 10 below.
        snackbar.getView().setPadding(0, 10, 0, 10);
        snackbar.show();
    }

    /**
     * Sends the submit analytics event with the reason, the note, the order and designer ids and
     * the raw line item JSON. It runs after createReturnObject and before the request is sent.
     */
    private void tagReturnProductsClickedEvent() {
        HashMap<String, String> props = new HashMap<>();
        props.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        props.put("Return Reason", mReason);
        props.put("Return Reason Note", mOrderCancelCommentEditText.getText().toString());
        props.put("Return Reason Order Id", getArguments().getString("orderId"));
        props.put("Return Reason Designer Order Id", getArguments().getString("designerId"));
        props.put("Return Reason LineItem", strLineItem);
        EventManager.tagEvent("Return Reasons Return Product Clicked", props);
    }
}
