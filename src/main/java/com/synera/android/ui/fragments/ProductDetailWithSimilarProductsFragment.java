/*
 * Shows one product's detail page in a two-span staggered list and drives its purchase, review and
 * share flows. Loading is a fixed chain: onViewCreated fetches the specification tabs, and their
 * success or failure always calls loadProduct. The parsed product builds the adapter and, in
 * similar-products mode, calls loadSimilarProducts. Buy now, add to cart and Quick COD share one
 * path: a size check, optional customization, an optional pincode COD check, then a cart POST. The
 * mPlaceOrderClicked and mQuickCodClicked flags decide what happens after customization and after
 * the cart response. mStartTime and mEndTime are shared by all requests to time analytics events.
 */
package com.synera.android.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.ContactsUtil;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.AddToCartAsync;
import com.synera.android.async.CodAsync;
import com.synera.android.async.GetProductDetailTabAsync;
import com.synera.android.async.GetSimilarProductsAsync;
import com.synera.android.async.ListAddressAsync;
import com.synera.android.async.ProductDetailAsync;
import com.synera.android.async.UserProfile.SetUserRecentProductsAsync;
import com.synera.android.async.ValidateReviewerAsync;
import com.synera.android.interfaces.BuyNowAddToCartDisplayListener;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.managers.NewEventManager;
import com.synera.android.models.Recents.Design;
import com.synera.android.models.SimilarProducts;
import com.synera.android.models.address.Address;
import com.synera.android.models.address.AddressArray;
import com.synera.android.models.address.ListOfAddress;
import com.synera.android.models.productDetail.AddonOptionType;
import com.synera.android.models.productDetail.AddonType;
import com.synera.android.models.productDetail.AddonTypeValue;
import com.synera.android.models.productDetail.COD;
import com.synera.android.models.productDetail.Image;
import com.synera.android.models.productDetail.ProductDetail;
import com.synera.android.models.productDetail.TabDetails;
import com.synera.android.models.productDetail.VariantSizeChart;
import com.synera.android.models.productDetail.WhatsappContact;
import com.synera.android.models.ratings.RatingsList;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.BaseMenuActivity;
import com.synera.android.ui.activities.CartActivity;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.QuickCodActivity;
import com.synera.android.ui.activities.ReviewsListActivity;
import com.synera.android.ui.adapters.ProductDetailsAdapter;
import com.synera.android.ui.widgets.CustomRecyclerView;
import com.synera.android.ui.widgets.MaterialProgressBar;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for every async task it starts and for the adapter, host-activity
 * and dialog interfaces it implements. Most state therefore lives in fields that those callbacks
 * read and overwrite. Login prompts cast the host to BaseMenuActivity without a check, so the host
 * must be one of those for the login paths to work.
 */
