/*
 * Shows a two-column staggered grid of blocks for one landing query, built from the "key" and
 * "value" arguments. Once the view exists it sends a GET through SubCategoryAsync, and the loader
 * callbacks parse the body with Gson into SubCategory and give its blocks to SubCategoryAdapter.
 * State changes among the grid, the progress wheel and the no-connection panel are made by adding
 * AnimationUtil fades to one shared AnimationSet. Tapping a block opens a web view or
 * ProductListingActivity from that block's key and value. Every load result and every tap is
 * reported through EventManager, and destroying the fragment cancels the pending task.
 */
package com.synera.android.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.Utils;
import com.synera.android.async.SubCategoryAsync;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.subcategory.Block;
import com.synera.android.models.subcategory.SubCategory;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.adapters.SubCategoryAdapter;
import com.synera.android.ui.widgets.CustomRecyclerView;
import com.synera.android.ui.widgets.MaterialProgressBar;

import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own listener for the retry ripple, the loader results and the adapter's
 * block taps, so all three callbacks work on the same fields below.
 */
public class SubCategoryFragment extends Fragment implements RippleView.OnRippleCompleteListener,
        SubCategoryAsync.SubCategoryLoader, SubCategoryAdapter.SubCategoryClickListener {

    /**
     * Prefixes every crash report and is sent as the "Source" of the newer click event.
     */
    private final String TAG = SubCategoryFragment.class.getSimpleName();

    SubCategoryAdapter mSubCategoryAdapter;
    private MaterialProgressBar mProgressWheel;
    private LinearLayout mProgressWheelLL;
    /**
     * One set is reused for every state change; each transition calls reset() on it before adding
     * the fades for that change.
     */
    AnimationSet mAnimationSet;
    private RelativeLayout mConnectionContainer;
    private LinearLayout mNoInternetLL;
    private CustomRecyclerView mSubCategoryRecyclerView;
    private SubCategoryAsync mSubCategoryAsync;
    SubCategory mSubCategory;
    /**
     * Blocks from the last parsed response; click positions index into this list, so it must be
     * the same list the adapter was given.
     */
    List<Block> mSubCategoryBlocks;
    /**
     * Query parameter name and value taken from the arguments; both stay null when the fragment
     * was created without arguments.
     */
    String mKey, mValue;

    /**
     * The bundle is expected to carry "key" and "value" strings; a null bundle leaves the fragment
     * with no arguments.
     */
    public static SubCategoryFragment newInstance(Bundle bundle) {

        SubCategoryFragment fragment = new SubCategoryFragment();

        if (bundle != null)
            fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimationSet = new AnimationSet(false);


        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both values are cast to String, so a non-String stored under either key throws
            // ClassCastException here.
            mKey = (String) bundle.get("key");
            mValue = (String) bundle.get("value");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the load starts, because the callbacks set the adapter on the
        // recycler view and read the visibility of the other containers.
        initViews(view);
        loadSubCategory();
    }

    private void initViews(View view) {
        initRecyclerView(view);
        initProgressWheel(view);
        initNoInternetView(view);
    }

    private void initRecyclerView(View view) {
        mSubCategoryRecyclerView = (CustomRecyclerView) view.findViewById(R.id.subCategoryRecyclerView);

        // Two columns stacked vertically, where the items in a column may have different heights.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // it can skip relayout when items change.
        mSubCategoryRecyclerView.setHasFixedSize(true);
        mSubCategoryRecyclerView.setLayoutManager(staggeredGridLayoutManager);
    }

    private void initProgressWheel(View view) {

        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    private void initNoInternetView(View view) {

        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        // The no-connection panel starts hidden and is faded in only through onNoInternet.
        mNoInternetLL.setVisibility(View.GONE);

        RippleView retryRipple = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        retryRipple.setOnRippleCompleteListener(this);
    }

    /**
     * Runs when the response code is 0 and after the error toast. It adds fade-ins for the panel
     * and its container, and fade-outs for the grid and the progress wheel only if they are
     * visible.
     */
    private void onNoInternet() {

        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));

        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer));

        if (mSubCategoryRecyclerView.getVisibility() == View.VISIBLE)
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mSubCategoryRecyclerView));

        if (mProgressWheelLL.getVisibility() == View.VISIBLE)
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));

    }

    /**
     * Brings back the progress wheel, hides the panel if it is showing, then repeats the request
     * with the same stored key and value.
     */
    private void onRetryButtonClicked() {

        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));

        if (mNoInternetLL.getVisibility() == View.VISIBLE)
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));

        loadSubCategory();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        onRetryButtonClicked();
    }

    @Override
    public void loadSubCategory() {

        try {
            mSubCategoryAsync = new SubCategoryAsync(this);

            // Key and value are percent-encoded before they go into the query string.
            String url = "https://api.storefront.example/api/v1/landing?" + Uri.encode(mKey) + "=" + Uri.encode(mValue);

            // Sent on each request: the device id for the host activity, the token string
            // resource, and the app source and version from NetworkUtil.
            HashMap<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            requestHeaders.put("Token", getString(R.string.token));
            requestHeaders.put("app_source", NetworkUtil.getSource());
            requestHeaders.put("app_version", NetworkUtil.getAppVersion());

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                    .setHeaders(requestHeaders)
                    .build();

            mSubCategoryAsync.executeTask(request);
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " Load Sub Category URL issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Load Sub Category URL issue\n" + e.toString()));
        }
    }

    @Override
    public void subCategoryLoadSuccess(Response response) {


        try {
            String strResponse = response.getBody();

            Gson gson = new Gson();
            mSubCategory = gson.fromJson(strResponse, SubCategory.class);
            mSubCategoryBlocks = mSubCategory.getBlocks();

            // A new adapter is built for every successful load and replaces any earlier one.
            mSubCategoryAdapter = new SubCategoryAdapter(mSubCategoryBlocks, this);
            mSubCategoryRecyclerView.setAdapter(mSubCategoryAdapter);

            onPostSubCategoryLoad();
            tagEventForSubCategoryLoadSuccess(response);


        } catch (Exception e) {

            Crashlytics.logException(new Throwable(TAG + " Response Issue \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Response Issue \n" + e.toString()));
            subCategoryLoadFailed(response);
        }
    }

    /**
     * Fades the grid in, and fades out the progress wheel and the connection container only if
     * they are visible.
     */
    private void onPostSubCategoryLoad() {

        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mSubCategoryRecyclerView));

        if (mProgressWheelLL.getVisibility() == View.VISIBLE)
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));

        if (mConnectionContainer.getVisibility() == View.VISIBLE)
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
    }

    /**
     * The full body is sent as the "Response" attribute, and an empty or null body is sent as "".
     */
    private void tagEventForSubCategoryLoadSuccess(Response response) {

        HashMap<String, String> map = new HashMap<>();

        EventManager.log("Sub Category Loaded " + response.getResponseCode());

        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Response Code", String.valueOf(response.getResponseCode()));
        if (!TextUtils.isEmpty(response.getBody()))
            map.put("Response", response.getBody());
        else
            map.put("Response", "");

        EventManager.tagEvent("Sub Category Block Load Success", map);
    }

    @Override
    public void subCategoryLoadFailed(Response response) {

        if (response.getResponseCode() == 0) {
            onNoInternet();
        } else {
            couldNotLoadBlocks();
        }

        tagEventForSubCategoryLoadFailed(response);
    }

    private void tagEventForSubCategoryLoadFailed(Response response) {

        HashMap<String, String> map = new HashMap<>();

        EventManager.log("Sub Category Loaded " + response.getResponseCode());

        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Response Code", String.valueOf(response.getResponseCode()));
        map.put("Response", response.getBody());

        EventManager.tagEvent("Sub Category Block Load Failed", map);
    }

    /**
     * Shows a long toast and then moves to the same retry panel used for a lost connection.
     */
    public void couldNotLoadBlocks() {

        Toast.makeText(getActivity(), "Problem loading data", Toast.LENGTH_LONG).show();
        onNoInternet();
    }

    @Override
    public void onSubCategoryBlockClicked(int position) {


        if (position < mSubCategoryBlocks.size() && isAdded()) {
            Block block = mSubCategoryBlocks.get(position);

            String title = block.getName();
            String key = block.getKey();
            String value = block.getValue();

            // A key of "webview", in any case, opens the block's value as a link. Every other key
            // opens ProductListingActivity with the block's key and value as a new query and its
            // name as the title.
            if (key.equalsIgnoreCase("webview")) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "Web");
                bundle.putString("webLink", block.getValue());
                bundle.putString("Source", "Sub Category Block");

                Utils.openWebView(getActivity(), bundle, block.getName());
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("key", key);
                bundle.putString("value", value);
                bundle.putString("Source", "Sub Category Block");

                Intent intent = new Intent(getActivity(), ProductListingActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            tagEventForSubCategoryBlockClicked(block, position);
        }
    }

    /**
     * Each click is sent twice: once as an older event with title, key and value, and once as a
     * newer "Category Clicked" event that also carries the block's grid position as "Cell Number".
     */
    private void tagEventForSubCategoryBlockClicked(Block block, int position) {

        String title = block.getName();
        String key = block.getKey();
        String value = block.getValue();

        HashMap<String, String> map = new HashMap<>();

        EventManager.log("Sub Category Clicked " + title);

        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("title", title);
        map.put("key", key);
        map.put("value", value);

        EventManager.tagEvent("Sub Category Block Clicked", map);

        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("type", "Sub Category Block");
        newMap.put("Block Name", block.getName());
        newMap.put("Source", TAG);
        newMap.put("key", block.getKey());
        newMap.put("value", block.getValue());
        newMap.put("Cell Number", String.valueOf(position));

        NewEventManager.tagNewEvent("Category Clicked", newMap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The field is null when no load was ever started.
        if (mSubCategoryAsync != null)
            mSubCategoryAsync.cancel(true);
    }
}
