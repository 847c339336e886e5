/*
 * Drives the home screen: it fetches banner and tag data, falls back to a copy cached in shared
 * preferences, and builds a banner carousel, a tab pager and a row of menu tags from it, logging
 * analytics along the way. onCreate starts a remote config fetch. onViewCreated renders any cached
 * response at once and then calls loadBlocks, whose GetBlocksAsync task reports back through
 * onBlocksLoaded or onBlocksLoadFailed. A successful load caches the body, merges saved tag click
 * counts into the new tags and redraws the tag row. The fields mBanners, mTags and the stored menu
 * JSON are shared by these steps, and the flags setViewPager and fromSnackbar decide whether a
 * reload rebuilds the pager.
 */
package com.synera.android.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.StringUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.async.GetBlocksAsync;
import com.synera.android.async.GetUnseenNotificationsAsync;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.BannersTags.Banner;
import com.synera.android.models.BannersTags.BannerTags;
import com.synera.android.models.BannersTags.Tag;
import com.synera.android.models.BannersTags.Tags;
import com.synera.android.models.BlocksBannersTags.Block;
import com.synera.android.network.ApiUrls;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.CartActivity;
import com.synera.android.ui.activities.OffersActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.ReferAndEarnInfoActivity;
import com.synera.android.ui.activities.SearchResultsActivity;
import com.synera.android.ui.activities.SubCategoryActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.adapters.BannersPagerAdapter;
import com.synera.android.ui.adapters.DesignerTabsViewPagerAdapter;
import com.synera.android.ui.adapters.ProfileTabPagerAdapter;
import com.synera.android.ui.fragments.designer.DesignerProductsListingFragment;
import com.synera.android.ui.fragments.designer.DesignerProductsReviewsFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.viewpagerIndicator.HackyAutoScrollViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment responsible for delegating View changes
 * when getBlocks() API responds with success or error.
 */
public class ParentHomeFragment extends Fragment implements GetBlocksAsync.BlocksLoader, BannersPagerAdapter.BannerClickListener, RippleView.OnRippleCompleteListener, GetUnseenNotificationsAsync.UnseenNotificationLoader {
    /**
     * Used as the log tag, as the "Source" value in analytics events and as the prefix of crash
     * report messages.
     */
    private static final String TAG = ParentHomeFragment.class.getSimpleName();

    /**
     * Set by casting the host activity in onAttach(Activity), so an activity that does not
     * implement the interface fails with a ClassCastException there; onBlocksLoaded calls
     * onFragmentLoaded on it after each successful network load.
     */
    private HomeFragment.FragmentLoader mFragmentLoader;

    // Context
    private Context mContext;

    // Animations
    private AnimationSet mAnimationSet;

    // Banners
    private List<Banner> mBanners;
    /**
     * Replaced by every call to setUpBanners that finds at least one banner, and dropped in
     * onDestroy.
     */
    private BannersPagerAdapter mBannersPagerAdapter;

    // Blocks (object for web response)
    private List<Block> mBlocks;

    // View
    private TextView mSearchTextView;
    private ImageView mSearchIconImageView;
    /**
     * Faded in by loadBlocks and onNoInternet only while no cached response exists, and faded out
     * once a load succeeds or a blank banner is shown.
     */
    private RelativeLayout mConnectionContainer;
    private CoordinatorLayout mCoordinateLayout;
    private LinearLayout mNoInternetLL;
    private LinearLayout mProgressWheelLL;
    private MaterialProgressBar mProgressBar;
    private LinearLayout mBannerPagerIndicatorLL;
    /**
     * The banner carousel; it auto-scrolls, cycles and shows indicator circles only when there is
     * more than one banner.
     */
    private HackyAutoScrollViewPager mBannerViewPager;
    /**
     * Holds Browse and optional Feed pages, or Products, Reviews and Offers pages when
     * Utils.isDesignerApp is true.
     */
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ProfileTabPagerAdapter mProfileTabPagerAdapter;
    private RippleView mMenuRippleView;

    private HorizontalScrollView mTagsHorizontalScrollView;
    private LinearLayout mTagsLinearLayout;
    /**
     * Tags from the latest response or cache; updateTags copies saved click counts into these
     * objects before they are written back as the stored menu.
     */
    private List<Tag> mTags;


    /**
     * Kept so that onDestroy can cancel the most recent request; each loadBlocks call overwrites
     * it.
     */
    private GetBlocksAsync mGetBlocksAscyn;

    // Time calculation for tagging
    private long mStartTime = 0;
    /**
     * mStartTime is set when loadBlocks starts a request and mEndTime when it succeeds or fails;
     * the difference is reported as the milliseconds taken.
     */
    private long mEndTime = 0;
    /**
     * Set to false when the cached response has already built the pager in onViewCreated, so a
     * later successful network load does not rebuild the non-designer pager; onRetryButtonClicked
     * sets it back to true.
     */
    Boolean setViewPager = true;
    /**
     * Set to true only by the Snackbar retry action and never cleared here, so after that retry
     * every successful load skips setUpViewPager for the non-designer app.
     */
    Boolean fromSnackbar = false;

    /**
     * Assigned only while remote config SHOW_FEED is on; the feed tab click handler and
     * tagFeedProductShareClickDelegate check it for null.
     */
    private FeedsFragment mFeedFragment;