public class ProductDetailWithSimilarProductsFragment extends Fragment implements ProductDetailAsync.ProductLoader, GetProductDetailTabAsync.ProductDetailsTabLoader, ProductDetailsAdapter.ProductDetailListener,
        ProductDetailActivity.BuyNowAddToCartClickListener,
        GetSimilarProductsAsync.SimilarProductsDataListeners,
        AddToCartAsync.AddedToCartLoader, RippleView.OnRippleCompleteListener, CustomizationDialogFragment.CustomizationSelectionListener,
        ListAddressAsync.AddressLoader, CodAsync.CodLoader,ValidateReviewerAsync.ValidateReviewerLoader {

    /**
     * Prefixes every crash report and log line written here, so reports from this screen can be
     * told apart.
     */
    private static final String TAG = ProductDetailWithSimilarProductsFragment.class.getSimpleName();

    /**
     * Request code passed with the WRITE_CONTACTS permission request and matched again in
     * onRequestPermissionsResult. It only has to differ from other permission request codes this
     * fragment uses.
     */
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1001;

    /**
     * One progress dialog reference shared by add to cart, the COD check and reviewer validation.
     * Each flow replaces it with a new dialog, and the add-to-cart and COD dialogs cancel their
     * own task when dismissed.
     */
    private ProgressDialog mProgressDialog;
    private Tracker mTracker;
    /**
     * Set in onAttach by casting the activity, so a host that does not implement the interface
     * fails at attach time. The scroll handlers use it to show or hide the activity's option
     * buttons, and onDestroy clears it.
     */
    private BuyNowAddToCartDisplayListener mBuyNowAddToCartDisplayListener;
    /**
     * Null until onProductLoaded parses a response. The purchase handlers check it before use, but
     * the analytics helpers assume it is already set.
     */
    private ProductDetail mProductDetail;
    /**
     * Read from the "productId" argument. When it is null the fragment was opened from a web deep
     * link, which makes loadProduct build its URL from that link instead.
     */
    private String mProductId = "";
    /**
     * Read from the "listingType" argument. "Recents Listing" turns recent tracking off in the
     * product URL and suppresses the new_recent broadcast, and the value is also sent as the cart
     * line item's source.
     */
    private String mListingType = "";
    private CustomRecyclerView mRecyclerView;
    private ProductDetailAsync mAsync;
    private ListAddressAsync mAddAddressAsync;
    private CodAsync mCodAsync;
    private ProductDetailsAdapter mAdapter;
    private GetSimilarProductsAsync mGetSimilarProductsAsync;
    private LinearLayout mNoInternetLL;
    private MaterialProgressBar mProgressWheel;
    private RelativeLayout mConnectionContainerRL;
    private LinearLayout mProgressWheelLL;
    private AnimationSet mAnimationSet;
    private SimilarProducts mSimilarProducts;
    private SharedPreferencesManager mAppSharedPrefs;
    private SetUserRecentProductsAsync mSetUserRecentProductsAsync;
    /**
     * Timestamps shared by every request. Each request start sets mStartTime and each handled
     * response sets mEndTime, so a duration always measures against the most recently started
     * request.
     */
    private long mStartTime, mEndTime;
    /**
     * Records which button began the current purchase flow. Every click handler sets one flag and
     * clears the other, and the flags are read again after customization and after the cart
     * response.
     */
    private boolean mPlaceOrderClicked = false;
    private boolean mQuickCodClicked = false;
    private AddToCartAsync mAddToCartAsync;
    /**
     * Rating passed in when the rating container was tapped. A value above 0 makes
     * onActivityResult also refresh the rating shown on the source listing.
     */
    private float mRatingValue;
    /**
     * Set by the adapter through setProductSizeSelected. For a product with variants, every
     * purchase button stops at a "Select your size" prompt until this is true.
     */
    private boolean isSelectSize = false;
    /**
     * Starts as the product's addon types and is replaced by the types the customization dialog
     * returns. startAddingToCart reads it in parallel with addOnOptionsIds, so index i of both
     * lists must describe the same addon.
     */
    private List<AddonType> mAddOnType;
    /**
     * Currency symbol worked out once per product load and prefixed to every price string in the
     * analytics maps.
     */
    private String strSymbol;
    private boolean isCodChecked = false, isCodAvailable = false;
    /**
     * Last pincode entered in the COD dialog. It goes into the COD request URL, is saved as the
     * confirmed pincode when COD is available, and is passed to QuickCodActivity.
     */
    private String strPinCode;
    private COD mCod;
    /**
     * Selected addon value id per addon type, filled by the customization dialog or, in dropdown
     * mode, by the adapter. startAddingToCart casts each element to int, so the list must hold
     * Integer values.
     */
    private ArrayList addOnOptionsIds;
    /**
     * Set by shareProduct to the local bitmap URI of the image being shared.
     */
    private Uri mImageUri;
    /**
     * Pager-derived image index used by shareProductWithoutImage.
     */
    private int mShareImagePosition;

    /**
     * Height of the size row as reported by the adapter. While it is 0, the scroll listener asks
     * the adapter to compute it from the first visible child.
     */
    private int mSizeLinearLayout_Y = 0;
    /**
     * Scratch buffer for the notes text of one addon type. startAddingToCart resets it to empty
     * for each addon type.
     */
    private String ids;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Boolean mValidReviewer = false;
    /**
     * Set only by shareProduct. shareProductWithoutImage and tagProductShareClick read it without
     * setting it, so they need shareProduct to have run first for the list to be non-null.
     */
    private ArrayList<Image> mImages;
    ValidateReviewerAsync mValidateReviewerAsync;
    /**
     * Listens for the local "login_success" broadcast so a Quick COD flow that stopped at the
     * login prompt can resume by itself. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    BroadcastReceiver mLoginLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three conditions are needed: the user is now logged in, a Quick COD flow is
            // pending, and the fragment is still attached. The flag is cleared before re-entry so
            // a second broadcast does not start the flow twice, and onQuickCodClicked sets it
            // again itself.
            if (mAppSharedPrefs.getLoggedIn() && mQuickCodClicked && isAdded()) {
                mQuickCodClicked = false;
                onQuickCodClicked();
            }
        }
    };

    /**
     * Kept so onDestroy can cancel a tab request that is still running.
     */
    private GetProductDetailTabAsync productDetailTabAsync;
    /**
     * Short share link with "?product_id=<id>" appended after it is generated.
     */
    private String shareUrl;
    /**
     * Parsed specification tab data. The raw JSON is also stored in preferences.
     */
    private TabDetails mTabDetail;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // BuyNowAddToCartDisplayListener, which makes this a hard requirement on the host.
        mBuyNowAddToCartDisplayListener = (BuyNowAddToCartDisplayListener) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing false means each added fade animation keeps its own interpolator. The same set
        // is reset and refilled by the preload, loaded and failed handlers.
        mAnimationSet = new AnimationSet(false);
        mAppSharedPrefs = new SharedPreferencesManager(getActivity());
        // Remote config flags read here decide the similar-products layout, dropdown customization
        // and the sticky-button analytics value.
        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getRemoteConfig();
        Synera application = (Synera) getActivity().getApplication();
        // Registering in onCreate and unregistering in onDestroy keeps the receiver alive across
        // view recreation, so a login that finishes while the view is rebuilt still reaches it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginLogoutReceiver,
                new IntentFilter("login_success"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_product_detail_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before any load starts, because the load callbacks use these fields
        // without null checks.
        initViews(view);
        // Arguments are read here and again in loadProduct, so both places see the same product id
        // and listing type.
        Bundle detailsBundle = getArguments();
        if (detailsBundle != null) {
            mProductId = detailsBundle.getString("productId");
            mListingType = detailsBundle.getString("listingType");
        }

        // Starts the load chain: tabs first, then the product from either tab callback, then
        // similar products from onProductLoaded.
        loadTabDetails();
    }

    private void initViews(View view) {
        // Each helper looks up its own views. All four must run before the first network callback,
        // which uses the fields they set.
        initRecyclerView(view);
        initConnectionContainer(view);
        initNoInternetViews(view);
        initProgressViews(view);
    }

    private void initNoInternetViews(View view) {
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        // Stays hidden until a product load fails with response code 0, which the code pairs with
        // the no-internet message.
        mNoInternetLL.setVisibility(View.GONE);
        RippleView rippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
        // A finished ripple on the retry button reaches onComplete, which restarts the whole load
        // chain through onProductPreLoad.
        rippleView.setOnRippleCompleteListener(this);
    }

    private void initProgressViews(View view) {
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }

    private void initConnectionContainer(View view) {
        mConnectionContainerRL = (RelativeLayout) view.findViewById(R.id.connectionContainer);
    }

    private void initRecyclerView(View view) {
        mRecyclerView = (CustomRecyclerView) view.findViewById(R.id.recyclerView);
        // Two columns with orientation 1, which is StaggeredGridLayoutManager.VERTICAL, so the
        // list scrolls vertically in two spans.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, 1);
        // Lets the layout manager move items between spans to close gaps that appear after
        // scrolling or changes.
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        mRecyclerView.setLayoutManager(manager);
        // On every scroll it rechecks whether the specification tabs are on screen and whether the
        // size row height is known yet.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkTabsOnScreen();
                // Scroll events only arrive once items exist, and items exist only after
                // onProductLoaded has set the adapter, so mAdapter is non-null here.
                mSizeLinearLayout_Y = mAdapter.getSizeLinearHeight();
                // While the adapter still reports 0, it measures the first visible child, and only
                // if that child is the product detail holder. It passes the child's height and top
                // offset so the adapter can compute the size row position.
                if (mSizeLinearLayout_Y == 0) {
                    View view = recyclerView.getChildAt(0);
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                    if (holder instanceof ProductDetailsAdapter.ProductDetailHolder) {
                        mAdapter.calculateSizeLLHeight(view.getHeight(), view.getTop());
                    }
                }
            }
        });
    }

    public void checkTabsOnScreen() {
        // getHitRect fills the list's bounds in its parent's coordinates. getLocalVisibleRect then
        // overwrites this rect with the visible part of the tabs view and returns whether any of
        // it is visible.
        Rect scrollBounds = new Rect();
        mRecyclerView.getHitRect(scrollBounds);
        View view = mAdapter.getTabsRL();
        // Logs the last visible position of each span for debugging. It has no effect on the
        // decision below.
        printStaggeredLayoutItemInfo();
        if (view.getLocalVisibleRect(scrollBounds)) {
            onTabsVisible();
        } else {
            onTabsInvisible();
        }
    }


    private void onTabsVisible() {
        // findLastVisibleItemPositions returns one entry per span, so info has two entries here
        // and info[1] is the second span. A 0 there means the second span ends at the first item,
        // which is treated as tabs at the bottom. Any larger value means tabs at the top. -1 (no
        // item) matches neither branch and does nothing.
        int[] info = getLastVisibleChild();
        if (info[1] == 0) {
            onTabsVisibleAtBottom();
        } else if (info[1] > 0) {
            onTabsVisibleAtTop();
        }
    }

    private void printStaggeredLayoutItemInfo() {
        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mRecyclerView.getLayoutManager();
        // Passing null lets the layout manager allocate an array sized to its span count, which is
        // 2 here.
        int[] into = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
        printIntoInfo(into);
    }

    private int[] getLastVisibleChild() {
        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mRecyclerView.getLayoutManager();
        int[] into = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
        return into;
    }

    private void printIntoInfo(int[] into) {
        // Logs each span's last visible position under the tag "info[i]".
        for (int i = 0; i < into.length; i++) {
            Log.d("info[" + i + "]", "" + into[i]);
        }
    }

    private void onTabsInvisible() {
        // Same span test as onTabsVisible. With the tabs off screen, 0 shows the option buttons
        // again, and a larger value needs no change.
        int[] info = getLastVisibleChild();
        if (info[1] == 0) {
            onTabsInvisibleAtBottom();
        } else if (info[1] > 0) {
            onTabsInvisibleAtTop();
        }
    }

    private void onTabsVisibleAtTop() {
        // Only logs. No button change is needed when the tabs are visible with later items in the
        // second span.
        Log.d("blackstrip", " visible at top");
    }

    private void onTabsVisibleAtBottom() {
        Log.d("blackstrip", " visible at bottom");
        // Hides the activity's option buttons while the tabs occupy the bottom of the list, which
        // is the state onTabsInvisibleAtBottom undoes.
        mBuyNowAddToCartDisplayListener.hideOptionButtonsRL();
    }

    private void onTabsInvisibleAtTop() {

    }

    private void onTabsInvisibleAtBottom() {
        // Brings the activity's option buttons back once the tabs have left the screen in the
        // bottom state.
        mBuyNowAddToCartDisplayListener.showOptionButtonsRL();
    }


    @Override
    public void onProductPreLoad() {
        // Called from the retry button. It resets the shared animation set, fades the no-internet
        // view out and the progress wheel in, then reloads from the tab step, so tabs are fetched
        // again too.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLL));
        loadTabDetails();
    }

    @Override
    public void loadTabDetails() {
        // A new task is made for each call, and the reference is kept so onDestroy can cancel it.
        productDetailTabAsync = new GetProductDetailTabAsync(this);
        String url = "https://api.storefront.example/api/v1/design_policies/";
        HashMap<String, String> requestHeaders = new HashMap<>();
        // Base headers sent with every request in this class: device id, app token, app source and
        // app version.
        requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        requestHeaders.put("Token", getActivity().getString(R.string.token));
        requestHeaders.put("app_source", NetworkUtil.getSource());
        requestHeaders.put("app_version",NetworkUtil.getAppVersion());
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(requestHeaders).build();
        // The result arrives in onTabDetailsLoaded or onTabDetailsLoadingFailed, and both continue
        // to loadProduct.
        productDetailTabAsync.executeTask(request);
    }

    @Override
    public void onTabDetailsLoaded(Response response) {
        // If the fragment is no longer attached, nothing runs and the product is never requested,
        // so the chain stops with the fragment.
        if (isAdded()) {
            try {
                Gson gson = new Gson();
                // The parsed object is kept in mTabDetail, and the raw body is stored in
                // preferences as well.
                mTabDetail = gson.fromJson(response.getBody(), TabDetails.class);
                Logger.d(TAG, "Added tab details to sharedprefs");
                mAppSharedPrefs.setTabDetails(response.getBody());
                tagEventTabsLoaded();
            } catch (Exception e) {
                // A body that does not parse is reported together with the body text. The finally
                // block below still loads the product, so tab data is optional for the page.
                Crashlytics.logException(new Throwable(TAG + " Parsing Tab Details issue\n" + response.getBody() + "\n"
                        + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Parsing Tab Details issue\n" + response.getBody() + "\n"
                        + e.toString()));
            } finally {
                // Runs after either success or a parse failure, so the product request always
                // follows the tab response.
                loadProduct();
            }

        }
    }

    private void tagEventTabsLoaded() {
        // Success event carrying the user's email key and value plus the product id from the
        // arguments.
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("productId", mProductId);
        EventManager.tagEvent("Product Detail Specifications Tabs Load Success", map);
    }

    @Override
    public void onTabDetailsLoadingFailed(Response response) {
        // A failed tab request is tagged and then treated like a success, so the product page
        // still loads without specification tabs.
        if (isAdded()) {
            tagEventTabsLoadFailed(response);
            loadProduct();
        }
    }

    private void tagEventTabsLoadFailed(Response response) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("productId", mProductId);
        // Records the body, status code and request URL, which assumes the response carries its
        // request.
        map.put("Response", response.getBody());
        map.put("Response Code", String.valueOf(response.getResponseCode()));
        map.put("Request URL", response.getRequest().getUrl());
        EventManager.tagEvent("Product Detail Specifications Tabs Load Failure", map);
    }

    /**
     * URL of the most recent product request, including any track_recent flag. Analytics events
     * report it.
     */
    private String mRequestUrl = "";

    @Override
    public void loadProduct() {
        // Re-reads the arguments because this is also reached from the tab callbacks after a
        // retry, not only after onViewCreated.
        Bundle detailsBundle = getArguments();
        if (detailsBundle != null) {
            mProductId = detailsBundle.getString("productId");
            mListingType = detailsBundle.getString("listingType");
        }
        // Start time for the product request. onProductLoaded sets the matching end time.
        mStartTime = System.currentTimeMillis();
        mAsync = new ProductDetailAsync(this);
        String url = "";
        // A product id from the arguments takes priority over any deep link.
        if (mProductId != null) {
            url = "https://api.storefront.example/api/v1/" + "/designs/" + mProductId;
        } else {
            // Deep-link branch. Any exception here, including a null bundle or a missing link, is
            // caught below and leaves url empty, which sends the request to the fallback product.
            try {
                Uri uri = Uri.parse(detailsBundle.getString("webDeepLink"));
                String webDeepLink = "";
                // Links on the mobile web host keep only their path, and links on other hosts keep
                // host plus path. Both get "?api=true". For example, path /a/b with query c=1 on
                // the mobile host becomes "/a/b?api=true&c=1".
                if (!uri.getHost().equalsIgnoreCase("m.storefront.example")) {
                    webDeepLink = uri.getHost() + uri.getPath() + "?api=true";
                } else {
                    webDeepLink = uri.getPath() + "?api=true";
                }
                // Copies each original query parameter through Uri.Builder, which encodes the
                // values as it appends them after api=true.
                if (uri.getQuery() != null) {
                    Uri uriWeb = Uri.parse(webDeepLink);
                    Uri.Builder webBuilder = uriWeb.buildUpon();
                    for (String s : uri.getQueryParameterNames()) {
                        webBuilder.appendQueryParameter(s, uri.getQueryParameter(s));
                    }
                    webDeepLink = webBuilder.build().toString();
                }
                // Any space still present, for example in the path, is turned into '+'.
                if (webDeepLink.contains(" ")) {
                    webDeepLink = webDeepLink.replaceAll(" ", "+");
                }
                // Three cases. With no redirect URL in the arguments or in preferences, the API
                // base is joined to the rebuilt link. With a stored redirect only, it is copied
                // into the arguments and used. With one in the arguments, that one is used as is.
                if (detailsBundle.getString("redirect_request_url") == null
                        && mAppSharedPrefs.getRedirectRequestUrl().equalsIgnoreCase("")) {
                    url = "https://api.storefront.example/" + webDeepLink;
                } else if (detailsBundle.getString("redirect_request_url") == null
                        && !mAppSharedPrefs.getRedirectRequestUrl().equalsIgnoreCase("")) {
                    // Copying the stored redirect into the arguments makes later loadProduct
                    // calls, such as retries, take the third branch.
                    detailsBundle.putString("redirect_request_url", mAppSharedPrefs.getRedirectRequestUrl());
                    url = detailsBundle.getString("redirect_request_url");
                } else {
                    url = detailsBundle.getString("redirect_request_url");
                }
            } catch (Exception e) {
                // The log includes the bundle contents when there is one, so a bad deep link can
                // be seen in the report.
                if (detailsBundle != null) {
                    CrashReportManager.logException(TAG + " loadProduct() \nIntent : " + detailsBundle.toString() +
                            " \nException : " + e.toString());
                } else {
                    CrashReportManager.logException(TAG + " loadProduct() \nIntent : null \nException : " + e.toString());
                }
            }
        }

        // Reached when there is no product id and the deep-link branch produced nothing. It falls
        // back to the most-likely-to-buy product, or else to the stored default id.
        if (url.equalsIgnoreCase("")) {
            JSONObject obj = EventManager.getMostLikelyToBuyProduct();
            if (obj != null && obj.length() > 0) {
                try {
                    // getString throws when the stored object has no "productId", and the catch
                    // then uses the default product id instead.
                    url = "https://api.storefront.example/api/v1/" + "/designs/" + obj.getString("productId");
                } catch (Exception e) {
                    url = "https://api.storefront.example/api/v1/" + "/designs/" + mAppSharedPrefs.getDefaultProductId();
                }
            } else {
                // The default id is refreshed on each successful load, so this normally shows the
                // last product that loaded.
                url = "https://api.storefront.example/api/v1/" + "/designs/" + mAppSharedPrefs.getDefaultProductId();
            }
        }

        // A second preferences manager reading the same store as mAppSharedPrefs. Only the login
        // response is read from it.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        requestHeaders.put("Token", getString(R.string.token));
        requestHeaders.put("app_source", NetworkUtil.getSource());
        requestHeaders.put("app_version",NetworkUtil.getAppVersion());
        // Login headers are added only when the user is logged in and the URL is https on the API
        // host. A redirect URL on another host gets just the base headers.
        if (mAppSharedPrefs.getLoggedIn() && isApiHostUrl(url)) {
            try {
                // The stored login response keeps each auth header under "mHeaders" as an array,
                // and the first element is used. A missing key throws, is reported, and the
                // request goes out without auth headers.
                JSONObject mlogin = new JSONObject(sharedPreferencesManager.getLoginResponse());
                JSONObject head = mlogin.getJSONObject("mHeaders");
                requestHeaders.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                requestHeaders.put("Client", head.getJSONArray("Client").get(0).toString());
                requestHeaders.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                requestHeaders.put("Uid", head.getJSONArray("Uid").get(0).toString());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            }
        }
        // A null listing type adds no track_recent flag at all.
        if (mListingType != null) {
            try {
                // Recents Listing asks the server not to record the view again, and every other
                // listing asks it to.
                if (mListingType.equalsIgnoreCase("Recents Listing")) {
                    if (mProductId != null) {
                        // An id-based URL has no query yet, so the flag starts one with '?'.
                        url += "?track_recent=false";
                    } else {
                        // A deep-link URL already has a query (api=true or a redirect's own), so
                        // the flag is appended with '&'. This assumes a redirect URL also carries
                        // a query.
                        url += "&track_recent=false";
                    }

                } else {
                    if (mProductId != null) {
                        url += "?track_recent=true";
                    } else {
                        url += "&track_recent=true";
                    }
                }
            } catch (Exception e) {
                // Reported to three crash services with the same message, and the request still
                // goes ahead.
                CrashReportManager.logException(0, TAG, "Recents Update URL issue", e);
                Crashlytics.logException(new Throwable(TAG + " Recents Update URL issue\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Recents Update URL issue\n" + e.toString()));
            }

        }
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(requestHeaders).build();
        // Saved just before sending so both success and failure analytics report the exact URL
        // used.
        mRequestUrl = url;
        mAsync.executeTask(request);
    }

    private boolean isApiHostUrl(String url) {
        // A null URL never counts as the API host, so no login headers are attached to it.
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Both scheme and host are compared ignoring case. An http URL to the same host, or an
        // https URL to any other host, returns false.
        return "https".equalsIgnoreCase(uri.getScheme())
                && "api.storefront.example".equalsIgnoreCase(uri.getHost());
    }

    @Override
    public void onProductLoaded(Response response) {
        // The attached state is read once. A detached fragment skips all work, including building
        // the adapter.
        boolean added = isAdded();
        // Any exception in this block, such as a body that does not parse or a null product, goes
        // to onProductLoadFailed with the same response. For a 200 response that path only tags a
        // failure, because the UI branches there are for codes 0 and 204.
        try {
            if (added) {
                // Hides the progress wheel and connection container and fades the list in.
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mConnectionContainerRL.setVisibility(View.GONE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
                mConnectionContainerRL.setVisibility(View.GONE);
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mRecyclerView));
                // End time for the product request started in loadProduct.
                mEndTime = System.currentTimeMillis();
                Gson gson = new Gson();
                mProductDetail = gson.fromJson(response.getBody(), ProductDetail.class);
                if (mProductDetail != null && mProductDetail.getId() != null) {
                    // Stored as the fallback product id used by loadProduct when no id or deep
                    // link is available.
                    mAppSharedPrefs.setDefaultProductId(String.valueOf(mProductDetail.getId()));
                }
                // A null mProductDetail throws here and is sent to the failure handler by the
                // catch below.
                mAddOnType = mProductDetail.getAddonTypes();

                // The symbol is derived from the product's hex, string and plain symbol fields and
                // reused by every price field in the analytics maps.
                strSymbol = Utils.getCurrencySymbol(mProductDetail.getHexSymbol(), mProductDetail.getStrCurrencySymbol(),  mProductDetail.getSymbol());

                // Tells other screens a new recent item exists, except for views opened from the
                // recents list, which were sent with track_recent=false.
                if (mListingType != null && (!mListingType.equalsIgnoreCase("Recents Listing"))) {
                    Intent broadcastIntent = new Intent("new_recent");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
                }
                // Tagging runs before the background save of the raw body to the user's recent
                // products.
                tagProductDetailLoadSuccess(mProductDetail, response);
                saveUserRecentProduct(response.getBody());
                // Similar-products mode is on only outside the designer app and when the remote
                // flag is set. Only then does the adapter get true and loadSimilarProducts run.
                if (!Utils.isDesignerApp(getActivity()) && mFirebaseRemoteConfig.getBoolean(EventManager.VERTICAL_SIMILAR_PRODUCTS)) {
                    // The adapter is built before the similar-products request starts, because
                    // onSimilarProductsLoaded passes its result to mAdapter.
                    mAdapter = new ProductDetailsAdapter(this, mProductDetail,
                            getChildFragmentManager(), mBuyNowAddToCartDisplayListener, this, getContext(),
                            true, mFirebaseRemoteConfig);
                    loadSimilarProducts();
                } else {
                    mAdapter = new ProductDetailsAdapter(this, mProductDetail,
                            getChildFragmentManager(), mBuyNowAddToCartDisplayListener, this, getContext(),
                            false, mFirebaseRemoteConfig);
                }

                // Setting the adapter fills the list, which also enables the scroll listener logic
                // that reads mAdapter.
                mRecyclerView.setAdapter(mAdapter);
            }

        } catch (Exception e) {
            onProductLoadFailed(response);
        }
    }

    /**
     * URL of the last similar-products request, reported in the listing analytics events.
     */
    private String mSimilarProductsUrl = "";
    /**
     * Page number reported in the listing events. It stays 1 because only one page is requested.
     */
    private int mSimilarProductsPage = 1;
    /**
     * Status code of the last onSimilarProductsLoaded response, used by both similar-products tag
     * methods.
     */
    private int mResponseCode = 0;

    @Override
    public void loadSimilarProducts() {
        // Skipped when detached, so no request is made for a fragment that is going away.
        if (isAdded()) {
            // Overwrites the product request's start time, and the similar-products events measure
            // from here.
            mStartTime = System.currentTimeMillis();
            // Requires mProductDetail to be parsed, which holds because only onProductLoaded calls
            // this method.
            String url = "https://api.storefront.example/api/v1/designs/" + mProductDetail.getId() + "/similar_designs_unbxd";
            HashMap<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
            requestHeaders.put("Token", getString(R.string.token));
            requestHeaders.put("app_source", NetworkUtil.getSource());
            requestHeaders.put("app_version",NetworkUtil.getAppVersion());
            mSimilarProductsUrl = url;
            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(requestHeaders).build();
            // The reference is kept so onDestroy can cancel the request. The result arrives in
            // onSimilarProductsLoaded or onSimilarProductsLoadFailed.
            mGetSimilarProductsAsync = new GetSimilarProductsAsync(getActivity(), this);
            mGetSimilarProductsAsync.executeTask(request);
        }
    }

    private void saveUserRecentProduct(String productDetail) {
        // Hands the raw product JSON to a background task that records it as a recent product.
        mSetUserRecentProductsAsync = new SetUserRecentProductsAsync();
        mSetUserRecentProductsAsync.executeTask(productDetail);
    }

    private void tagProductDetailLoadSuccess(ProductDetail productDetail, Response response) {
        // A null product sends no event. Any null field inside a non-null product throws and is
        // reported by the catch at the end.
        if (productDetail != null) {
            try {
                EventManager.log("Product detail load success. " + mProductDetail.getId().toString());
                HashMap<String, String> map = new HashMap<>();
                // Duration in milliseconds as a double. For example, start 1000 and end 1350 are
                // written as "350.0".
                double timeRequire = mEndTime - mStartTime;
                map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
                map.put("Product Id", productDetail.getId().toString());
                map.put("Product Title", productDetail.getTitle().toString());
                map.put("Product Type", productDetail.getType().toString());
                map.put("Product Quantity", productDetail.getQuantity().toString());
                // A missing price is recorded as "Error", but the discount price has no such guard
                // and a null one ends in the catch.
                if (productDetail.getPrice() != null) {
                    map.put("Product Price", strSymbol.concat(productDetail.getPrice().toString()));
                } else {
                    map.put("Product Price", "Error");
                }
                map.put("Product Discount Price", strSymbol.concat(productDetail.getDiscountPrice().toString()));
                map.put("Product State", productDetail.getState().toString());
                map.put("Product Designer", productDetail.getDesigner().getName().toString());
                map.put("Product Category", productDetail.getCategoryName());
                // Assumes the fragment has arguments, which holds because loadProduct already read
                // them.
                map.put("Source", getArguments().getString("Source"));
                map.put("Number Of milliseconds Taken", String.valueOf(timeRequire));

                Bundle bundle = getArguments();
                // Copies each query pair containing "utm_" from the deep link into the event. For
                // example, "utm_source=mail&ref=x&utm_medium=" adds utm_source=mail and an empty
                // utm_medium, because split with -1 keeps the trailing empty part.
                if (bundle.containsKey("webDeepLink") && bundle.getString("webDeepLink") != null) {
                    Uri uri = Uri.parse(bundle.getString("webDeepLink"));
                    String query = uri.getQuery();
                    if (query != null && query.contains("utm_")) {
                        String[] queryParams = query.split("&");
                        for (String queryParam : queryParams) {
                            if (queryParam.contains("utm_")) {
                                String[] params = queryParam.split("=", -1);
                                // A pair with no '=' gives a one-element array, so params[1]
                                // throws. The catch below reports it, and neither event map is
                                // sent.
                                map.put(params[0], params[1]);
                            }
                        }
                    }
                }
                EventManager.tagEvent("Product Details Load Success", map);

                // Second event for the other analytics system. It adds the response body, status
                // code and request URL to the product fields.
                HashMap<String, String> newMap = new HashMap<>();
                newMap.put("Email Id", NewEventManager.getEmailId());
                newMap.put("Source", getArguments().getString("Source"));
                newMap.put("Event State", "Success");
                newMap.put("productId", productDetail.getId().toString());
                newMap.put("productTitle", productDetail.getTitle().toString());
                newMap.put("Product Type", productDetail.getType().toString());
                if (productDetail.getPrice() != null) {
                    newMap.put("Product Price", strSymbol.concat(productDetail.getPrice().toString()));
                } else {
                    newMap.put("Product Price", "Error");
                }
                newMap.put("Product Discount Price", strSymbol.concat(productDetail.getDiscountPrice().toString()));
                newMap.put("Product Designer", productDetail.getDesigner().getName().toString());
                newMap.put("Product State", productDetail.getState().toString());
                newMap.put("Product Category", productDetail.getCategoryName());
                newMap.put("Product Quantity", productDetail.getQuantity().toString());
                newMap.put("Response", response.getBody());
                newMap.put("Response Code", String.valueOf(response.getResponseCode()));
                newMap.put("Request URL", mRequestUrl);
                newMap.put("Number of milliseconds Taken", String.valueOf(timeRequire));
                NewEventManager.tagNewEvent("Product Detail Load", newMap);
                HashMap<String, String> designerMap = new HashMap<>();
                // Saves the product's designer, with name, id and image, as the most likely
                // designer for later use by EventManager.
                designerMap.put("Designer Id", String.valueOf(productDetail.getDesigner().getId()));
                designerMap.put("Designer Name", productDetail.getDesigner().getName());
                EventManager.setMostLikelyDesigner(designerMap, productDetail.getDesigner().getImage());
                Logger.d(TAG, "source : " + getArguments().getString("Source"));
            } catch (Exception e) {
                e.printStackTrace();
                // The report uses getProductDetailId so it names the requested id even when the
                // parsed product is incomplete.
                Crashlytics.logException(new Throwable(TAG + " tagProductDetailLoadSuccess Exception for Product ID: " +
                        getProductDetailId() + "\n" + response.toString() + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " tagProductDetailLoadSuccess Exception for Product ID: " +
                        getProductDetailId() + "\n" + response.toString() + "\n" + e.toString()));
            }
        }
    }

    @Override
    public void onProductPostLoad() {

    }

    @Override
    public void onRatingContainerClicked(ProductDetail detail, float rating) {
        // Stock state is tested as "in_stock" after trimming and ignoring case. The reviews list
        // receives it.
        boolean mIsInStock = false;
        mRatingValue = rating;
        if (detail.getState().trim().equalsIgnoreCase("in_stock")) {
            mIsInStock = true;
        }

        EventManager.log("Reviews clicked " + mProductDetail.getId().toString());
        // A product with no reviews (null or 0) goes to writing one: a logged-in user is first
        // validated as a reviewer, and others get the login prompt. A product with reviews opens
        // the reviews list.
        if (detail.getTotalReview() == null || (detail.getTotalReview() != null && detail.getTotalReview() == 0)) {
            if (mAppSharedPrefs.getLoggedIn()) {
                validateReview(detail.getId());
            } else {
                if (!mAppSharedPrefs.getLoggedIn()) {
                    // Clears the marker of the login fragment already shown so the prompt can
                    // appear again.
                    mAppSharedPrefs.clearLoginFragmentShown();
                    String dialogTitle = "You need to Log in to rate this product\n\nConnect using";
                    Bundle bundle = new Bundle();
                    bundle.putString("title", dialogTitle);
                    ((BaseMenuActivity) getActivity()).showLoginFragment(bundle);
                } else {
                    Intent i = new Intent(getActivity(), ReviewsListActivity.class);
                    i.putExtra("design_id", detail.getId());
                    i.putExtra("in_stock", mIsInStock);
                    // Started for a result so onActivityResult can refresh ratings or run add to
                    // cart when the reviews screen returns.
                    startActivityForResult(i, ReviewsListActivity.REQUEST_CODE);
            }
        }}else {
            Intent i = new Intent(getActivity(), ReviewsListActivity.class);
            i.putExtra("design_id", detail.getId());
            i.putExtra("in_stock", mIsInStock);
            startActivityForResult(i, ReviewsListActivity.REQUEST_CODE);
        }


    }

    @Override
    public void onVariantSizeChartClicked(VariantSizeChart variantSizeChart) {
        // Shown on the activity's fragment manager with an empty tag and no bundle, passing only
        // the chart object.
        VariantSizeChartDialogFragment variantSizeChartDialogFragment = VariantSizeChartDialogFragment.newInstance(null, variantSizeChart);
        variantSizeChartDialogFragment.show(getActivity().getSupportFragmentManager(), "");

    }


    @Override
    public void onProductLoadFailed(Response response) {
        // Code 0 swaps the progress wheel for the no-internet view with its retry button. Code 204
        // hides the similar-products section if the adapter exists. Every code is tagged.
        if (response.getResponseCode() == 0) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLL));
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLL));
        } else if (response.getResponseCode() == 204) {
            if (mAdapter != null) {
                mAdapter.hideSimilarProductsView();
            }
        }
        tagProductDetailLoadFailed(response);
    }

    private void tagProductDetailLoadFailed(Response response) {
        // Reads the product id and title from the arguments, because the parsed product may not
        // exist on this path. Both can be null for deep links.
        EventManager.log("Product detail load failed. " + response.getResponseCode() + " " + getArguments().getString("productId"));
        HashMap<String, String> map = new HashMap<>();
        double timeRequired = mEndTime - mStartTime;
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id", getArguments().getString("productId"));
        map.put("Product Title", getArguments().getString("productTitle"));
        map.put("Response", response.getBody());
        map.put("Response Code", "" + response.getResponseCode());
        map.put("Source", getArguments().getString("Source"));
        map.put("Number Of milliseconds Taken", String.valueOf(timeRequired));
        Bundle bundle = getArguments();
        // Same utm extraction as the success event, copying each "utm_" pair from the deep link's
        // query.
        if (bundle.containsKey("webDeepLink") && bundle.getString("webDeepLink") != null) {
            Uri uri = Uri.parse(bundle.getString("webDeepLink"));
            String query = uri.getQuery();
            if (query != null && query.contains("utm_")) {
                String[] queryParams = query.split("&");
                for (String queryParam : queryParams) {
                    if (queryParam.contains("utm_")) {
                        String[] params = queryParam.split("=", -1);
                        map.put(params[0], params[1]);
                    }
                }
            }
        }
        EventManager.tagEvent("Product Details Load Failed", map);

        // Failure event for the other analytics system with the body, code and the URL recorded in
        // mRequestUrl.
        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("Source", getArguments().getString("Source"));
        newMap.put("Event State", "Failure");
        newMap.put("productId", getArguments().getString("productId"));
        newMap.put("productTitle", getArguments().getString("productTitle"));
        newMap.put("Response", response.getBody());
        newMap.put("Response Code", String.valueOf(response.getResponseCode()));
        newMap.put("Request URL", mRequestUrl);
        newMap.put("Number of milliseconds Taken", String.valueOf(timeRequired));
        NewEventManager.tagNewEvent("Product Detail Load", newMap);
    }

    @Override
    public void couldNotLoadProduct() {
    }

    @Override
    public void showLoginDialog() {
        // Prompt shown when a logged-out user taps the wishlist. It goes through the host's login
        // fragment.
        String dialogTitle = "Log in to add to Wishlist\n\nConnect using";
        Bundle bundle = new Bundle();
        bundle.putString("title", dialogTitle);
        ((BaseMenuActivity) getActivity()).showLoginFragment(bundle);
    }

    @Override
    public void showSnackbar(String message) {
        // Guarded because the adapter may call this after the fragment has detached.
        if (isAdded()) {
            Utils.showSnackBar(message, getActivity(), 0);
        }
    }

    @Override
    public void setProductSizeSelected(boolean b) {
        // The adapter calls this when a size is chosen or cleared, and every purchase button
        // checks the result.
        isSelectSize = b;
    }

    @Override
    public void onSimilarProductClicked(Design designs) {
        // Opens a new product page rather than reusing this one. The "Feed Products List" listing
        // type makes that page send track_recent=true.
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("productId", String.valueOf(designs.getId()));
        bundle.putString("listingType", "Feed Products List");
        intent.putExtras(bundle);
        startActivity(intent);
        // Tagged after the activity starts, with prices using the similar design's own currency
        // symbol.
        tagOnProductClicked(designs);
    }

    @Override
    public void onDesignerNameClicked(String imageUrl) {
        if (isAdded()) {
            // Guarded because getActivity is needed for the intent. The designer id is passed as a
            // long.
            Intent designerActivityIntent = new Intent(getActivity(), DesignerActivity.class);
            designerActivityIntent.putExtra("Source", "ProductDetail");
            designerActivityIntent.putExtra("designer_id", mProductDetail.getDesigner().getId().longValue());
            designerActivityIntent.putExtra("designer_name", mProductDetail.getDesigner().getName());
            tagProductDesignerClick(imageUrl);
            startActivity(designerActivityIntent);
        }
    }

    public void tagProductDesignerClick(String imageUrl) {
        // Assumes a loaded product with a designer, title, type, discount price and discount
        // percent. Only the price has a null guard.
        EventManager.log("Product Designer Clicked. " + mProductDetail.getId().toString() + " " +
                mProductDetail.getDesigner().getName().toString());
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id", mProductDetail.getId().toString());
        map.put("Product Title", mProductDetail.getTitle().toString());
        map.put("Product Type", mProductDetail.getType().toString());
        map.put("Product Image Url", imageUrl);
        if (mProductDetail.getPrice() != null) {
            map.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            map.put("Product Price", "Error");
        }
        map.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        map.put("Product Discount Percent", mProductDetail.getDiscountPercent().toString());
        map.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        map.put("Product Category", mProductDetail.getCategoryName());
        map.put("Designer Id", String.valueOf(mProductDetail.getDesigner().getId()));
        EventManager.tagEvent("Product Designer Click", map);
    }

    private void tagOnProductClicked(Design similarDesign) {
        EventManager.log("Similar Product Clicked. " + similarDesign.getId().toString());
        // Uses the clicked design's own currency fields, which can differ from the current
        // product's strSymbol.
        String mCurrencySymbol = Utils.getCurrencySymbol(similarDesign.getHexSymbol(),  similarDesign.getStrCurrencySymbol(), similarDesign.getSymbol());
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id", similarDesign.getId().toString());
        map.put("Product Title", similarDesign.getTitle().toString());
        map.put("Product Price", mCurrencySymbol.concat(similarDesign.getPrice().toString()));
        map.put("Product Discount Price", mCurrencySymbol.concat(similarDesign.getDiscountPrice().toString()));
        map.put("Product Designer", similarDesign.getDesigner().toString());
        map.put("Product Category", similarDesign.getCategoryName());
        // The first map goes to the similar-product event. A second map with a "Source" field
        // feeds the all-products event.
        EventManager.tagEvent("Similar Product Clicked", map);
        HashMap<String, String> mapAll = new HashMap<>();
        mapAll.put("Product Id", similarDesign.getId().toString());
        mapAll.put("Product Title", similarDesign.getTitle().toString());
        mapAll.put("Product Price", mCurrencySymbol.concat(similarDesign.getPrice().toString()));
        mapAll.put("Product Discount Price", mCurrencySymbol.concat(similarDesign.getDiscountPrice().toString()));
        mapAll.put("Product Designer", similarDesign.getDesigner().toString());
        mapAll.put("Source", "Similar Products");
        mapAll.put("Product Category", similarDesign.getCategoryName());
        EventManager.tagEvent("All Product Clicked", mapAll);
        try {
            // Records the clicked design as the most likely product, with its large image. A
            // failure is only reported and does not block the navigation that already started.
            EventManager.setMostLikelyProduct(map, similarDesign.getSizes().getLarge());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Setting most likely product issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Setting most likely product issue\n" + e.toString()));
        }
    }

    //This is the Buy Now Button
    @Override
    public void onBuyNowClicked() {
        // The whole flow is wrapped so any exception reports the product as JSON and shows a
        // generic error instead of crashing.
        try {
            // Marks Buy now so that customization calls placeOrder and a successful cart response
            // opens the cart screen.
            mPlaceOrderClicked = true;
            mQuickCodClicked = false;
            // A product with variants must have a size chosen first. Without one, the user is
            // prompted and the adapter animates the size strip into view.
            if (mProductDetail != null && mProductDetail.getVariants() != null && mProductDetail.getVariants().size() != 0) {
                if (!isSelectSize) {
                    Utils.showSnackbar("Select your size", getActivity());
                    mAdapter.animateHorizontalScrollView(mRecyclerView);
                } else {
                    // Addons open customization, whose result continues the flow. Without addons,
                    // the item goes straight to the cart.
                    if (mProductDetail.getAddonTypes() != null && mProductDetail.getAddonTypes().size() > 0) {
                        showCustomizationDialog();
                    } else {
                        addToCart();
                    }

                }
            } else {
                // Products without variants skip the size check but still go through customization
                // when they have addons.
                if (mProductDetail != null && mProductDetail.getAddonTypes() != null && mProductDetail.getAddonTypes().size() > 0) {
                    showCustomizationDialog();
                } else {
                    addToCart();
                }

            }
        } catch (Exception e) {
            Gson gson = new Gson();
            String message = gson.toJson(mProductDetail);
            CrashReportManager.logException(1, TAG, message, e);
            Crashlytics.logException(new Throwable(TAG + " " + message + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " " + message + "\n" + e.toString()));
            Utils.showSnackBar(getString(R.string.some_error_occured), getActivity(), -1);
        }

    }

    private void getPincodeFromUser() {
        // Builds the pincode dialog. Its Check button is wired in onShow so a bad pincode keeps
        // the dialog open.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setTitle("Check Cod Availability");

        final EditText input = new EditText(getActivity());
        input.setHint(getResources().getString(R.string.enter_pin_code));
        // Numeric input only, which matches the length-6 check done on submit.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The EditText is wrapped in a FrameLayout so the side margins below apply inside the
        // dialog.
        FrameLayout container = new FrameLayout(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_normal);
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_normal);

        input.setLayoutParams(lp);
        container.addView(input);
        alertDialog.setView(container);

        // The positive button's listener is set in onShow so the dialog stays open on invalid input
        alertDialog.setPositiveButton("Check",
                null);

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag on cancel stops a later login broadcast from
                        // restarting the Quick COD flow.
                        mQuickCodClicked = false;
                        dialog.cancel();
                    }
                });

        final AlertDialog malertDialog = alertDialog.create();

        // Pre-fills the pincode saved from the last confirmed COD check.
        String pincode = mAppSharedPrefs.getPincode();
        if (pincode != null && !pincode.equalsIgnoreCase("")) {
            input.setText(mAppSharedPrefs.getPincode());
        }

        malertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                // The positive button only exists once the dialog is shown, which is why it is
                // fetched in onShow.
                Button b = malertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Offline taps show a snackbar and leave the dialog open.
                        if (Utils.isNetworkAvailable(getActivity())) {
                            strPinCode = input.getText().toString();
                            // Accepts exactly 6 characters after trimming. For example, "12345"
                            // shows the invalid-pincode toast and keeps the dialog open.
                            if (!strPinCode.trim().equalsIgnoreCase("") && strPinCode.trim().length() == 6) {
                                // Cancelable progress, and dismissing it in any way cancels the
                                // COD task through the listener below.
                                mProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Checking COD Availability ...", true);
                                mProgressDialog.setCancelable(true);
                                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        if (mCodAsync != null) {
                                            mCodAsync.cancel(true);
                                        }
                                    }
                                });
                                // Cancels any earlier COD check so only the newest pincode's
                                // result is handled.
                                if (mCodAsync != null) {
                                    mCodAsync.cancel(true);
                                }


                                Utils.hideSoftKeyboard(getActivity(), input);

                                mCodAsync = new CodAsync(ProductDetailWithSimilarProductsFragment.this);
                                // The pincode goes in as a query parameter on the product's COD
                                // endpoint.
                                String url = "https://api.storefront.example/api/v1/" + "/designs/" + mProductDetail.getId() + "/cod?pincode=" + strPinCode;
                                HashMap<String, String> requestHeaders = new HashMap<>();
                                requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity().getApplicationContext()));
                                requestHeaders.put("Token", getActivity().getString(R.string.token));
                                requestHeaders.put("app_source", NetworkUtil.getSource());
                                requestHeaders.put("app_version",NetworkUtil.getAppVersion());
                                Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(requestHeaders).build();
                                mCodAsync.executeTask(request);
                                // Saves the entered pincode right away. The confirmed one is saved
                                // with setPincode only when COD is available.
                                mAppSharedPrefs.setUserPincode(strPinCode);
                                // Start time for the COD check, read by the COD tag methods.
                                mStartTime = System.currentTimeMillis();

                                // Only a valid submission closes the input dialog.
                                dialog.dismiss();
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.invalid_pincode), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Utils.showSnackbar(getResources().getString(R.string.no_internet), getActivity());
                        }
                    }
                });
            }
        });
        malertDialog.show();
    }

    @Override
    public void onCodLoaded(Response response) {
        // Closes the COD progress dialog before handling the result, whatever its code.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        String strResponse = response.getBody();
        Gson gson = new Gson();

        // Only 200 is parsed. Every other code goes to onCodLoadingFailed.
        if (response.getResponseCode() == 200) {

            mCod = gson.fromJson(strResponse, COD.class);

            // When COD is available, the pincode is saved and the item is added to the cart.
            // mQuickCodClicked is still true, so the cart success opens QuickCodActivity with
            // strPinCode.
            if (mCod.getCod()) {
                mAppSharedPrefs.setPincode(strPinCode);
                Toast.makeText(getActivity(), getResources().getString(R.string.cod_available), Toast.LENGTH_SHORT).show();
                addToCart();

            } else {
                // When COD is unavailable, the user is only told. The flag stays set, so a later
                // pincode check can continue the flow.
                Toast.makeText(getActivity(), getResources().getString(R.string.cod_unavailable), Toast.LENGTH_LONG).show();
            }
            mEndTime = System.currentTimeMillis();
            // Tagged for both answers, since the request itself succeeded.
            tagCodLoadSuccess(response);
        } else {
            onCodLoadingFailed(response);
        }
    }

    private void tagCodLoadSuccess(Response response) {
        EventManager.log("Cod load success. " + mProductDetail.getId().toString());
        // Measured from the mStartTime set when the pincode was submitted.
        double timeRequired = mEndTime - mStartTime;
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Number Of milliseconds Taken", String.valueOf(timeRequired));
        map.put("COD Pincode", strPinCode);
        EventManager.tagEvent("Check COD Load Success", map);

    }

    @Override
    public void onCodLoadingFailed(final Response response) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Messages appear 900 ms after the progress dialog is dismissed, if the fragment is still
        // added. Only 0 (no connection) and 500 show one; other codes are only tagged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                final int responseCode = response.getResponseCode();

                if (responseCode == 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else if (responseCode == 500) {
                    Utils.showSnackbar("Server error", getActivity());
                }
            }
        }, 900);

        // End time for the failed COD request. It is recorded even when the delayed message is
        // skipped.
        mEndTime = System.currentTimeMillis();
        tagCodLoadFailed(response);
    }

    private void tagCodLoadFailed(Response response) {
        // Failure event with timing, body, code and request URL, which assumes the response
        // carries its request.
        EventManager.log("Cod load failed . " + mProductDetail.getId().toString());
        double timeRequired = mEndTime - mStartTime;
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Number Of milliseconds Taken", String.valueOf(timeRequired));
        map.put("Response", response.getBody());
        map.put("Response Code", String.valueOf(response.getResponseCode()));
        map.put("Request URL", response.getRequest().getUrl());
        EventManager.tagEvent("Check COD Load Failure", map);

    }

    //This is the Quick COD Button
    @Override
    public void onQuickCodClicked() {
        try {
            // Marks Quick COD so customization leads to the pincode dialog and a cart success
            // opens QuickCodActivity.
            mQuickCodClicked = true;
            mPlaceOrderClicked = false;
            // A logged-out user sees the login prompt, and the flag stays true so the
            // login_success receiver calls this method again after login.
            if (!mAppSharedPrefs.getLoggedIn()) {
                mAppSharedPrefs.clearLoginFragmentShown();
                String dialogTitle = "You need to Log in for Quick COD\n\nConnect using";
                Bundle bundle = new Bundle();
                bundle.putString("title", dialogTitle);
                // Uses the cart screen's tag as the login source.
                bundle.putString("Source", CartFragment.TAG);
                ((BaseMenuActivity) getActivity()).showLoginFragment(bundle);
            } else {
                // Refreshes the stored address list in the background while the flow continues.
                // Its result only updates preferences.
                loadAddressList();
                // Same size and addon checks as Buy now, but the last step is the pincode dialog
                // instead of adding to the cart.
                if (mProductDetail != null && mProductDetail.getVariants() != null && mProductDetail.getVariants().size() != 0) {
                    if (!isSelectSize) {
                        Utils.showSnackbar("Select your size", getActivity());
                        mAdapter.animateHorizontalScrollView(mRecyclerView);
                    } else {
                        if (mProductDetail.getAddonTypes() != null && mProductDetail.getAddonTypes().size() > 0) {
                            showCustomizationDialog();
                        } else {
                            getPincodeFromUser();
                        }
                    }
                } else {
                    if (mProductDetail != null && mProductDetail.getAddonTypes() != null && mProductDetail.getAddonTypes().size() > 0) {
                        showCustomizationDialog();
                    } else {
                        getPincodeFromUser();
                    }

                }
            }
        } catch (Exception e) {
            // Any exception reports the product as JSON, logs it and shows a generic error.
            Gson gson = new Gson();
            String message = gson.toJson(mProductDetail);
            Logger.v(TAG,e.toString());
            CrashReportManager.logException(1, TAG, message, e);
            Crashlytics.logException(new Throwable(TAG + " " + message + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " " + message + "\n" + e.toString()));
            Utils.showSnackBar(getString(R.string.some_error_occured), getActivity(), -1);
        }

    }


    private void placeOrder() {
        // Buy now only differs from add to cart after the response, where mPlaceOrderClicked opens
        // the cart screen.
        addToCart();
    }


    public void scrollToReviews() {
        // Delegates to the adapter, which needs the list to scroll to its reviews item.
        mAdapter.scrollToReviews(mRecyclerView);
    }

    //This is the Add to Cart button
    @Override
    public void onAddToCartClicked() {
        try {
            // Clearing both flags makes a successful cart response show only the "Added to cart"
            // snackbar.
            mPlaceOrderClicked = false;
            mQuickCodClicked = false;
            // Same size and addon checks as Buy now.
            if (mProductDetail != null && mProductDetail.getVariants() != null && mProductDetail.getVariants().size() != 0) {
                if (!isSelectSize) {
                    Utils.showSnackbar("Select your size", getActivity());
                    mAdapter.animateHorizontalScrollView(mRecyclerView);
                } else {
                    if (mProductDetail.getAddonTypes() != null && mProductDetail.getAddonTypes().size() > 0) {
                        showCustomizationDialog();
                    } else {
                        addToCart();
                    }

                }
            } else {
                if (mProductDetail != null && mProductDetail.getAddonTypes() != null && mProductDetail.getAddonTypes().size() > 0) {
                    showCustomizationDialog();
                } else {
                    addToCart();
                }

            }
        } catch (Exception e) {
            Gson gson = new Gson();
            String message = gson.toJson(mProductDetail);
            CrashReportManager.logException(1, TAG, message, e);
            Crashlytics.logException(new Throwable(TAG + " " + message + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " " + message + "\n" + e.toString()));
            Utils.showSnackBar(getString(R.string.some_error_occured), getActivity(), -1);
        }


    }

    private void addToCart() {
        // Does nothing before the product has loaded. Offline users get a snackbar and no request
        // is sent.
        if (mProductDetail != null) {
            if (Utils.isNetworkAvailable(getActivity())) {
                startAddingToCart();
            } else {
                Utils.showSnackbar(getString(R.string.no_internet), getActivity());
            }
        }
    }

    @Override
    public void startAddingToCart() {
        // Cancelable progress. Dismissing it by any means cancels the cart task through the
        // listener.
        mProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Adding Product to Cart ...", true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mAddToCartAsync != null) {
                    mAddToCartAsync.cancel(true);
                }
            }
        });
        String url = "https://api.storefront.example/api/v1/user/cart/line_item";
        // The body has the form {"line_item": {...}}, with every value sent as a string.
        JSONObject lineItemObject = new JSONObject();
        try {
            JSONObject lineItemJson = new JSONObject();
            lineItemJson.put("design_id", mProductDetail.getId().toString());
            // Assumes the variant list is non-null. The variant id comes from the adapter's
            // current size selection.
            if (mProductDetail.getVariants().size() > 0) {
                lineItemJson.put("variant_id", String.valueOf(mAdapter.getVarientId()));
            }
            // Each add sends a quantity of 1.
            lineItemJson.put("quantity", String.valueOf(1));
            // The selected size name is sent only when the adapter has one.
            if (mAdapter.getProductSize() != null) {
                lineItemJson.put("name", mAdapter.getProductSize());
            }

            if (mProductDetail.getAddonTypes().size() != 0) {
                JSONObject lineItemAddonsAttribute = new JSONObject();
                // In dropdown mode the selections live in the adapter, so they replace any list
                // set by the customization dialog.
                if (mFirebaseRemoteConfig.getBoolean(EventManager.CUSTOMIZATION_DROPDOWN)) {
                    addOnOptionsIds = mAdapter.getAddOnOptionIds();
                }
                // Walks the selected ids in step with mAddOnType. Entry i of each list must
                // describe the same addon type.
                int mainSize = addOnOptionsIds.size();
                for (int i = 0; i < mainSize; i++) {
                    JSONObject obj = new JSONObject();
                    // Requires each element to be an Integer, since the raw list is unboxed by
                    // this cast.
                    int addOnOptionId = (int) addOnOptionsIds.get(i);
                    ArrayList<AddonTypeValue> addonTypeValueArrayList = (ArrayList<AddonTypeValue>) mAddOnType.get(i).getAddonTypeValues();
                    int size = addonTypeValueArrayList.size();
                    // Notes are rebuilt from scratch for each addon type.
                    ids = "";
                    for (int j = 0; j < size; j++) {
                        int tempId = addonTypeValueArrayList.get(j).getId();
                        // Only the chosen value, and only when it has child options, adds notes.
                        // Other values leave ids empty.
                        if (addonTypeValueArrayList.get(j).getHasChild() && tempId == addOnOptionId) {
                            ArrayList<AddonOptionType> addonOptionTypeArrayList = (ArrayList<AddonOptionType>) addonTypeValueArrayList.get(j).getAddonOptionTypes();
                            int addonOptionTypeArrayListSize = addonOptionTypeArrayList.size();
                            for (int k = 0; k < addonOptionTypeArrayListSize; k++) {
                                String optionName = addonOptionTypeArrayList.get(k).getPName();
                                // The standard stitching option is stored on the value, not in the
                                // notes, so it can be placed first below.
                                if (optionName.equalsIgnoreCase("standard stitching options")) {
                                    addonTypeValueArrayList.get(j).setSelectedStandardStitchingSize(addonOptionTypeArrayList.get(k).getSelectedId());
                                } else {
                                    // Removes the word "Select" from each option name. For
                                    // example, options "Select Length" (id 5) and "Select Fit" (id
                                    // 2) build " Length:5,  Fit:2".
                                    optionName = optionName.replaceAll("Select", "");
                                    if (ids.equalsIgnoreCase("")) {
                                        ids = ids + optionName + ":" + addonOptionTypeArrayList.get(k).getSelectedId();
                                    } else {
                                        ids = ids + ", " + optionName + ":" + addonOptionTypeArrayList.get(k).getSelectedId();
                                    }
                                }
                            }
                            // A stored standard size is put in front. For example, size M gives
                            // "Standard Stitching Size:size-M,  Length:5,  Fit:2". The size stays
                            // on the value object, so it carries over to later adds.
                            if (addonTypeValueArrayList.get(j).getSelectedStandardStitchingSize() != null) {
                                String selectedStandardStitchingSize = addonTypeValueArrayList.get(j).getSelectedStandardStitchingSize();
                                ids = "Standard Stitching Size:size-" + selectedStandardStitchingSize + ", " + ids;
                            }
                        }
                    }
                    obj.put("addon_type_value_id", String.valueOf(addOnOptionId));
                    obj.put("notes", ids);
                    // Entries are keyed by their index as a string, such as "0", "1".
                    lineItemAddonsAttribute.put(String.valueOf(i), obj);
                }
                lineItemJson.put("line_item_addons_attributes", lineItemAddonsAttribute);
            }
            // The listing type that led to this page is recorded as the line item's source.
            lineItemJson.put("source", mListingType);
            lineItemObject.put("line_item", lineItemJson);
            Logger.d("debuglogging", TAG + " : startAddingToCart() : line item object : " + lineItemObject.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e1.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e1.toString()));
        }
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Token", getString(R.string.token));
        headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        headerMap.put("app_source", NetworkUtil.getSource());
        headerMap.put("app_version",NetworkUtil.getAppVersion());
        // The cart endpoint always sits on the API host, so login headers are added whenever the
        // user is logged in.
        if (mAppSharedPrefs.getLoggedIn()) {
            try {
                JSONObject mlogin = new JSONObject(sharedPreferencesManager.getLoginResponse());
                JSONObject head = mlogin.getJSONObject("mHeaders");
                headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
                headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e1.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e1.toString()));
            }
        }
        // The response arrives in addedToCartSuccessful, or addedToCartFailed when the request
        // itself fails.
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.POST).setBodyJson(lineItemObject).setHeaders(headerMap).build();
        mAddToCartAsync = new AddToCartAsync(this, getActivity());
        mAddToCartAsync.executeTask(request);
    }

    private void sendAddToCartDataToGA() {

        Product product = new Product()
                .setId(String.valueOf(mProductDetail.getId()))
                .setName(mProductDetail.getTitle())
                .setCustomDimension(3, mListingType);



        ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(productAction);


        mTracker.send(builder.build());
    }

    @Override
    public void addedToCartSuccessful(Response response) {
        // Nothing is handled after detach, including dismissing the dialog.
        if (isAdded()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (response.getResponseCode() == 200) {
                // The flags choose the follow-up: Buy now opens the cart, Quick COD opens
                // QuickCodActivity with the checked pincode, and plain add shows a snackbar. The
                // flag that ran is then cleared.
                if (mPlaceOrderClicked) {
                    tagBuyNowCLickSuccessEvent(response);
                    Intent intent = new Intent(getActivity(), CartActivity.class);
                    intent.putExtra("Source", "Product Detail");
                    startActivity(intent);
                    mPlaceOrderClicked = false;
                } else if (mQuickCodClicked) {
                    tagQuickCodClickSuccessEvent();
                    startQuickCodActivity(strPinCode);
                    mQuickCodClicked = false;
                } else {

                    tagAddToCartSuccessEvent(response);
                    Utils.showSnackBar("Added to cart", getActivity(), -1);
                }
                // Every success tells other screens through a local broadcast and reloads the cart
                // badge on menu activities.
                Intent addToCartBroadcastIntent = new Intent("add_to_cart_success");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(addToCartBroadcastIntent);
                if (getActivity() instanceof BaseMenuActivity) {
                    BaseMenuActivity baseActivity = (BaseMenuActivity) getActivity();
                    baseActivity.loadCart();
                }
            } else {
                String key = "";
                JSONObject jObject;
                try {
                    // A non-200 response is tagged under the flow that produced it.
                    if (mPlaceOrderClicked) {
                        tagBuyNowCLickFailedEvent(response);
                    } else if (mQuickCodClicked) {
                        tagQuickCodClickFailedEvent(response);
                        mQuickCodClicked = false;
                    } else {
                        tagAddToCartFailEvent(response);
                    }
                    // Shows the first error as "key message". For example,
                    // {"errors":{"quantity":["is out of stock"]}} toasts "quantity is out of
                    // stock". An empty errors object toasts an empty string.
                    jObject = new JSONObject(response.getBody()).getJSONObject("errors");
                    Iterator<?> keys = jObject.keys();
                    if (keys.hasNext()) {
                        key = (String) keys.next();
                        if (jObject.getJSONArray(key) instanceof JSONArray) {
                            JSONArray array = jObject.getJSONArray(key);
                            key = key + " " + array.get(0).toString();
                        }
                    }
                    addToCartFailed(key);
                } catch (Exception e) {
                    Logger.v("", "Exception: " + e.toString());
                    Crashlytics.logException(new Throwable(TAG + " Add to cart Response issue "
                            + response.getBody() + "\n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " Add to cart Response issue "
                            + response.getBody() + "\n" + e.toString()));
                    // A body without an errors object, or an error value that is not an array, is
                    // handed to addedToCartFailed with the same response.
                    addedToCartFailed(response);
                }
            }
        }
    }

    @Override
    public void addedToCartFailed(Response response) {
        // The dialog is dismissed only while attached. Tagging and messages below run either way.
        if (isAdded() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Tagging follows the same flag order as the success path, and a Quick COD failure clears
        // its flag.
        if (mPlaceOrderClicked) {
            tagBuyNowCLickFailedEvent(response);
        } else if (mQuickCodClicked) {
            tagQuickCodClickFailedEvent(response);
            mQuickCodClicked = false;
        } else {
            tagAddToCartFailEvent(response);
        }
        Integer responseCode = response.getResponseCode();
        // Code 0 shows the no-internet message. Other codes show the first server error, built the
        // same way as in addedToCartSuccessful.
        if (responseCode == 0) {
            Utils.showSnackBar(getString(R.string.no_internet), getActivity(), -1);
        } else {
            try {
                JSONObject jObject = new JSONObject(response.getBody()).getJSONObject("errors");
                Iterator<?> keys = jObject.keys();
                String key = "";
                if (keys.hasNext()) {
                    key = (String) keys.next();
                    if (jObject.getJSONArray(key) instanceof JSONArray) {
                        JSONArray array = jObject.getJSONArray(key);
                        key = key + " " + array.get(0).toString();
                    }

                }
                Utils.showSnackBar(key, getActivity(), -1);
            } catch (Exception e) {
                Logger.v("", "Exception: " + e.toString());
                Crashlytics.logException(new Throwable(TAG + " Add to cart Response issue "
                        + response.getBody() + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " Add to cart Failed Response issue "
                        + response.getBody() + "\n" +
                        "" + e.toString()));
            }
        }
    }

    private void addToCartFailed(String key) {
        if (isAdded()) {
            // Toast with the "key message" text built from the server's errors object. It is
            // skipped after detach.
            Toast.makeText(getActivity(), key, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loadAddressList() {
        // Runs only for logged-in users, since the addresses endpoint needs the auth headers.
        if (mAppSharedPrefs.getLoggedIn()) {
            String url = "https://api.storefront.example/api/v1/user/addresses";
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
            HashMap<String, String> headerMap = new HashMap<>();
            try {
                headerMap.put("Token", getString(R.string.token));
                headerMap.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
                // Auth headers come from the stored login response. If parsing fails, the request
                // is sent with only the headers added before the failure.
                JSONObject mlogin = new JSONObject(sharedPreferencesManager.getLoginResponse());
                JSONObject head = mlogin.getJSONObject("mHeaders");
                headerMap.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                headerMap.put("Client", head.getJSONArray("Client").get(0).toString());
                headerMap.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                headerMap.put("Uid", head.getJSONArray("Uid").get(0).toString());
                headerMap.put("app_source", NetworkUtil.getSource());
                headerMap.put("app_version",NetworkUtil.getAppVersion());
                // Also sends the Sub-App header, which only this request adds.
                headerMap.put("Sub-App", EventManager.SUB_APP);
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            }

            Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(headerMap).build();
            mAddAddressAsync = new ListAddressAsync(this, getActivity());
            // The result goes to loadAddressSuccess or loadAddressFailed.
            mAddAddressAsync.executeTask(request);
        }
    }

    @Override
    public void loadAddressFailed(Response response) {
        // Code 0 means no internet, 422 shows the server's "errors" text as a toast, and any other
        // code shows a generic loading problem.
        if (response.getResponseCode() == 0) {
            showSnackBar(getString(R.string.no_internet));
        } else if (response.getResponseCode() == 422) {
            if (isAdded()) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    Toast.makeText(getActivity(), jsonObject.getString("errors"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                }
            }

        } else {
            showSnackBar(getString(R.string.problem_loading_data));
        }
    }

    private void showSnackBar(String msg) {
        // Long snackbar anchored to the activity's content root, with an "Action" label that has
        // no click handler.
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        // The dark grey background is applied to the snackbar's own view.
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.dark_grey));
        snackbar.show();
    }

    private void tagPlaceOrderClickFailedEvent(Response response) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Response", response.getBody());
        map.put("Response Code", "" + response.getResponseCode());
        // The same map goes to both the failure event and the generic click event.
        EventManager.tagEvent("Place Order Click Failure", map);
        EventManager.tagEvent("Place Order Click", map);


    }

    @Override
    public void loadAddressSuccess(Response response) {
        // Ignored after detach. Code 200 replaces the stored addresses, 204 clears them because
        // the user has none, and anything else is treated as a failure.
        if (isAdded()) {
            if (response.getResponseCode() == 200) {
                mAppSharedPrefs.clearAddresses();
                String getAddress = response.getBody();
                getData(getAddress);
            } else if (response.getResponseCode() == 204) {
                mAppSharedPrefs.clearAddresses();
            } else {
                loadAddressFailed(response);
            }
        }
    }

    private void getData(String addressJson) {
        Gson gson = new Gson();
        // Parses the body, then rewrites the list so every address has a default value.
        ListOfAddress mAddressArrayObject = gson.fromJson(addressJson, ListOfAddress.class);
        ArrayList<Address> addressArray = mAddressArrayObject.getAddresses();

        Logger.d(TAG, "Total names" + mAddressArrayObject.getAddresses());
        // A null default flag throws NullPointerException, which is caught and set to 0. Other
        // values stay as they are. For example, defaults null, 1, 0 become 0, 1, 0.
        for (int i = 0; i < addressArray.size(); i++) {
            try {
                if (addressArray.get(i).getDefault().intValue() == 1) {
                    addressArray.get(i).setDefault(1);
                }
            } catch (NullPointerException defaultNull) {
                addressArray.get(i).setDefault(0);
                Crashlytics.logException(new Throwable(TAG + " \n" + defaultNull.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + defaultNull.toString()));
            }
        }
        // The cleaned list is wrapped in AddressArray and stored as JSON for other screens to
        // read.
        AddressArray addressArrayObject = new AddressArray();
        addressArrayObject.setAddresses(addressArray);
        String jsonAddressArray = new Gson().toJson(addressArrayObject);
        mAppSharedPrefs.setAddresses(jsonAddressArray);
        Logger.v(TAG, "Tara Address: ProductDetailWithSimilar " + mAppSharedPrefs.getAddresses());
    }

    private void tagBuyNowCLickSuccessEvent(Response response) {
        // Assumes a loaded product. Every product field except price and offer is read without a
        // null guard.
        EventManager.log("Buy now success. " + mProductDetail.getId().toString());
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id", mProductDetail.getId().toString());
        map.put("Product Title", mProductDetail.getTitle().toString());
        map.put("Product Type", mProductDetail.getType().toString());
        map.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            map.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            map.put("Product Price", "Error");
        }
        map.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        map.put("Product State", mProductDetail.getState().toString());
        map.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        map.put("Product Category", mProductDetail.getCategoryName());
        // The offer is added only when its type is present and its message is non-empty. It is
        // written as "type : message".
        if (mProductDetail.getProductOffer() != null
                && mProductDetail.getProductOffer().getType() != null
                && mProductDetail.getProductOffer().getMsg() != null
                && !mProductDetail.getProductOffer().getMsg().equals("")) {
            map.put("Product Offer", mProductDetail.getProductOffer().getType() + " : " + mProductDetail.getProductOffer().getMsg());
        }

        // The same map is sent as both a success event and a generic click event, then a separate
        // event carries the response details.
        EventManager.tagEvent("Buy Now Click Success", map);
        EventManager.tagEvent("Buy Now Clicked", map);
        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Event State", "Success");
        newMap.put("Source", "Product Detail");
        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("productId", mProductDetail.getId().toString());
        newMap.put("productTitle", mProductDetail.getTitle().toString());
        newMap.put("Product Category", mProductDetail.getCategoryName());
        newMap.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        newMap.put("Product Quantity", mProductDetail.getQuantity().toString());
        newMap.put("Product State", mProductDetail.getState());
        if (mProductDetail.getPrice() != null) {
            newMap.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            newMap.put("Product Price", "Error");
        }
        newMap.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        newMap.put("Request URL", response.getRequest().getUrl());
        newMap.put("Response", response.getBody());
        newMap.put("Response Code", String.valueOf(response.getResponseCode()));
        NewEventManager.tagNewEvent("Buy Now Clicked", newMap);
    }

    private void tagAddToCartSuccessEvent(Response response) {
        // Same fields as the Buy now success event, sent under add-to-cart names.
        EventManager.log("Add to cart success. " + mProductDetail.getId().toString());
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id", mProductDetail.getId().toString());
        map.put("Product Title", mProductDetail.getTitle().toString());
        map.put("Product Type", mProductDetail.getType().toString());
        map.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            map.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            map.put("Product Price", "Error");
        }
        map.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        map.put("Product State", mProductDetail.getState().toString());
        map.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        map.put("Product Category", mProductDetail.getCategoryName());
        if (mProductDetail.getProductOffer() != null
                && mProductDetail.getProductOffer().getType() != null
                && mProductDetail.getProductOffer().getMsg() != null
                && !mProductDetail.getProductOffer().getMsg().equals("")) {
            map.put("Product Offer", mProductDetail.getProductOffer().getType() + " : " + mProductDetail.getProductOffer().getMsg());
        }
        EventManager.tagEvent("Add To Cart Click Success", map);
        EventManager.tagEvent("Add To Cart Clicked", map);

        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Event State", "Success");
        newMap.put("Source", "Product Detail");
        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("productId", mProductDetail.getId().toString());
        newMap.put("productTitle", mProductDetail.getTitle().toString());
        newMap.put("Product Category", mProductDetail.getCategoryName());
        newMap.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        newMap.put("Product Quantity", mProductDetail.getQuantity().toString());
        newMap.put("Product State", mProductDetail.getState());
        if (mProductDetail.getPrice() != null) {
            newMap.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            newMap.put("Product Price", "Error");
        }
        newMap.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        newMap.put("Request URL", response.getRequest().getUrl());
        newMap.put("Response", response.getBody());
        newMap.put("Response Code", String.valueOf(response.getResponseCode()));
        NewEventManager.tagNewEvent("Add To Cart", newMap);
    }

    private void tagQuickCodClickSuccessEvent() {
        // Quick COD success has no response details and adds the sticky-button remote flag as
        // "Quick COD Button Bottom".
        EventManager.log("Quick COD success. " + mProductDetail.getId().toString());
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id", mProductDetail.getId().toString());
        map.put("Product Title", mProductDetail.getTitle());
        map.put("Product Type", mProductDetail.getType());
        map.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            map.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            map.put("Product Price", "Error");
        }
        map.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        map.put("Product State", mProductDetail.getState());
        map.put("Product Designer", mProductDetail.getDesigner().getName());
        map.put("Product Category", mProductDetail.getCategoryName());
        map.put("Quick COD Button Bottom", String.valueOf(mFirebaseRemoteConfig.getBoolean(EventManager.STICKY_BUTTON)));
        EventManager.tagEvent("Quick Cod Click Success", map);
        EventManager.tagEvent("Quick Cod Clicked", map);
    }

    private void tagBuyNowCLickFailedEvent(Response response) {
        // Failure event with the same product fields as success, plus the response details below.
        EventManager.log("Buy now failed. " + response.getResponseCode() + " " + mProductDetail.getId().toString());
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id", mProductDetail.getId().toString());
        map.put("Product Title", mProductDetail.getTitle().toString());
        map.put("Product Type", mProductDetail.getType().toString());
        map.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            map.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            map.put("Product Price", "Error");
        }
        map.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        map.put("Product State", mProductDetail.getState().toString());
        map.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        map.put("Product Category", mProductDetail.getCategoryName());
        if (mProductDetail.getProductOffer() != null
                && mProductDetail.getProductOffer().getType() != null
                && mProductDetail.getProductOffer().getMsg() != null
                && !mProductDetail.getProductOffer().getMsg().equals("")) {
            map.put("Product Offer", mProductDetail.getProductOffer().getType() + " : " + mProductDetail.getProductOffer().getMsg());
        }
        // Body and code are added before the request URL. If reading the request throws, the event
        // still goes out without only "Request URL".
        try {
            map.put("Response", response.getBody());
            map.put("Response Code", String.valueOf(response.getResponseCode()));
            map.put("Request URL", response.getRequest().getUrl());
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
        EventManager.tagEvent("Buy Now Click Failed", map);
        EventManager.tagEvent("Buy Now Clicked", map);


        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Event State", "Failure");
        newMap.put("Source", "Product Detail");
        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("productId", mProductDetail.getId().toString());
        newMap.put("productTitle", mProductDetail.getTitle().toString());
        newMap.put("Product Category", mProductDetail.getCategoryName());
        newMap.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        newMap.put("Product Quantity", mProductDetail.getQuantity().toString());
        newMap.put("Product State", mProductDetail.getState());
        if (mProductDetail.getPrice() != null) {
            newMap.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            newMap.put("Product Price", "Error");
        }
        newMap.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        // If any of the three reads throws, all three fields are set to "exception" so the new
        // event always has them.
        try {
            newMap.put("Request URL", response.getRequest().getUrl());
            newMap.put("Response", response.getBody());
            newMap.put("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
            newMap.put("Request URL", "exception");
            newMap.put("Response", "exception");
            newMap.put("Response Code", "exception");
        }
        NewEventManager.tagNewEvent("Buy Now Clicked", newMap);
    }

    private void tagAddToCartFailEvent(Response response) {
        // Same fields and fallbacks as the Buy now failure event, sent under add-to-cart names.
        EventManager.log("Add to cart failed. " + response.getResponseCode() + " " + mProductDetail.getId().toString());

        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id", mProductDetail.getId().toString());
        map.put("Product Title", mProductDetail.getTitle().toString());
        map.put("Product Type", mProductDetail.getType().toString());
        map.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            map.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            map.put("Product Price", "Error");
        }
        map.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        map.put("Product State", mProductDetail.getState().toString());
        map.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        map.put("Product Category", mProductDetail.getCategoryName());
        if (mProductDetail.getProductOffer() != null
                && mProductDetail.getProductOffer().getType() != null
                && mProductDetail.getProductOffer().getMsg() != null
                && !mProductDetail.getProductOffer().getMsg().equals("")) {
            map.put("Product Offer", mProductDetail.getProductOffer().getType() + " : " + mProductDetail.getProductOffer().getMsg());
        }
        try {
            map.put("Response", response.getBody());
            map.put("Response Code", String.valueOf(response.getResponseCode()));
            map.put("Request URL", response.getRequest().getUrl());
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
        EventManager.tagEvent("Add To Cart Click Failed", map);
        EventManager.tagEvent("Add To Cart Clicked", map);


        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Event State", "Failure");
        newMap.put("Source", "Product Detail");
        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("productId", mProductDetail.getId().toString());
        newMap.put("productTitle", mProductDetail.getTitle().toString());
        newMap.put("Product Category", mProductDetail.getCategoryName());
        newMap.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        newMap.put("Product Quantity", mProductDetail.getQuantity().toString());
        newMap.put("Product State", mProductDetail.getState());
        if (mProductDetail.getPrice() != null) {
            newMap.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            newMap.put("Product Price", "Error");
        }
        newMap.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        try {
            newMap.put("Request URL", response.getRequest().getUrl());
            newMap.put("Response", response.getBody());
            newMap.put("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
            newMap.put("Request URL", "exception");
            newMap.put("Response", "exception");
            newMap.put("Response Code", "exception");
        }
        NewEventManager.tagNewEvent("Add To Cart", newMap);
    }

    private void tagQuickCodClickFailedEvent(Response response) {
        // Quick COD failure carries the sticky-button flag and, where readable, the response
        // details.
        EventManager.log("Quick cod order failed. " + response.getResponseCode() + " " + mProductDetail.getId().toString());
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id", mProductDetail.getId().toString());
        map.put("Product Title", mProductDetail.getTitle());
        map.put("Product Type", mProductDetail.getType());
        map.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            map.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            map.put("Product Price", "Error");
        }
        map.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        map.put("Product State", mProductDetail.getState());
        map.put("Product Designer", mProductDetail.getDesigner().getName());
        map.put("Product Category", mProductDetail.getCategoryName());
        map.put("Quick COD Button Bottom", String.valueOf(mFirebaseRemoteConfig.getBoolean(EventManager.STICKY_BUTTON)));
        try {
            map.put("Response", response.getBody());
            map.put("Response Code", String.valueOf(response.getResponseCode()));
            map.put("Request URL", response.getRequest().getUrl());
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
        EventManager.tagEvent("Quick Cod Click Failed", map);
        EventManager.tagEvent("Quick Cod Clicked", map);
    }

    @Override
    public void onSimilarProductsLoaded(Response response) {
        // Ignored after detach. The code is stored for the listing event, and only 200 is parsed
        // and shown. Failures arrive through onSimilarProductsLoadFailed.
        if (isAdded()) {
            mResponseCode = response.getResponseCode();
            Gson gson = new Gson();
            if (response.getResponseCode() == 200) {
                mEndTime = System.currentTimeMillis();
                String responseString = response.getBody();
                mSimilarProducts = gson.fromJson(responseString, SimilarProducts.class);
                // The adapter built in onProductLoaded receives the parsed list.
                mAdapter.showSimilarProducts(mSimilarProducts);
                tagSimilarProductsLoadedEvent();
            }
        }
    }

    private void tagSimilarProductsLoadedEvent() {
        EventManager.log("Similar Product loaded success. " + mProductDetail.getId().toString());
        // Measured from the start time set in loadSimilarProducts.
        double timeRequire = mEndTime - mStartTime;
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Number Of milliseconds Taken", String.valueOf(timeRequire));
        map.put("Product Id", mProductDetail.getId().toString());
        map.put("Product Title", mProductDetail.getTitle().toString());
        map.put("Product Type", mProductDetail.getType().toString());
        map.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            map.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            map.put("Product Price", "Error");
        }
        map.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        EventManager.tagEvent("Similar Products Load Success", map);

        // Listing-load event for the other analytics system. Page number and URL come from the
        // fields set for this request.
        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Event State", "Success");
        newMap.put("type", "Similar Products");
        newMap.put("Source", getArguments().getString("Source"));
        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        newMap.put("Page Number", String.valueOf(mSimilarProductsPage));
        newMap.put("Request URL", mSimilarProductsUrl);
        newMap.put("Response Code", String.valueOf(mResponseCode));
        NewEventManager.tagNewEvent("Product Listing Load", newMap);
    }

    @Override
    public void onSimilarProductsLoadFailed(Response response) {
        // Ignored after detach. Code 0 and other errors show an error state in the
        // similar-products section plus a snackbar. Code 204 hides the section.
        if (isAdded()) {
            mEndTime = System.currentTimeMillis();
            if (response.getResponseCode() == 0) {
                mAdapter.showNoIntenetForSimilarProducts();
                Utils.showSnackBar(getString(R.string.no_internet), getActivity(), Toast.LENGTH_SHORT);
            } else if (response.getResponseCode() == 204) {
                mAdapter.hideSimilarProductsView();
            } else {
                mAdapter.showNoIntenetForSimilarProducts();
                Utils.showSnackBar(getString(R.string.something_went_wrong), getActivity(), Toast.LENGTH_SHORT);
            }
            // A 204 means no similar products, so it is not tagged as a failure.
            if (response.getResponseCode() != 204) {
                tagSimilarProductsLoadFailedEvent();
            }


        }
    }

    private void tagSimilarProductsLoadFailedEvent() {
        // Failure event with the same product fields as the success event and the duration since
        // loadSimilarProducts started.
        EventManager.log("Similar product load failed. " + mResponseCode + " " + mProductDetail.getId().toString());
        double timeRequire = mEndTime - mStartTime;
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Number Of milliseconds Taken", String.valueOf(timeRequire));
        map.put("Product Id", mProductDetail.getId().toString());
        map.put("Product Title", mProductDetail.getTitle().toString());
        map.put("Product Type", mProductDetail.getType().toString());
        map.put("Product Quantity", mProductDetail.getQuantity().toString());
        if (mProductDetail.getPrice() != null) {
            map.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            map.put("Product Price", "Error");
        }
        map.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        EventManager.tagEvent("Similar Products Load Failed", map);

        HashMap<String, String> newMap = new HashMap<>();
        newMap.put("Event State", "Failure");
        newMap.put("Source", getArguments().getString("Source"));
        newMap.put("type", "Similar Products");
        newMap.put("Email Id", NewEventManager.getEmailId());
        newMap.put("Number of milliseconds Taken", String.valueOf(mEndTime - mStartTime));
        newMap.put("Page Number", String.valueOf(mSimilarProductsPage));
        newMap.put("Request URL", mSimilarProductsUrl);
        newMap.put("Response Code", String.valueOf(mResponseCode));
        NewEventManager.tagNewEvent("Product Listing Load", newMap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the reviews list that carry data are handled.
        if (requestCode == ReviewsListActivity.REQUEST_CODE && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // When the reviews screen loaded ratings, they are parsed from the extra's string
                // form and passed to the adapter. A user's own rating above 0 also refreshes the
                // source listing.
                if (extras.containsKey("reviews_loaded") && extras.getBoolean("reviews_loaded")) {
                    Gson gson = new Gson();
                    RatingsList ratingsList = gson.fromJson(extras.get("ratings_list").toString(), RatingsList.class);
                    if (mAdapter != null) {
                        mAdapter.refreshRatings(ratingsList);
                        if (mRatingValue > 0.0f) {
                            mAdapter.refreshRatingValueOfSourceListing();
                        }
                    }
                }

                // An add to cart tapped on the reviews screen runs here, so it goes through the
                // same size and customization checks.
                if(extras.containsKey("add_to_cart_clicked" ) && extras.getBoolean("add_to_cart_clicked")){
                    onAddToCartClicked();
                }
            }

        }
    }

    public void onReviewSubmitted(int mRating, String review) {
        if (mAdapter != null) {
            // Forwards the new review to the adapter once the product has loaded, and is ignored
            // before then.
            mAdapter.onReviewSubmitted(mRating, review);
        }
    }


    public void shareProduct() {
        // Any failure, such as the image missing from the disk cache, ends in the catch, which
        // reports it and shows "Error Loading Image".
        try {
            if (mProductDetail != null) {
                mImages = mProductDetail.getImages();
                if (mImages != null) {
                    int currentItem = mAdapter.getCurrentItemInViewPager();
                    // The pager position is reduced modulo the image count. For example, pager
                    // item 7 with 3 images shares image 1.
                    int imagePosition = currentItem % mImages.size();
                    Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(mImages.get(imagePosition).getSizes().getLarge()));
                    ImageRequest imageRequest =
                            ImageRequest.fromUri(uri);
                    // Looks up the large image in the image pipeline's main disk cache under the
                    // same encoded key used when it was fetched.
                    CacheKey cacheKey =
                            DefaultCacheKeyFactory.getInstance()
                                    .getEncodedCacheKey(imageRequest, null);
                    BinaryResource binaryResource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                    // On a cache miss the resource is null, so getFile throws and the catch
                    // handles it.
                    File file = ((FileBinaryResource) binaryResource).getFile();
                    if (file != null) {
                        // Link content uses the large image URL of the selected picture.
                        BranchUniversalObject object = new BranchUniversalObject()
                                .setTitle("Storefront")
                                .setContentDescription("Product on Storefront")
                                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                                .setContentImageUrl(mImages.get(imagePosition).getSizes().getLarge());

                        // The deep link path reopens this product with listingType=deepLink. The
                        // web and OG fields come from the product's share URL, title, description
                        // and image.
                        LinkProperties linkProperties = new LinkProperties()
                                .setFeature("product_sharing")
                                .setChannel("android_app")
                                .addControlParameter("$deeplink_path", "product?productId=" + mProductDetail.getId() + "&listingType=deepLink")
                                .addControlParameter("$android_url", mProductDetail.getDesignShareUrl())
                                .addControlParameter("$ios_url", mProductDetail.getDesignShareUrl())
                                .addControlParameter("$og_title", mProductDetail.getTitle())
                                .addControlParameter("$og_description", mProductDetail.getDescription())
                                .addControlParameter("$og_image_url", Utils.addHttpSchemeIfMissing(mImages.get(imagePosition).getSizes().getLarge()))
                                .addControlParameter("~campaign", "app_product_share");


                        // The short link is created asynchronously. Sharing happens in the
                        // callback only when no error came back.
                        object.generateShortUrl(getActivity(), linkProperties, new Branch.BranchLinkCreateListener() {
                            @Override
                            public void onLinkCreate(String url, BranchError error) {
                                if (error == null) {
                                    shareUrl = url;
                                    // Adds the product id as a query to the short link.
                                    shareUrl = shareUrl + "?product_id=" + mProductDetail.getId();
                                    // The current pager page may be the ImageView itself or a
                                    // layout holding productImageView.
                                    View view = mAdapter.getViewPagerViewAt(currentItem);
                                    ImageView currentImageView;
                                    if (view instanceof ImageView) {
                                        currentImageView = (ImageView) view;
                                    } else {
                                        currentImageView = (ImageView) view.findViewById(R.id.productImageView);
                                    }
                                    mImageUri = Utils.getLocalBitmapUri(currentImageView, uri);
                                    // Sharing uses the host's bottom sheet, so it only happens
                                    // when the host is ProductDetailActivity.
                                    if (getActivity() instanceof ProductDetailActivity) {
                                        Utils.shareProduct(getActivity(), file, mProductDetail.getTitle(),
                                                shareUrl, mImages.get(imagePosition).getSizes().getLarge(),
                                                ((ProductDetailActivity) getActivity()).mBottomSheet, mImageUri);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + "\n Error Loading Image From Cache\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + "\n Error Loading Image From Cache\n" + e.toString()));
            Toast.makeText(getActivity(), "Error Loading Image", Toast.LENGTH_LONG).show();
        }

    }

    public void shareProductWithoutImage() {
        // Uses mImages from an earlier shareProduct call, with the same modulo position rule.
        int currentItem = mAdapter.getCurrentItemInViewPager();
        int imagePosition = currentItem % mImages.size();
        mShareImagePosition = imagePosition;
        BranchUniversalObject object = new BranchUniversalObject()
                .setTitle("Storefront")
                .setContentDescription("Product on Storefront")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentImageUrl(mImages.get(mShareImagePosition).getSizes().getLarge());

        LinkProperties linkProperties = new LinkProperties()
                .setFeature("product_sharing")
                .setChannel("android_app")
                .addControlParameter("$deeplink_path", "product?productId=" + mProductDetail.getId() + "&listingType=deepLink")
                .addControlParameter("$android_url", mProductDetail.getDesignShareUrl())
                .addControlParameter("$ios_url", mProductDetail.getDesignShareUrl())
                .addControlParameter("$og_title", mProductDetail.getTitle())
                .addControlParameter("$og_description", mProductDetail.getDescription())
                .addControlParameter("$og_image_url", Utils.addHttpSchemeIfMissing(mImages.get(mShareImagePosition).getSizes().getLarge()))
                .addControlParameter("~campaign", "app_product_share");


        // Same link setup as shareProduct, but only the title and link are shared.
        object.generateShortUrl(getActivity(), linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    try {
                        shareUrl = url;
                        shareUrl = shareUrl + "?product_id=" + mProductDetail.getId();
                        // The host cast sits inside the try, so a different host is reported
                        // instead of crashing.
                        Utils.shareProductWithoutImage(getActivity(), mProductDetail.getTitle(), shareUrl,
                                ((ProductDetailActivity) getActivity()).mBottomSheet);
                    } catch (Exception e) {
                        Crashlytics.logException(new Throwable(TAG + " Share product without image issue\n" + e.toString()));
                        FirebaseCrash.report(new Exception(TAG + " Share product without image issue\n" + e.toString()));
                    }
                }
            }
        });

    }

    @Override
    public void writeSyneraContacts() {
        // Without the permission, it requests it directly when Android says a rationale should be
        // shown. Otherwise it shows its own dialog first. With the permission, it adds the
        // contacts and starts the chat.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_CONTACTS},
                        READ_CONTACTS_PERMISSIONS_REQUEST);

            } else {
                showWhatsappChatPermissionsDialog();
            }
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            addSyneraContactAndStartChat();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this fragment's contacts request is handled. The first result must be granted, and
        // an empty result array counts as denied.
        if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addSyneraContactAndStartChat();

            } else {
                Toast.makeText(getActivity(), "App doesn't have permissions.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showWhatsappChatPermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.order_on_whatsapp_permission_text)
                .setPositiveButton(R.string.grant_permissions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Asks again for WRITE_CONTACTS with the same request code, so the answer
                        // returns to onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, READ_CONTACTS_PERMISSIONS_REQUEST);
                    }
                })
                .setNegativeButton(R.string.add_number_manually, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The manual path copies the first stored number and marks contacts as
                        // added, so the next tap goes straight to sharing.
                        copyWhatsappContactToClipboard();
                        Toast.makeText(getActivity(), R.string.add_whatsapp_number_manually_message, Toast.LENGTH_LONG).show();

                        mAppSharedPrefs.setSyneraContactsAdded(true);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

    }


    private void copyWhatsappContactToClipboard() {
        String contactsJsonString = mAppSharedPrefs.getSyneraContactsJSON();
        Gson gson = new Gson();
        // Parses the stored contacts JSON into a list and copies the first entry's mobile number.
        ArrayList<WhatsappContact> list = gson.fromJson(contactsJsonString, new TypeToken<ArrayList<WhatsappContact>>() {
        }.getType());
        WhatsappContact whatsappContact = list.get(0);
        Utils.copyToClipboard(getActivity(), "whatsapp contact", whatsappContact.getMobileNumber());
    }

    private void addSyneraContactAndStartChat() {
        // Adds the stored contacts once. Later taps skip straight to the adapter's share action.
        if (!mAppSharedPrefs.syneraContactsAdded()) {
            String contactsJsonString = mAppSharedPrefs.getSyneraContactsJSON();
            // An empty contacts list means there is no number to chat with, so the order-on-chat
            // button is hidden instead.
            if (!TextUtils.isEmpty(contactsJsonString)) {
                try {
                    Gson gson = new Gson();
                    ArrayList<WhatsappContact> list = gson.fromJson(contactsJsonString, new TypeToken<ArrayList<WhatsappContact>>() {
                    }.getType());
                    // Adds every stored contact, then marks them as added before sharing.
                    ContactsUtil.addSyneraContacts(getActivity(), list);
                    mAppSharedPrefs.setSyneraContactsAdded(true);
                    mAdapter.shareProductInfoOnWhatsapp();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.failed_to_add_contacts, Toast.LENGTH_LONG).show();
                    // On failure the flag is reset, so the next tap tries to add the contacts
                    // again.
                    mAppSharedPrefs.setSyneraContactsAdded(false);
                }
            } else {
                getView().findViewById(R.id.orderOnWhatsappRippleContainer).setVisibility(View.GONE);
            }
        } else {
            mAdapter.shareProductInfoOnWhatsapp();
        }
    }

    public void tagProductShareClick(String shareChannel, Boolean withPermission) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id", mProductDetail.getId().toString());
        map.put("Product Title", mProductDetail.getTitle().toString());
        map.put("Product Type", mProductDetail.getType().toString());
        // Image URL uses the same modulo position as sharing and needs mImages set by
        // shareProduct.
        map.put("Product Image Url", mImages.get(mAdapter.getCurrentItemInViewPager() % mImages.size()).getSizes().getLarge());
        if (mProductDetail.getPrice() != null) {
            map.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        } else {
            map.put("Product Price", "Error");
        }
        map.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        map.put("Product Discount Percent", mProductDetail.getDiscountPercent().toString());
        map.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        map.put("Share Channel", shareChannel);
        map.put("Product Category", mProductDetail.getCategoryName());
        // True means the image was shared with the text, and false means text only.
        if (withPermission) {
            map.put("Share Content", "Image And Text");
        } else {
            map.put("Share Content", "Text");
        }
        EventManager.tagEvent("Product Share Click", map);
        EventManager.tagEvent("Product Detail Share Product Clicked", map);
    }


    @Override
    public void onComplete(RippleView rippleView) {
        // Only the retry ripple is handled, and it restarts the full load chain.
        switch (rippleView.getId()) {
            case R.id.retry_button_ripple_container:
                onProductPreLoad();
                break;
        }
    }

    private void showCustomizationDialog() {
        // In dropdown mode the selections are already in the adapter, so no dialog is shown and
        // the flow continues by flag: Buy now places the order, Quick COD asks for the pincode,
        // and otherwise the item goes to the cart.
        if (mFirebaseRemoteConfig.getBoolean(EventManager.CUSTOMIZATION_DROPDOWN)) {

            if (mPlaceOrderClicked) {
                placeOrder();
            } else if (mQuickCodClicked) {
                getPincodeFromUser();
            } else {
                addToCart();
            }
        } else {
            // The product goes to the dialog as JSON together with the currency symbol. The dialog
            // reports back through onCustomizationSelected because this fragment is passed as its
            // listener.
            String productDetail = new Gson().toJson(mProductDetail);
            Bundle bundle = new Bundle();
            bundle.putString("productDetailResponse", productDetail);
            bundle.putString("symbol", strSymbol);
            DialogFragment fragment = CustomizationDialogFragment.newInstance(bundle, this);
            fragment.show(getActivity().getSupportFragmentManager(), null);
            EventManager.log("Customization Dialog Started. " + mProductId);

        }
    }

    @Override
    public void onCustomizationSelected(ArrayList addonOptionIds, List<AddonType> addonTypes) {
        Logger.d(TAG, addonOptionIds.toString());
        // Stored for startAddingToCart, which reads both lists in parallel by index.
        addOnOptionsIds = addonOptionIds;
        mAddOnType = addonTypes;
        // Buy now places the order and Quick COD asks for the pincode; otherwise the item goes
        // straight to the cart.
        if (mPlaceOrderClicked) {
            placeOrder();
        } else if (mQuickCodClicked) {
            getPincodeFromUser();
        } else {
            addToCart();
        }
    }


    public void setWishlistResult(Intent data) {
        if (isAdded()) {
            // Passes the wishlist change to the host activity's result only while attached.
            getActivity().setResult(Activity.RESULT_OK, data);
        }
    }

    private void startQuickCodActivity(String pincode) {
        Intent intent = new Intent(getActivity(), QuickCodActivity.class);
        // Sends the checked pincode and a "Quick COD" source to the Quick COD screen.
        intent.putExtra("pincode", pincode);
        intent.putExtra("Source", "Quick COD");
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the broadcast manager gets the activity while it
        // is still available.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginLogoutReceiver);
        super.onDestroy();
        // Lets the adapter release its own resources before the tasks below are cancelled.
        if (mAdapter != null)
            mAdapter.onFragmentDestroy();
        // Cancels every request still held so no callback runs against a destroyed fragment. Most
        // references are also cleared.
        if (mAddToCartAsync != null && !mAddToCartAsync.isCancelled()) {
            mAddToCartAsync.cancel(true);
            mAddToCartAsync = null;
        }
        if (mBuyNowAddToCartDisplayListener != null) {
            mBuyNowAddToCartDisplayListener = null;
        }
        if (mAsync != null && !mAsync.isCancelled()) {
            mAsync.cancel(true);
        }
        if (mGetSimilarProductsAsync != null && !mGetSimilarProductsAsync.isCancelled()) {
            mGetSimilarProductsAsync.cancel(true);
            mGetSimilarProductsAsync = null;
        }
        if (mSetUserRecentProductsAsync != null && !mSetUserRecentProductsAsync.isCancelled()) {
            mSetUserRecentProductsAsync.cancel(true);
            mSetUserRecentProductsAsync = null;
        }
        if (productDetailTabAsync != null && !productDetailTabAsync.isCancelled()) {
            productDetailTabAsync.cancel(true);
            productDetailTabAsync = null;
        }
        if(mValidateReviewerAsync != null && !mValidateReviewerAsync.isCancelled()) {
            mValidateReviewerAsync.cancel(true);
            mValidateReviewerAsync = null;
        }
        // The COD task is cancelled even if it already finished or was cancelled.
        if (mCodAsync != null) {
            mCodAsync.cancel(true);
            mCodAsync = null;
        }

    }

    @Override
    public void validateReview(Integer productID) {

        // Cancelable progress. Unlike the cart dialog, dismissing it does not cancel the request.
        mProgressDialog = ProgressDialog.show(getActivity(), null, "Verifying...");
        mProgressDialog.setCancelable(true);

        // The product id goes in as the design_id query parameter.
        String url = "https://api.storefront.example/api/v1/user/reviewer?design_id=" + productID;
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(getActivity()));
        requestHeaders.put("Token", getString(R.string.token));
        requestHeaders.put("app_source", NetworkUtil.getSource());
        requestHeaders.put("app_version",NetworkUtil.getAppVersion());
        // Auth headers come from the stored login response. A parse failure is reported, and the
        // request is sent without them.
        if (mAppSharedPrefs.getLoggedIn()) {
            try {
                JSONObject mlogin = new JSONObject(sharedPreferencesManager.getLoginResponse());
                JSONObject head = mlogin.getJSONObject("mHeaders");
                requestHeaders.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                requestHeaders.put("Client", head.getJSONArray("Client").get(0).toString());
                requestHeaders.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                requestHeaders.put("Uid", head.getJSONArray("Uid").get(0).toString());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            }
        }

        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET).setHeaders(requestHeaders).build();
        // The task carries productID so onValidateReview gets it back with the response.
        mValidateReviewerAsync = new ValidateReviewerAsync(this, productID);
        mValidateReviewerAsync.executeTask(request);


    }


    @Override
    public void onValidateReview(Response response, Integer productID) {
        // Ignored after detach. The progress dialog is closed before the result is handled.
        if (isAdded()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            if (response.getResponseCode() == 0) {
                Utils.showSnackbar(getResources().getString(R.string.no_internet), getActivity());
            } else {
                // Code 200 opens the write-review dialog with the user's name and this fragment as
                // its target. Code 403 explains that a purchase is needed. Any other code shows a
                // generic error.
                if (response.getResponseCode() == 200) {
                    WriteReviewDialogFragment writeReviewDialogFragment = WriteReviewDialogFragment.newInstance(mAppSharedPrefs.getUserName(),
                            productID, null, null, null);
                    writeReviewDialogFragment.setTargetFragment(this, 0);
                    writeReviewDialogFragment.show(getFragmentManager(), "");
                } else if (response.getResponseCode() == 403) {
                    Utils.showSnackbar("You need to have successful purchase history before you can review this product.", getActivity());
                } else {
                    Utils.showSnackbar("Some Error Occurred", getActivity());
                }
            }
        }
    }


    public int getProductDetailId() {
        // Bundle.getString returns the "-1" default when the key is missing or null, so both cases
        // give -1, as does a missing bundle. A non-numeric id makes parseInt throw
        // NumberFormatException.
        Bundle productBundle = getArguments();
        int productId;
        if (productBundle != null)
            productId = Integer.parseInt(productBundle.getString("productId", "-1"));
        else
            productId = -1;
        return productId;
    }
}
