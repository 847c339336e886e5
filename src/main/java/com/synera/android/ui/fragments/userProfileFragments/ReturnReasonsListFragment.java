/*
 * Fragment that fetches the list of return reasons with a Volley GET and hands them, together with
 * its launch arguments, to ReturnReasonsListAdapter, which renders the return form for each line
 * item. The server's "reasons" object becomes two parallel JSON arrays, one of labels and one of
 * per-reason flags, each with a placeholder at index 0. It swaps between a progress wheel, the
 * content and a retry panel depending on how the load ends, and the retry button sends the same
 * request again. As the adapter's image chooser listener it opens the gallery or the camera,
 * asking for camera permission where needed. The picked image is shrunk when too large,
 * Base64-encoded and returned to the adapter. The position saved at launch in positionid tells
 * onActivityResult which row gets the image.
 */
package com.synera.android.ui.fragments.userProfileFragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.orders.LineItem;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.VolleySingleton;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.ReturnReasonsActivity;
import com.synera.android.ui.adapters.ReturnReasonsListAdapter;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ReturnReasonsListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReturnReasonsListFragment extends Fragment implements RippleView.OnRippleCompleteListener, ReturnReasonsListAdapter.ImageChooserListener {

    private static final String TAG = ReturnReasonsListFragment.class.getSimpleName();
    /**
     * Request codes for the camera capture and the runtime permission prompt; they must differ
     * from PICK_IMAGE_REQUEST so onActivityResult and onRequestPermissionsResult can tell the
     * flows apart.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int CAMERA_PERMISSION_REQUEST = 1001;
    private RecyclerView mReturnReasonRecyclerView;
    private SharedPreferencesManager mSharedPreferencesManager;
    private ProgressDialog mProgressDialog;
    private RelativeLayout mMainRLL;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private LinearLayout mProgressWheelLL;
    private MaterialProgressBar mProgressWheel;
    private String strChoice = "";
    /**
     * Index into mReasonsShowImageArray read by isImproperProductImageRequired; index 0 is the
     * placeholder entry, whose flag is false.
     */
    private int selectedPosition = 0;
    AnimationSet mAnimationSet;
    /**
     * Reason labels with "Select a Reason" at index 0; position i matches the flag at position i
     * of mReasonsShowImageArray.
     */
    JSONArray mReasonsArray;
    JSONArray mReasonsShowImageArray;
    private ReturnReasonsListAdapter mReturnReasonsListAdapter;
    String designerId;
    String orderId;
    String source;
    int totalItems = 0;
    ArrayList<String> successMessages = new ArrayList<>();
    Bundle bundle;
    LineItem mLineItem;
    private ArrayList<String> lineItemArray;
    private ArrayList<String> imageUrlArray;
    private String strId;
    /**
     * Adapter row that asked for an image, saved when the gallery or camera is launched and passed
     * back with the result so the image lands on that row.
     */
    private Integer positionid;


    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Holder kept so that openCamera can be called again once the user grants camera permission.
     */
    private ReturnReasonsListAdapter.ProductDetailsViewHolder selectedHolder;
    private Bitmap mImproperProductImageBitmap;
    private String mFilename = "";
    private String mImageBase64String = "";

    public ReturnReasonsListFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One reusable set; every panel switch calls reset() before adding its fade animations, so
        // animations from an earlier switch are dropped.
        mAnimationSet = new AnimationSet(false);
    }

    /**
     * Callers must pass a bundle with the keys read in setRecyclerViewContent, because that method
     * reads getArguments() without a null check.
     */
    public static ReturnReasonsListFragment newInstance(Bundle bundle) {
        ReturnReasonsListFragment fragment = new ReturnReasonsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_return_reasons_list, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());
        // initViews starts the network request before the retry panel and progress wheel are
        // looked up; Volley's callbacks come later, by which time those fields are set.
        initViews(view);
        initNoInternetView(view);
        initProgressWheel(view);

    }


    /**
     * Runs only after a successful parse. It builds a new adapter on every load, so a retry
     * replaces the old adapter and its state. Keys read: lineItemsArray, imageUrlArray, count,
     * designerId, orderId, source, successMessages and showBank. A null bundle throws here and is
     * caught by setReasonsData.
     */
    private void setRecyclerViewContent(JSONArray mReasonsArray, JSONArray mReasonsShowImageArray) {

        bundle = getArguments();
        lineItemArray = bundle.getStringArrayList("lineItemsArray");
        imageUrlArray = bundle.getStringArrayList("imageUrlArray");
        totalItems = bundle.getInt("count");
        designerId = bundle.getString("designerId");
        orderId = bundle.getString("orderId");
        source = bundle.getString("source");
        // Replaces the field's initial empty list with the argument value, which is null when the
        // key is absent.
        successMessages = bundle.getStringArrayList("successMessages");
        boolean showBank = bundle.getBoolean("showBank");
        mReturnReasonsListAdapter = new ReturnReasonsListAdapter(getContext(), totalItems, lineItemArray, imageUrlArray, mReasonsArray, mReasonsShowImageArray, mSharedPreferencesManager, designerId, orderId, source, this, showBank, successMessages, mReturnReasonRecyclerView);
        mReturnReasonRecyclerView.setAdapter(mReturnReasonsListAdapter);
        mReturnReasonsListAdapter.notifyDataSetChanged();    }

    private void initViews(View view) {
        mReturnReasonRecyclerView = (RecyclerView) view.findViewById(R.id.ReturnReasonRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mReturnReasonRecyclerView.setLayoutManager(linearLayoutManager);
        mMainRLL = (RelativeLayout) view.findViewById(R.id.mainRLL);
        // Content stays hidden until the reasons arrive; the success path in setReasonsData fades
        // it in.
        mMainRLL.setVisibility(View.GONE);

        getReasons();
    }

    public void onReturnProductClicked() {
        if (mReturnReasonsListAdapter != null) {
            mReturnReasonsListAdapter.onReturnProductClicked();
        }
    }

    private void initNoInternetView(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainerReturnReasons);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mNoInternetLL.setVisibility(View.GONE);
        RippleView retryButton = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryButton.setOnRippleCompleteListener(this);
    }

    private void initProgressWheel(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }


    /**
     * The staging flag in shared preferences picks both the base URL here and the token in
     * getHeaders, so a staging URL is always paired with the staging token. The response is
     * handled in setReasonsData and failures in onReasonLoadFailed.
     */
    private void getReasons() {
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        String url;
        if (new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
            url = new SharedPreferencesManager(getActivity()).getServerIp() + "return_reason";
        } else {
            url = "https://api.store.example/api/v1/return_reason";
        }

        StringRequest reasonsStringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // An empty body is treated as a failed load, so the retry panel appears.
                        if (!response.equalsIgnoreCase("")) {
                            setReasonsData(response);
                        } else {
                            onReasonLoadFailed(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onReasonLoadFailed(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> requestHeaders = new HashMap<>();
                // Every call builds the headers again, so each request reads the staging flag and
                // device ID fresh.
                requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                if (new SharedPreferencesManager(getActivity()).getStagingApkTest()) {
                    requestHeaders.put("Token", getString(R.string.staging_token));
                } else {
                    requestHeaders.put("Token", getString(R.string.token));
                }
                requestHeaders.put("app_source", NetworkUtil.getSource());
                requestHeaders.put("app_version", NetworkUtil.getAppVersion());
                requestHeaders.put("Sub-App", EventManager.SUB_APP);
                return requestHeaders;
            }
        };

        // A 15000 ms timeout with 0 retries and backoff 1.0 means one attempt; a timeout goes to
        // onErrorResponse and then to onReasonLoadFailed.
        int socketTimeout = 15000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        reasonsStringRequest.setRetryPolicy(retryPolicy);

        requestQueue.add(reasonsStringRequest);

    }

    /**
     * Expects JSON like {"reasons":{"Damaged":true,"Wrong size":false}}, which gives labels
     * ["Select a Reason","Damaged","Wrong size"] and flags [false,true,false]. Values are copied
     * as they are, so a flag can be any JSON value.
     */
    private void setReasonsData(String response) {
        try {
            JSONObject object = new JSONObject(response);
            mReasonsArray = new JSONArray();
            //ArrayList for Spinner
            mReasonsArray.put(0, "Select a Reason");
            // A missing "reasons" key throws JSONException and takes the catch branch, showing the
            // retry panel.
            JSONObject mReasonsObject = object.getJSONObject("reasons");

            Iterator<String> keysObject = mReasonsObject.keys();
            mReasonsShowImageArray = new JSONArray();
            mReasonsShowImageArray.put(0,false);

            Logger.d("Keys", String.valueOf(keysObject));
            Logger.d("length", String.valueOf(mReasonsObject.length()));
            while (keysObject.hasNext()) {
                String key = keysObject.next();
                mReasonsArray.put(key);
                mReasonsShowImageArray.put(mReasonsObject.get(key));

            }

            // The host activity must be a ReturnReasonsActivity; any other host throws
            // ClassCastException on the next line, which the catch below handles like a bad
            // response.
            setRecyclerViewContent(mReasonsArray, mReasonsShowImageArray);

            ((ReturnReasonsActivity) getActivity()).showButton();

            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mMainRLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            // The wheel is hidden right away here, while the content panel relies on the fade
            // queued above.
            mProgressWheelLL.setVisibility(View.GONE);

            tagReasonsLoadedSuccessfully();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportManager.logException(0, TAG, "Setting reasons issue", e);
            Crashlytics.logException(new Throwable(TAG + " Response issue " + response + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Response issue " + response + "\n" + e.toString()));
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        }
    }

    /**
     * Returns the flag for selectedPosition. getBoolean also accepts the strings "true" and
     * "false"; an index out of range or a value of another type throws JSONException, which gives
     * false.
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
     * Called with null when the body is empty, which falls through to the server-error toast. The
     * isAdded() check avoids using getActivity() after the fragment is detached, since a late
     * response would find it null. The analytics event is sent even when the fragment is gone.
     */
    private void onReasonLoadFailed(VolleyError error) {
        if (isAdded()) {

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
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // A status code and body exist only when the server answered; a null error,
        // NoConnectionError or timeout gives an event holding just the email entry. The body bytes
        // are decoded with the platform's default charset.
        if (error != null && error.networkResponse != null) {
            map.put("Response Code", String.valueOf(error.networkResponse.statusCode));
            map.put("Response", new String(error.networkResponse.data));
        }
        EventManager.tagEvent("Return Reasons Loading Failed", map);
    }

    private void tagReasonsLoadedSuccessfully() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        EventManager.tagEvent("Return Reasons Loaded Successfully", map);
    }

    /**
     * Only the retry ripple is handled: it swaps the retry panel for the progress wheel and sends
     * the same request again.
     */
    @Override
    public void onComplete(RippleView rippleView) {

        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container: {
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
                 getReasons();

                break;
            }

            default:
                break;
        }
    }

    @Override
    public void showFileChooser(Integer positionID) {
        // The chosen image comes back in onActivityResult under PICK_IMAGE_REQUEST and uses this
        // stored position.
        positionid = positionID;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    public void openCamera(ReturnReasonsListAdapter.ProductDetailsViewHolder selectedholder) {
        selectedHolder = selectedholder;
        positionid = selectedholder.getAdapterPosition();
        // Runtime permission exists from API 23. Granted opens the camera; a refused prompt that
        // Android says deserves an explanation shows the dialog; otherwise the system prompt is
        // shown directly. Below API 23 the install-time grant is enough.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // With no EXTRA_OUTPUT, the camera app returns a small thumbnail Bitmap in the
                // "data" extra, which onActivityResult reads.
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                showCameraPermissionDailog();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            }
        } else {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        }
    }

    /**
     * Grant asks the system again with the same request code; Deny only shows a toast and leaves
     * the row without an image.
     */
    private void showCameraPermissionDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.take_picture_permission_text)
                .setPositiveButton(R.string.grant_permissions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                    }
                })
                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(getContext(), "Need Camera Permission to capture photo", Toast.LENGTH_LONG).show();
                    }
                });
        builder.create().show();
    }

    /**
     * Measures the bitmap by encoding it as JPEG at quality 100 and counting the bytes, which is
     * the same encoding getBase64StringImage sends, not its in-memory size.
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

    // Scale an image to fit within the specified size while maintaining the aspect ratio
    private Bitmap getScaledBitmap(Bitmap b, int reqWidth, int reqHeight) {
        // Fits width first, then height, keeping the aspect ratio and never enlarging. For
        // 1000x2000 into 250x350: width gives 250x500, height then gives 175x350. The long casts
        // stop the products from overflowing int, and integer division rounds down.
        int bWidth = b.getWidth();
        int bHeight = b.getHeight();
        int nWidth = bWidth;
        int nHeight = bHeight;

        if (nWidth > reqWidth) {
            nWidth = reqWidth;
            nHeight = (int) ((long) bHeight * reqWidth / bWidth);
        }

        if (nHeight > reqHeight) {
            nHeight = reqHeight;
            nWidth = (int) ((long) bWidth * reqHeight / bHeight);
        }

        return Bitmap.createScaledBitmap(b, nWidth, nHeight, true);
    }


    // making Base64 image string from bitmap image
    private String getBase64StringImage(Bitmap bitmap) {

        // Base64.DEFAULT inserts line breaks into the output, so the string has newlines every 76
        // characters.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        long originalSize = 0;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        Logger.d("imagesize", "Compressed 100% : " + originalSize);
        byte[] b = baos.toByteArray();
        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encodedImage;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            String[] filenamesArray = filePath.toString().split("/");
            mFilename = filenamesArray[filenamesArray.length - 1];
            Logger.d("ReturnReasonsFragment", "image file name : " + mFilename);
            try {

                //Getting the Bitmap from Gallery
                mImproperProductImageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                // Above 1,000,000 encoded bytes the image is shrunk to fit 250x350; smaller images
                // keep their size and are encoded as they are.
                if (getImageSize(mImproperProductImageBitmap) > 1000000L) {
                    mImproperProductImageBitmap = getScaledBitmap(mImproperProductImageBitmap, 250, 350);
                }
                mImageBase64String = getBase64StringImage(mImproperProductImageBitmap);
                if (mReturnReasonsListAdapter != null) {
                    mReturnReasonsListAdapter.onImageSelected(mImproperProductImageBitmap, mFilename, mImageBase64String, positionid);
                }
            } catch (IOException e) {
                Logger.d("ReturnReasonsFragment", "OnActivityResults : IOException caught : " + e.toString());
                e.printStackTrace();
            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // Camera results always get the fixed name "cameraimage", as the thumbnail has no
            // source URI.
            mFilename = "cameraimage";
            try {
                //Getting the Bitmap from Camera
                mImproperProductImageBitmap = (Bitmap) data.getExtras().get("data");
                if (getImageSize(mImproperProductImageBitmap) > 1000000L) {
                    mImproperProductImageBitmap = getScaledBitmap(mImproperProductImageBitmap, 250, 350);
                }

                mImageBase64String = getBase64StringImage(mImproperProductImageBitmap);
                mReturnReasonsListAdapter.onImageSelected(mImproperProductImageBitmap, mFilename, mImageBase64String, positionid);
            } catch (Exception e) {
                Logger.d("ReturnReasonsFragment", "OnActivityResults : Camera Exception caught : " + e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // grantResults is empty when the permission request is interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling openCamera again re-checks the permission, which is now granted, and
                // launches the capture for the saved holder.
                openCamera(selectedHolder);
            } else {
                Toast.makeText(getContext(), "Need Camera Permission to capture photo", Toast.LENGTH_LONG).show();
            }
        }
    }
}