    /**
     * Fetched in onCreate and read for SUBAPPS_MENU, SHOW_FEED and FEED_POSITION; until a fetch is
     * activated, reads return the values last activated or the defaults.
     */
    FirebaseRemoteConfig mFireBaseRemoteConfig;
    SharedPreferencesManager mSharedPreferencesManager;
    /**
     * Filled from the bandwidth sampler each time a response arrives; events leave the value out
     * when it is "UNKNOWN", and it is empty until the first response.
     */
    private String connectionQuality = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Passing false to AnimationSet lets each added animation keep its own interpolator; the
        // one set is reset and refilled by every state change below.
        mAnimationSet = new AnimationSet(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both attach overloads are overridden, so the context and animation set come from one and
        // the loader cast from the other.
        mFragmentLoader = (HomeFragment.FragmentLoader) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before any view work, because onViewCreated, initViews and onResume all
        // read stored banners, menu and permission flags through it.
        mSharedPreferencesManager = new SharedPreferencesManager(getActivity());

        // firebase remote config based code written here
        mFireBaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();
        // The cache expiry passed to fetch comes from preferences; fetched values take effect only
        // after activateFetched, so code that reads config before the fetch completes still sees
        // the older values.
        mFireBaseRemoteConfig.fetch(mSharedPreferencesManager.getFirebaseRemoteConfigCacheExpiry())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Only a successful fetch is activated; a failed one leaves the previously
                        // active values in place.
                        if (task.isSuccessful()) {
                            mFireBaseRemoteConfig.activateFetched();
                        }
                    }
                });

    }


    @Override
    public void onResume() {
        super.onResume();

        // Redraws the tag row from the stored menu on every resume, so a click order saved while
        // another screen was open shows up here; with no stored menu the row is left alone.
        if (!mSharedPreferencesManager.getMenu().equalsIgnoreCase(""))
            setUpTags();

        // The permission may have been granted in system settings while the fragment was paused,
        // so the never-ask flag is cleared whenever it is found granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            mSharedPreferencesManager.setNeverAskForContactsPermission(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each time the pager makes this fragment visible, the unseen notification count is read
        // again, and the result is sent to unseenNotificationReadSuccess.
        if (isVisibleToUser) {
            Logger.d(TAG, "VISIBLE TO USER");

            // read notification whenever this fragment becomes visible to user
            readUnseenNotification();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_home_parent, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Find out the id of corresponding views
        initViews(view);

        // Load banners from cache
        if (!mSharedPreferencesManager.getBannerResponse().equalsIgnoreCase("")) {
            setViewPager = false;
            // Wraps the cached body in a Response with code 200, so the cache path and the network
            // path parse the same shape.
            Response response = new Response();
            response.setBody(mSharedPreferencesManager.getBannerResponse());
            response.setResponseCode(200);
            loadBannersFromCache(response);
            // Both containers are set to GONE right here, so the visibility checks below find them
            // hidden and add no fade-out animations in this branch.
            mConnectionContainer.setVisibility(View.GONE);
            mProgressWheelLL.setVisibility(View.GONE);
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mCoordinateLayout));

            if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            }
            if (mConnectionContainer.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
            }
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mViewPager));

        }
        // Load blocks (banners and vertical tabs)
        loadBlocks();
    }

    /*
     * Find out the id of corresponding views
     */
    private void initViews(View view) {
        mConnectionContainer = (RelativeLayout) view.findViewById(R.id.connectionContainer);
        mCoordinateLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        mProgressBar = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        mViewPager = (ViewPager) view.findViewById(R.id.homeTabsViewPager);
        mTabLayout = (TabLayout) view.findViewById(R.id.homeTabLayout);
        mBannerViewPager = (HackyAutoScrollViewPager) view.findViewById(R.id.bannerViewPager);
        mBannerPagerIndicatorLL = (LinearLayout) view.findViewById(R.id.bannerPagerIndicatorLL);

        mMenuRippleView = (RippleView) view.findViewById(R.id.menuRippleView);

        mSearchIconImageView = (ImageView) view.findViewById(R.id.searchIconImageView);
        mSearchTextView = (TextView) view.findViewById(R.id.searchTextView);


        // Initialize ProgressBar
        mProgressBar.setColorSchemeResources(R.color.progress_wheel_color);

        RippleView rippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        rippleView.setOnRippleCompleteListener(this);

        // The drawer menu shows in the main app or when remote config SUBAPPS_MENU is true;
        // otherwise a search icon takes its place, and only one of the two is ever visible.
        if (Utils.isMainApp(getActivity()) || mFireBaseRemoteConfig.getBoolean(EventManager.SUBAPPS_MENU)) {
            mSearchIconImageView.setVisibility(View.GONE);
            mMenuRippleView.setVisibility(View.VISIBLE);
            // The click handler casts the host to TabbedHomeActivity to open its drawer.
            mMenuRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    ((TabbedHomeActivity) getActivity()).openDrawer();
                }
            });
        } else {
            mMenuRippleView.setVisibility(View.GONE);
            mSearchIconImageView.setVisibility(View.VISIBLE);
            mSearchIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click can arrive after the fragment is detached, when getActivity would
                    // return null, so the intent is built only while it is added.
                    if (isAdded()) {
                        Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        mSearchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    EventManager.log("Search clicked. Home");
                    Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
                    // Marks the search as started from Home, which the search icon click does not
                    // pass.
                    intent.putExtra("Source", "Home");
                    startActivity(intent);
                }
            }
        });


        // Clears the never-ask flag and saves the device emails only while the accounts permission
        // is already granted; nothing is requested here.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            mSharedPreferencesManager.setNeverAskForContactsPermission(false);
            Utils.saveDeviceEmails();
        }

        // The tag views are looked up last, after the header views are set up.
        initTagsView(view);

    }

    /**
     * Only caches the tag row views; they are filled later by setUpTags.
     */
    private void initTagsView(View view) {
        mTagsHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.tagsHorizontalScrollView);
        mTagsLinearLayout = (LinearLayout) view.findViewById(R.id.tagsLinearLayout);
    }

    /*
     * @return fragment instance for this ParentHomeFragment
     */
    public static Fragment newInstance() {
        // Takes no arguments; everything the fragment shows comes from the network or the
        // preferences cache.
        ParentHomeFragment parentHomeFragment = new ParentHomeFragment();
        return parentHomeFragment;
    }

    /*
     * Initiates web call to getBlocks() API
     */
    @Override
    public void loadBlocks() {
        // Also reached from the retry button and the Snackbar, so it runs only while attached,
        // because getString and getActivity need the host.
        if (isAdded()) {
            // Start calculating time for tagging
            mStartTime = System.currentTimeMillis();
            // The full loading screen is shown only when nothing is cached; with a cached response
            // the old content stays visible while the refresh runs.
            if (mSharedPreferencesManager.getBannerResponse().equalsIgnoreCase("")) {

                // Only show ProgressWheel, Hide the No Internet LL if its visible
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer)); // Show loading screen
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));       // Hide no internet screen
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));     // Show progress wheel
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mViewPager)); // FadeOut viewpager when it is being loaded
            }
            // Bandwidth sampling runs from here until onBlocksLoaded stops it and reads the
            // connection quality.
            DeviceBandwidthSampler.getInstance().startSampling();
            // A new task is made for each request; the field keeps only the latest for onDestroy.
            mGetBlocksAscyn = new GetBlocksAsync(this);
            String url = "";
            // The designer app uses ApiUrls.DESIGNER_BANNERS_TAGS, and every other build uses the
            // fixed banner slider endpoint.
            if (Utils.isDesignerApp(mContext)) {
                url = ApiUrls.DESIGNER_BANNERS_TAGS;
            } else {
                url = "https://api.store.example/api/v1//banner_slider";
            }
            // Every request sends the device id, the token string resource, the app source, the
            // app version and the sub-app name as headers.
            HashMap<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            requestHeaders.put("Token", getString(R.string.token));
            requestHeaders.put("app_source", NetworkUtil.getSource());
            requestHeaders.put("app_version", NetworkUtil.getAppVersion());
            requestHeaders.put("Sub-App", EventManager.SUB_APP);

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                    .setHeaders(requestHeaders)
                    .build();

            mGetBlocksAscyn.executeTask(request);
        }
    }

    /*
     * Response code 200 : sets up banners, tags and view pager
     * Response other : onBlocksLoadFailed()
     */
    @Override
    public void onBlocksLoaded(Response response) {
        // Any exception during parsing or view setup is reported with the response body and then
        // handled like a failed load through couldNotLoadBlocks.
        try {
            DeviceBandwidthSampler.getInstance().stopSampling();
            // Read right after sampling stops, so it reflects this request; both the success and
            // failure events use it.
            connectionQuality = Utils.getConnectionBandwidth().toString();
            Logger.d("Connection Quality", connectionQuality);

            Gson gson = new Gson();
            // Only 200 is parsed; every other code, 204 included, goes to onBlocksLoadFailed.
            if (response.getResponseCode() == 200) {
                BannerTags bannerTags = gson.fromJson(response.getBody(), BannerTags.class);
                // A missing or empty banner list is replaced by one default banner, so the
                // carousel always has something to show after a successful load.
                if (bannerTags.getBanners() != null && bannerTags.getBanners().size() > 0)
                    mBanners = bannerTags.getBanners();
                else {
                    createDefaultBanner();
                }
                mTags = bannerTags.getTags();
                // Get end time in milliseconds for tagging

                mEndTime = System.currentTimeMillis();

                // On Banners loaded animation
                // Hide retry button & progress wheel first
                // Then show up blocks(banners & vertical tabs) with animation
                if (mCoordinateLayout.getVisibility() == View.GONE) {
                    mAnimationSet.reset();
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mCoordinateLayout));
                    mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mViewPager));

                }
                // Hide progress bar
                if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                }
                // Hide connection container
                if (mConnectionContainer.getVisibility() == View.VISIBLE) {
                    mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
                }
                // The non-designer pager is built here only if neither the cache path nor a
                // Snackbar retry has blocked it; the designer pager is rebuilt on every success.
                if (!Utils.isDesignerApp(mContext) && setViewPager && !fromSnackbar)
                    setUpViewPager(response);
                if (Utils.isDesignerApp(mContext)) {
                    setUpDesignerViewPager();
                }
                setUpBanners();

                // Cached only after the views are built, so the next launch renders this body
                // straight from onViewCreated.
                mSharedPreferencesManager.setBannerResponse(response.getBody());
                mFragmentLoader.onFragmentLoaded();

                tagEventForBlocksLoad(response);


                // initTags merges saved clicks and redraws the row, and setSuggestions then stores
                // the search suggestions built from the same mTags.
                initTags();
                setSuggestions(mTags);

            } else {
                onBlocksLoadFailed(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Blocks response issue " + response.getBody() + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Blocks response issue " + response.getBody() + "\n" + e.toString()));
            couldNotLoadBlocks();
        }
    }


    /**
     * Builds a JSON object that maps each capitalized tag title to a one-entry map of its key and
     * value. The first tag for a given capitalized title wins, and tags with a null key or a title
     * that StringUtils.hasString matches in the exclude list are skipped. For example, tags
     * "shoes" (cat, 12) then "Shoes" (brand, 3) give {"Shoes":{"cat":"12"}} if capitalize returns
     * "Shoes" for both. Null tags store "{}".
     */
    private void setSuggestions(List<Tag> tags) {
        HashMap<String, HashMap<String, String>> map = new HashMap<>();

        String[] exclude = {"other"};
        ArrayList<String> excludeList = new ArrayList<>(Arrays.asList(exclude));
        if (tags != null) {
            for (Tag tag : tags) {
                if (!map.containsKey(StringUtils.capitalize(tag.getTitle())) && tag.getKey() != null && !StringUtils.hasString(excludeList, tag.getTitle())) {
                    HashMap<String, String> keyvalue = new HashMap<>();
                    keyvalue.put(tag.getKey(), tag.getValue());
                    map.put(StringUtils.capitalize(tag.getTitle()), keyvalue);
                }
            }
        }
        Gson gson = new Gson();
        String jsonString = gson.toJson(map);
        Logger.v(TAG, "Json : " + jsonString);
        // Overwrites the saved suggestions on every successful load, under this fixed name.
        mSharedPreferencesManager.setSearchSuggestions("Search Suggestions Tags", jsonString);
    }

    /*
     * Sets up banners, tags and views from the response
     * cached in SharedPreferences.
     */
    private void loadBannersFromCache(Response response) {
        // Unlike the network path, no default banner is made here, so an empty cached banner list
        // leaves the carousel without an adapter.
        try {
            Gson gson = new Gson();
            BannerTags bannerTags = gson.fromJson(response.getBody(), BannerTags.class);
            mBanners = bannerTags.getBanners();
            mTags = bannerTags.getTags();
            // The pager is always built on this path, whatever the value of setViewPager, because
            // nothing else has built it yet.
            if (Utils.isDesignerApp(mContext)) {
                // Initialize tabs view pager
                setUpDesignerViewPager();
            } else {
                setUpViewPager(response);
            }
            setUpBanners();
            initTags();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Error loading from cache \n" + response.getBody() + "\n"));
            FirebaseCrash.report(new Exception(TAG + " Error loading from cache \n" + response.getBody() + "\n"));
        }
    }

    private void initTags() {
        // The merge must run before the redraw, because setUpTags reads the menu that storeTags
        // has just written.
        updateTags();
        setUpTags();
    }

    /**
     * Copies click counts from the stored menu onto tags with the same title, ignoring case, and
     * then saves mTags. For example, stored [{"title":"Sale","clicks":3}] and a new tag titled
     * "sale" give the new tag 3 clicks. Stored tags missing from the new response are dropped,
     * because only mTags is saved.
     */
    private void updateTags() {
        String storedTagsData = mSharedPreferencesManager.getMenu();
        if (!TextUtils.isEmpty(storedTagsData)) {
            // The stored value is a bare JSON array, so it is wrapped as the "tags" field of an
            // object to match the Tags class that Gson maps into.
            storedTagsData = "{\"tags\":" + mSharedPreferencesManager.getMenu() + "}";
            Tags storedTags = new Gson().fromJson(storedTagsData, Tags.class);
            for (int i = 0; i < storedTags.getTags().size(); i++) {
                Tag storedTag = storedTags.getTags().get(i);
                for (int j = 0; j < mTags.size(); j++) {
                    Tag newTag = mTags.get(j);
                    if (newTag.getTitle().equalsIgnoreCase(storedTag.getTitle())) {
                        newTag.setClicks(storedTag.getClicks());
                    }
                }
            }
        }
        storeTags();
    }

    private void storeTags() {
        // Saves mTags in response order, so after each successful load the row order follows the
        // response again while the click counts carry over.
        String tags = new Gson().toJson(mTags);
        mSharedPreferencesManager.setMenu(tags);
    }

    /*
     * Loads the banner of the blocks response into View
     * Also sets the ViewPageIndicator for banners if more than
     * one banner exists
     */
    private void setUpBanners() {
        try {
            if (isAdded()) {
                // With one banner the adapter gets false where the many-banner branch passes true,
                // and there is no auto-scroll or indicator; with zero banners no adapter is set at
                // all.
                if (mBanners.size() == 1) {
                    Logger.d("defaultbanner", "ParentHomeFragment : setUpBanners() size = 1");
                    mBannersPagerAdapter = new BannersPagerAdapter(mBanners, false, this);
                    mBannerViewPager.setAdapter(mBannersPagerAdapter);
                } else if (mBanners.size() > 1) {
                    mBannersPagerAdapter = new BannersPagerAdapter(mBanners, true, this);
                    mBannerViewPager.setAdapter(mBannersPagerAdapter);
                    // 5 dp between pages; five pages are kept offscreen, auto-scroll starts with a
                    // 3000 ms interval, and cycling wraps the last banner back to the first.
                    mBannerViewPager.setPageMargin(DensityUtils.getPxFromDp(5));  // 5 dp margin is set
                    mBannerViewPager.setOffscreenPageLimit(5);
                    mBannerViewPager.startAutoScroll();
                    mBannerViewPager.setInterval(3000);
                    mBannerViewPager.setCurrentItem(0);
                    mBannerViewPager.setCycle(true);
                    // Indicator circles are built only for more than one banner.
                    buildCircles();
                }

                mBannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Modulus makes sure, position is within bounds of mBanners
                        if (mBanners.size() > 0)  // avoids divide by zero error
                            setIndicator(position % mBanners.size());
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // Attached for every banner count, but it restarts auto-scroll only when there is
                // more than one banner.
                setupViewPagerOnTouchListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, for example a null banner list, is reported together with the banner
            // JSON; the carousel keeps whatever state it had.
            String bannerJson = new Gson().toJson(mBanners);
            CrashReportManager.logException(1, TAG, "Banner JSON: " + bannerJson, e);

            Crashlytics.logException(new Throwable(TAG + " Banner JSON " + bannerJson + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Banner JSON " + bannerJson + "\n" + e.toString()));
        }
    }

    private void buildCircles() {
        float scale = getResources().getDisplayMetrics().density;
        // Converts 5 dp to pixels and rounds to the nearest: density 2.0 gives 10.5 and so 10 px,
        // and density 1.5 gives exactly 8 px.
        int padding = (int) (5 * scale + 0.5f);

        int size = mBanners.size();
        // Cleared first so that a reload leaves exactly one circle per banner.
        mBannerPagerIndicatorLL.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView circle = new ImageView(mContext);
            circle.setImageResource(R.drawable.ic_swipe_indicator_white_18dp);
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
            circle.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            circle.setAdjustViewBounds(true);
            circle.setPadding(padding, 0, padding, 0);
            mBannerPagerIndicatorLL.addView(circle);
        }
        // Highlights the first circle to match setCurrentItem(0) in setUpBanners.
        setIndicator(0);
    }

    private void setIndicator(int index) {
        // An index at or beyond the banner count is ignored; otherwise the selected circle is
        // tinted white and all others grey, which relies on one indicator child per banner.
        if (index < mBanners.size()) {
            for (int i = 0; i < mBanners.size(); i++) {
                ImageView circle = (ImageView) mBannerPagerIndicatorLL.getChildAt(i);

                if (i == index) {
                    circle.setColorFilter(mContext.getResources().getColor(android.R.color.white));
                } else {
                    circle.setColorFilter(mContext.getResources().getColor(R.color.material_grey_500));
                }
            }
        }
    }

    /*
     * Sets on TouchListener on BannerViewPager
     * to resume autoscroll once user stops touching
     */
    private void setupViewPagerOnTouchListener() {
        mBannerViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN does nothing, and on ACTION_UP auto-scroll is started again with
                // startAutoScroll(5000) when there is more than one banner.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;

                    case MotionEvent.ACTION_UP:
                        if (mBanners.size() > 1)
                            mBannerViewPager.startAutoScroll(5000);
                        break;
                }
                // Returning false leaves the touch unconsumed, so the pager still handles the
                // swipe itself.
                return false;
            }
        });
    }

    /*
     * Sets up the Browse tab and, if enabled by remote config,
     * the Feed tab in the home view pager
     */
    @SuppressWarnings("ConstantConditions")
    private void setUpViewPager(Response response) {
        if (isAdded()) {
            // Both child fragments receive the raw response body in the "response" argument.
            if (!Utils.isDesignerApp(mContext)) {
                mProfileTabPagerAdapter = new ProfileTabPagerAdapter(getChildFragmentManager());

                Bundle bundle = new Bundle();
                bundle.putString("response", response.getBody());

                // A FEED_POSITION of 0 puts Feed before Browse, and any other value puts Browse
                // first; for example, 1 gives [Browse, Feed].
                Long feedPosition = mFireBaseRemoteConfig.getLong(EventManager.FEED_POSITION);
                if (!Utils.isDesignerApp(mContext) && mFireBaseRemoteConfig.getBoolean(EventManager.SHOW_FEED)) {
                    mFeedFragment = FeedsFragment.newInstance(bundle);
                }
                HomeFragment homeFragment = HomeFragment.newInstance(bundle);
                if (mFeedFragment != null && feedPosition == 0) {
                    mProfileTabPagerAdapter.addFragment(mFeedFragment, "Feed");
                    mProfileTabPagerAdapter.addFragment(homeFragment, "Browse");
                } else if (mFeedFragment != null) {
                    mProfileTabPagerAdapter.addFragment(homeFragment, "Browse");
                    mProfileTabPagerAdapter.addFragment(mFeedFragment, "Feed");
                } else {
                    mProfileTabPagerAdapter.addFragment(homeFragment, "Browse");
                }
                mViewPager.setAdapter(mProfileTabPagerAdapter);
                // Without the feed there is a single Browse page and the tab strip is hidden.
                if (!Utils.isDesignerApp(mContext) && mFireBaseRemoteConfig.getBoolean(EventManager.SHOW_FEED)) {
                    mTabLayout.setVisibility(View.VISIBLE);
                    mTabLayout.setupWithViewPager(mViewPager);
                    // Inflated against the fragment's root only for layout params and not
                    // attached; setCustomView puts it into the feed's tab.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.feed_tab_layout, (ViewGroup) getView(), false);

                    // for setting custom view for the feed tab
                    if (feedPosition == 0) {
                        mTabLayout.getTabAt(0).setCustomView(view);
                    } else {
                        mTabLayout.getTabAt(1).setCustomView(view);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Tapping the feed tab while the feed is already showing scrolls the
                            // feed to the top; otherwise it switches to the feed's index and logs
                            // the visit.
                            if (mTabLayout.getSelectedTabPosition() == feedPosition && mViewPager.getCurrentItem() == feedPosition) {
                                if (mFeedFragment != null)
                                    mFeedFragment.moveToTop();
                            } else {
                                // The Long from remote config is narrowed to an int page index.
                                mViewPager.setCurrentItem(feedPosition.intValue());
                                EventManager.log("Feeds Visited ");
                            }

                        }
                    });
                } else {
                    mTabLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets the view pager for designer home screen
     */
    private void setUpDesignerViewPager() {
        if (isAdded()) {
            // Three pages that share one designer_id argument; an offscreen limit of 3 keeps all
            // of them alive, and the tab strip's visibility is not changed here.
            DesignerTabsViewPagerAdapter designerTabsViewPagerAdapter = new DesignerTabsViewPagerAdapter(getChildFragmentManager());

            Bundle bundle = new Bundle();
            bundle.putString("designer_id", ApiUrls.DESIGNER_ID);

            DesignerProductsListingFragment designerProductsListingFragment = new DesignerProductsListingFragment();
            designerProductsListingFragment.setArguments(bundle);
            DesignerProductsReviewsFragment designerProductsReviewsFragment = new DesignerProductsReviewsFragment();
            designerProductsReviewsFragment.setArguments(bundle);
            OffersFragment designerOffersFragment = new OffersFragment();
            designerOffersFragment.setArguments(bundle);

            designerTabsViewPagerAdapter.addFragment(designerProductsListingFragment, "Products");
            designerTabsViewPagerAdapter.addFragment(designerProductsReviewsFragment, "Reviews");

            designerTabsViewPagerAdapter.addFragment(designerOffersFragment, "Offers");

            mViewPager.setAdapter(designerTabsViewPagerAdapter);
            mViewPager.setOffscreenPageLimit(3);
            mTabLayout.setupWithViewPager(mViewPager);
        }
    }

    public void tagFeedProductShareClickDelegate(String shareChannel) {
        // A no-op when the feed tab was never created.
        if (mFeedFragment != null)
            mFeedFragment.tagEventForShareProductClicked(shareChannel);
    }

    /**
     * Rebuilds the tag row from the stored menu JSON. Each tag click adds one to its clicks, moves
     * it so the list stays sorted by descending clicks, saves the list and opens the tag. For
     * example, clicks [5,3,3,1]: clicking the second tag makes it 4, removal leaves [5,3,1], and
     * it is inserted before the first entry with at most 4 clicks, giving [5,4,3,1]. The row
     * itself is reordered only when setUpTags runs again.
     */
    private void setUpTags() {

        try {

            final String tags = "{\"tags\":" + mSharedPreferencesManager.getMenu() + "}";
            com.synera.android.models.BlocksBannersTags.Tags tagsList = new Gson().fromJson(tags, com.synera.android.models.BlocksBannersTags.Tags.class);
            // This one list is captured by every click listener in this rendering, so all clicks
            // reorder and save the same list.
            final List<com.synera.android.models.BlocksBannersTags.Tag> list = tagsList.getTags();
            int size = list.size();
            LinearLayout ll = mTagsLinearLayout;
            ll.removeAllViews();
            for (int i = 0; i < size; i++) {
                View view = LayoutInflater.from(ll.getContext()).inflate(R.layout.menu_tag_layout, ll, false);
                TextView tagTextView = (TextView) view.findViewById(R.id.tagTextView);
                String title = list.get(i).getTitle();
                tagTextView.setText(title);
                final Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("key", list.get(i).getKey());
                bundle.putString("value", list.get(i).getValue());
                bundle.putString("type", "Menu Tag");
                bundle.putString("Source", "tags");

                // finalI is the index at build time, passed on as the cell position even after
                // clicks have reordered the list.
                final int finalI = i;
                final com.synera.android.models.BlocksBannersTags.Tag tag = list.get(finalI);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // sorting tag clicks
                        Logger.d(TAG, "Tag clicks " + tag.getClicks());
                        tag.setClicks(tag.getClicks() + 1);  // tag is clicked, so increment it's clicks property value
                        // Read after the increment, so when the clicked tag is already first,
                        // maxClicks equals tagClicks and the tag goes back to the front.
                        int maxClicks = list.get(0).getClicks();
                        int tagClicks = tag.getClicks();
                        list.remove(tag);  // remove the clicked tag itself, as an earlier click may have reordered the list
                        if (tagClicks != maxClicks) {
                            for (int j = 0; j < list.size(); j++) {
                                // Inserted before the first tag with no more clicks, so on a tie
                                // it goes ahead of the older one; when the scan reaches the last
                                // tag without such a tag it is appended, as with [5,3,3] and a new
                                // count of 2.
                                if (list.get(j).getClicks() <= tagClicks) {
                                    list.add(j, tag);
                                    break;
                                } else if (j == list.size() - 1) {
                                    list.add(tag);
                                    break;
                                }
                            }
                        } else {
                            list.add(0, tag);
                        }

                        String tags = new Gson().toJson(list);

                        Logger.d(TAG, tags);
                        // Saved so the next rebuild, on resume or after a load, shows the new
                        // order.
                        mSharedPreferencesManager.setMenu(tags);

                        onTagClicked(bundle, finalI);
                    }
                });
                ll.addView(view);
            }
            mTagsHorizontalScrollView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Reading Menu Tags Exception\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Reading Menu Tags Exception\n" + e.toString()));
            // Any failure to parse or build, for example a stored menu of "null", hides the whole
            // tag row.
            mTagsHorizontalScrollView.setVisibility(View.GONE);
        }


    }


    public void onTagClicked(Bundle bundle, int position) {
        try {

            // A key of "webview", in any case, opens the tag's value as a web link; every other
            // key opens product listing with the whole tag bundle as extras.
            if (bundle.getString("key", "NOT_WEBVIEW").equalsIgnoreCase("webview")) {
                Bundle b = new Bundle();
                b.putString("type", "Web");
                b.putString("webLink", bundle.getString("value"));
                b.putString("Source", bundle.getString("Source"));
                Utils.openWebView(getActivity(), b, bundle.getString("title"));
            } else {
                Intent intent = new Intent(getActivity(), ProductListingActivity.class);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);

            }
            // Logged only after navigation starts, so an exception while opening skips the event
            // too.
            tagEventForMenuTagClicked(bundle, position);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("Tag clicked " + e.getMessage()));
            FirebaseCrash.report(new Exception("Tag clicked " + e.getMessage()));
        }
    }

    /**
     * Logs two events for one click: the older "Home Menu Tag Clicked" and the newer "Category
     * Clicked", which adds the type and the cell position.
     */
    private void tagEventForMenuTagClicked(Bundle bundle, int position) {
        String title = bundle.getString("title");
        String key = bundle.getString("key");
        String value = bundle.getString("value");
        String type = bundle.getString("type");

        EventManager.log("Tag Clicked. Home " + title);

        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("title", title);
        map.put("key", key);
        map.put("value", value);
        EventManager.tagEvent("Home Menu Tag Clicked", map);

        // Tag categoryClicked new event

        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("type", type);
        newMap.put("Source", TAG);
        newMap.put("key", key);
        newMap.put("value", value);
        newMap.put("Block Name", title);
        newMap.put("Cell Number", String.valueOf(position));

        NewEventManager.tagNewEvent("Category Clicked", newMap);
    }


    private void tagEventForBlocksLoad(Response response) {
        EventManager.log("BannerSlider Loaded. " + response.getResponseCode());

        HashMap<String, String> map = new HashMap<>();
        // Stored as a double, so String.valueOf prints it with a decimal: start 1000 and end 1450
        // give "450.0".
        double timeRequired = mEndTime - mStartTime;
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Response Code", "" + response.getResponseCode());
        map.put("Number Of milliseconds Taken", String.valueOf(timeRequired));
        if (!connectionQuality.equalsIgnoreCase("UNKNOWN"))
            map.put("User Internet Connection Quality", connectionQuality);
        // A null or empty body is sent as an empty string.
        if (!TextUtils.isEmpty(response.getBody()))
            map.put("Response", response.getBody());
        else
            map.put("Response", "");

        EventManager.tagEvent("Home Load Success", map);
    }

    @Override
    public void onBlocksLoadFailed(Response response) {
        Logger.v("Response code:", "Response Code: " + response.getResponseCode() + response.getBody());
        // Code 0 is treated as no connection, 204 shows the default banner, and any other code
        // shows the error toast and then the same no-internet handling.
        if (response.getResponseCode() == 0) {
            onNoInternet();
        } else if (response.getResponseCode() == 204) {
            loadBlankBanner();
        } else {
            couldNotLoadBlocks();
        }

        mEndTime = System.currentTimeMillis();
        // Logged for every code, 204 included, so a blank-banner load counts as a failed home
        // load.
        tagHomeLoadFailed(response);
    }

    private void tagHomeLoadFailed(Response response) {
        HashMap<String, String> map = new HashMap<>();
        double timeRequired = mEndTime - mStartTime;
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Response Code", "" + response.getResponseCode());
        // The body is put in the map as it is, even when null, unlike the success event.
        map.put("Response", response.getBody());
        map.put("Number Of milliseconds Taken", String.valueOf(timeRequired));

        if (!connectionQuality.equalsIgnoreCase("UNKNOWN"))
            map.put("User Internet Connection Quality", connectionQuality);
        EventManager.tagEvent("Home Load Failed", map);
    }

    private void onNoInternet() {
        // With nothing cached, the full no-internet screen replaces the content; with cached
        // content the old screen stays and a retry Snackbar that stays until dismissed is shown
        // instead.
        if (mSharedPreferencesManager.getBannerResponse().equalsIgnoreCase("")) {
            // Show No Internet screen
            // Hide the ProgressWheel
            // Hide the coordinator layout
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mConnectionContainer)); // Show connection container
            if (mCoordinateLayout.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mCoordinateLayout));
            }
            if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            }
        } else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Problem Refreshing Data", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the retry as coming from the Snackbar, so the reload that follows does
                    // not rebuild the non-designer pager.
                    fromSnackbar = true;
                    onRetryButtonClicked();
                }
            });
            snackbar.show();
        }


    }

    @Override
    public void couldNotLoadBlocks() {
        // Runs only while attached, because both the toast and the Snackbar need the activity.
        if (isAdded()) {
            Toast.makeText(getActivity(), "Problem loading data", Toast.LENGTH_LONG).show();
            onNoInternet();
        }
    }

    /**
     * Key "App" with value "do_nothing" makes a click on this banner fall into the empty branch of
     * bannerClicked.
     */
    private void createDefaultBanner() {
        Banner banner = new Banner();
        banner.setKey("App");
        banner.setValue("do_nothing");

        mBanners = new ArrayList<>();
        mBanners.add(banner);
    }

    /*
     * Loads a default banner when getBlocks() API
     * responds with 204 error code
     */
    private void loadBlankBanner() {

        // Shows only the default banner; unlike a 200 response, nothing is cached,
        // onFragmentLoaded is not called, and only the designer pager is built.
        createDefaultBanner();

        if (mCoordinateLayout.getVisibility() == View.GONE) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mCoordinateLayout));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mViewPager));
        }
        // Hide progress bar
        if (mProgressWheelLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
        }
        // Hide connection container
        if (mConnectionContainer.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mConnectionContainer));
        }
        setUpBanners();
        if (Utils.isDesignerApp(mContext)) {
            setUpDesignerViewPager();
        }
    }

    /*
     * Received when any banner in the BannerViewPager is clicked
     */
    @Override
    public void bannerClicked(int position) {
        // The position must index mBanners; the click event is logged before any routing, even for
        // "do_nothing" banners.
        if (isAdded() && position < mBanners.size()) {
            Banner banner = mBanners.get(position);
            tagEventForBannerClick(banner, position);

            String type = banner.getKey();
            // Key should not be null, it will create NullPointerException
            try {
                // Keys are matched ignoring case: "App" routes by its value, "landing_page" opens
                // the sub-category screen, "webview" opens the value as a web link, and any other
                // key opens product listing with the key and value.
                if (type.equalsIgnoreCase("App")) {
                    String value = banner.getValue();
                    if (value.equalsIgnoreCase("Cart")) {
                        Intent intent = new Intent(getActivity(), CartActivity.class);
                        intent.putExtra("Source", "Home");
                        startActivity(intent);
                    } else if (value.equalsIgnoreCase("refer_and_earn")) {
                        Intent intent = new Intent(getActivity(), ReferAndEarnInfoActivity.class);
                        startActivity(intent);
                    } else if (value.equalsIgnoreCase("offers")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", banner.getName());
                        Intent intent = new Intent(getActivity(), OffersActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (value.equalsIgnoreCase("do_nothing")) {

                    }
                } else if (type.equalsIgnoreCase("landing_page")) {

                    Bundle bundle = new Bundle();
                    bundle.putString("title", banner.getName());
                    bundle.putString("key", banner.getKey());
                    bundle.putString("value", banner.getValue());

                    Intent intent = new Intent(getActivity(), SubCategoryActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (type.equalsIgnoreCase("webview")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "Web");
                    bundle.putString("webLink", banner.getValue());
                    bundle.putString("Source", "Banner");
                    Utils.openWebView(getActivity(), bundle, banner.getName());

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", banner.getName());
                    bundle.putString("key", banner.getKey());
                    bundle.putString("value", banner.getValue());
                    bundle.putString("Source", "Banner");
                    Intent intent = new Intent(getActivity(), ProductListingActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } catch (Exception e) {
                // A null key, or a null value on an App banner, throws here; the banner is
                // reported as JSON and nothing opens.
                Crashlytics.logException(new Throwable(TAG + " Banner Key/Value is null\n" + new Gson().toJson(banner) + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Banner Key/Value is null\n" + new Gson().toJson(banner) + "\n" + e.toString()));
            }
        }
    }

    private void tagEventForBannerClick(Banner banner, int position) {
        EventManager.log("Banner Clicked. " + banner.getName());

        HashMap<String, String> map = new HashMap<>();
        map.put("Banner Name", banner.getName());
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("key", banner.getKey());
        map.put("value", banner.getValue());
        EventManager.tagEvent("Banner Clicked", map);

        // Tag banner Click new event

        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("type", "Banner");
        newMap.put("Source", TAG);
        newMap.put("Block Name", banner.getName());
        newMap.put("key", banner.getKey());
        newMap.put("value", banner.getValue());
        newMap.put("Cell Number", String.valueOf(position));
        NewEventManager.tagNewEvent("Category Clicked", newMap);
    }

    /**
     * Called when a RippleView listened to by this fragment
     * completes its ripple animation; handles the retry button.
     *
     * @param rippleView Instance of the RippleView that is clicked
     */
    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry button goes through this listener; the menu ripple has its own anonymous
        // listener.
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                onRetryButtonClicked();
                break;
        }
    }

    /**
     * Retries collecting data from internet again when
     * the retry button is clicked
     */
    private void onRetryButtonClicked() {
        // Shows the progress wheel at once and hides the no-internet view if it is showing, then
        // reloads with setViewPager true so that a success can rebuild the pager.
        mAnimationSet.reset();
        // Show loading screen
        // Hide no internet screen
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        if (mNoInternetLL.getVisibility() == View.VISIBLE) {
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        }
        setViewPager = true;
        loadBlocks();
    }

    @Override
    public void readUnseenNotification() {
        // A new task is created each time, because each visibility change starts its own read.
        GetUnseenNotificationsAsync getUnseenNotificationsAsync = new GetUnseenNotificationsAsync(this);
        getUnseenNotificationsAsync.execute();
    }

    @Override
    public void unseenNotificationReadSuccess(Cursor cursor) {
        // The count is stored in the static EventManager.NOTIFICATION_COUNT, so other code that
        // reads it sees the latest value.
        Integer count = cursor.getCount();
        EventManager.NOTIFICATION_COUNT = count;

        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        // Both branches report the count; only the badge flag differs, being true just when the
        // count is above zero.
        if (EventManager.NOTIFICATION_COUNT > 0) {
            map.put("Had Notification Badge", String.valueOf(true));
            map.put("Notification Badge Count", String.valueOf(EventManager.NOTIFICATION_COUNT));
        } else {
            map.put("Had Notification Badge", String.valueOf(false));
            map.put("Notification Badge Count", String.valueOf(EventManager.NOTIFICATION_COUNT));
        }
        EventManager.tagEvent("Home Screen Visited", map);
    }

    /**
     * Failures are ignored, leaving the previous static count and logging no visit event.
     */
    @Override
    public void unseenNotificationReadFailure() {

    }

    /*
     * Puts a placeholder entry into the saved state
     * before the default state saving continues.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Added before super.onSaveInstanceState runs, so the entry is in the bundle alongside
        // whatever the base class writes.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Releases view and adapter references and cancels the last request task with
        // cancel(true), so the fragment holds nothing after it is destroyed.
        super.onDestroy();

        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager = null;
        }
        if (mViewPager != null) {
            mViewPager.removeAllViews();
        }
        if (mBannerViewPager != null) {
            mBannerViewPager.removeAllViews();
        }
        if (mGetBlocksAscyn != null) {
            mGetBlocksAscyn.cancel(true);
            mGetBlocksAscyn = null;
        }
        if (mBannersPagerAdapter != null) {
            mBannersPagerAdapter = null;
        }
    }
}
