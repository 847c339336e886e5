/*
 * Drives a product page RecyclerView with one full-width product detail card at position 0, a
 * progress row or a "view more" header at position 1, and similar-product cards from position 2
 * on. The detail and progress holder constructors store their views in adapter fields, and the
 * bind of the detail card fills those views, guarded by mProductLoaded so it runs once per load.
 * The wishlist, COD, tab, rating, timer and scroll methods then work on the same fields, so they
 * need that bind to have run first. The adapter is the callback target of its own async tasks: tab
 * policies, COD checks and wishlist changes report back into the matching loaded, failed and
 * modifyWishlist methods. A similar-products list passed to showSimilarProducts, or a freshly
 * loaded tab payload, triggers notifyDataSetChanged and so a rebind.
 */
package com.synera.android.ui.adapters;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.async.CodAsync;
import com.synera.android.async.GetProductDetailTabAsync;
import com.synera.android.async.UserProfile.ModifyWishlistAsync;
import com.synera.android.interfaces.BuyNowAddToCartDisplayListener;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.Recents.Design;
import com.synera.android.models.SimilarProducts;
import com.synera.android.models.productDetail.AddonOptionType;
import com.synera.android.models.productDetail.AddonOptionValue;
import com.synera.android.models.productDetail.AddonType;
import com.synera.android.models.productDetail.AddonTypeValue;
import com.synera.android.models.productDetail.COD;
import com.synera.android.models.productDetail.Category;
import com.synera.android.models.productDetail.Image;
import com.synera.android.models.productDetail.OptionTypeValue;
import com.synera.android.models.productDetail.ProductDetail;
import com.synera.android.models.productDetail.TabDetails;
import com.synera.android.models.productDetail.Variant;
import com.synera.android.models.productDetail.VariantSizeChart;
import com.synera.android.models.ratings.RatingsList;
import com.synera.android.models.ratings.Review;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.fragments.ProductDetailPaymentFragment;
import com.synera.android.ui.fragments.ProductDetailReturnsFragment;
import com.synera.android.ui.fragments.ProductDetailShippingFragment;
import com.synera.android.ui.fragments.ProductDetailSpecificationFragment;
import com.synera.android.ui.fragments.ProductDetailStitchingFragment;
import com.synera.android.ui.fragments.ProductDetailWithSimilarProductsFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.WrapContentDraweeView;
import com.synera.android.ui.widgets.viewpagerIndicator.ProductDetailSpecificationViewPager;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.zanlabs.widget.infiniteviewpager.InfiniteViewPager;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter implements the three async callback interfaces and is also the RippleView completion
 * listener for the cart, buy, quick-COD, designer, rating, COD-check, WhatsApp and header buttons.
 * onComplete tells these buttons apart by view id.
 */
public class ProductDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements GetProductDetailTabAsync.ProductDetailsTabLoader,
        CodAsync.CodLoader, RippleView.OnRippleCompleteListener,
        ModifyWishlistAsync.ModifyWishlistLoader {

    private static final String TAG = ProductDetailsAdapter.class.getSimpleName();
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. Position
     * 0 is always PRODUCT_DETAIL_VIEW, position 1 is the header or progress row, and every
     * position above 1 is SIMILAR_PRODUCTS_VIEW.
     */
    private static final int PRODUCT_DETAIL_VIEW = 0;
    private static final int SIMILAR_PRODUCTS_HEADER_VIEW = 1;
    private static final int SIMILAR_PRODUCTS_VIEW = 2;
    private static final int PROGRESS_VIEW = 3;
    /**
     * Images of the bound product. Pager positions are reduced modulo its size wherever the
     * current image is looked up, so a current item of 7 with 3 images selects image 1.
     */
    ArrayList<Image> mImages;
    /**
     * Wall-clock millis around a COD check. mStartTime is taken in checkForCOD right after the
     * request is queued, and mEndTime when a result or failure arrives. Their difference goes into
     * the COD analytics events.
     */
    private long mEndTime;
    private long mStartTime;
    private TabDetails mTabDetail;
    private TabLayout mTabLayout;
    private ProductDetailSpecificationViewPager mViewPager;
    private LinearLayout mProductDetailSV;
    private MaterialProgressBar mProgressWheel;
    public MaterialProgressBar progressWheelBottom;
    public LinearLayout progressWheelBottomLL;
    public RippleView retryButtonRippleView;
    private LinearLayout noInternetBottomLL;
    private RippleView mBuyNowRippleView;
    private RippleView mAddToCartRippleView;
    private RippleView mQuickCodRippleView;
    private RippleView mQuickCodOrderButtonRippleView;
    private RelativeLayout mConnectionContainerTabs;
    private LinearLayout mProgressWheelLLTabs;
    private LinearLayout mNoInternetLLTabs;
    private RippleView mRetryButtonRippleContainer;
    private GetProductDetailTabAsync productDetailTabAsync;
    private RippleView mCheckCodRippleView;
    private RippleView mDesignerNameRippleContainer;
    private LinearLayout mScrollLL;
    private EditText mTxtCheckCod;
    private TextView mProductOfferTextView;
    private TextView mTxtAvailable;
    private FragmentManager mFragmentManager;
    private Context mContext;
    private LinearLayout mCheckCodLinearLayout;
    private RippleView mRatingContainerRippleView;
    private ToggleButton mWishlistToggleButton;
    private TextView mWishListTextView;
    private Boolean mDisplayNewRatings = true;
    private TextView productSizeTextView;
    private RelativeLayout mOffersRL;
    private RelativeLayout mAvailableOffersRL;
    private LinearLayout mOffersLL;
    private RelativeLayout mRatingsRL;
    private RelativeLayout mDesignerRL;
    private RelativeLayout mDesignerRatingContainer;
    private TextView mDesignerReviewCount;
    private TextView mDesignerRatingTextView;
    private LinearLayout mProductRatingContainer;
    private TextView mProductRating;
    private ImageView mStarImageView;
    private TextView mBasedOnText;
    private TextView mReviewOpinion;
    /**
     * Base row count used by getItemCount. It gives 2 rows (detail card and progress row) while
     * similar products are enabled but not yet loaded, and 2 - 1 = 1 row (detail card only) when
     * they are disabled.
     */
    private int sNumberOfItems = 2;
    private ProductDetail mProductDetail;
    private ProductDetailListener mProductDetailListener;
    private RatingBar mRatingBar;
    private TextView mRatingStats;
    private ProductDetailWithSimilarProductsFragment mFragment;
    private InfiniteViewPager mProductImageViewPager;
    private LinearLayout mInfiniteCirclePageIndicator;
    /**
     * Set false during the bind when the product state is not "in_stock".
     */
    private boolean inStock = true;
    private COD mCod;
    private ModifyWishlistAsync mModifyWishlistAsync;
    /**
     * Guards the detail card bind so its views are filled once. onTabDetailsLoaded clears it
     * before notifyDataSetChanged so the card is rebuilt with the tab payload.
     */
    private boolean mProductLoaded = false;
    private TextView mProductName;
    private TextView mDesigerName;
    private TextView mProductPrice;
    private TextView mProductDiscountRate;
    private TextView mProductOriginalPrice;
    private RelativeLayout mainSelectSizeLayout;
    private LinearLayout mSizeLinearLayout;
    private LinearLayout mHorizontalCircleLayout;
    private HorizontalScrollView mHorizontalScrollView;
    private TextView mProductSizeTextView;
    private LinearLayout addonLinearLayout;
    private RelativeLayout mProgressWheelCod;
    /**
     * Variant id of the size circle last tapped, returned by getVarientId. It stays 0 until a size
     * is chosen.
     */
    private int mProductVariantId;
    private TextView similarProductsHeaderTextView;
    private SharedPreferencesManager mAppSharedPrefs;
    private AnimationSet mAnimationSet;
    private CodAsync mCodAsync;
    private ImageView mOfferInfoImageView;
    private TextView mShippingChargesInfoTextView;
    private RelativeLayout mReviewsContainer;
    private LinearLayout mReviewsLL;
    private TextView mMoreReviewText;
    private LinearLayout mProgressWheelLL;
    private RelativeLayout mConnectionContainer;
    private RelativeLayout mTabsRLL;
    private Button mOutOfStockButton;
    /**
     * Scroll offset stored by animateHorizontalScrollView and calculateSizeLLHeight. It is used to
     * scroll back to the size selector once the detail card is no longer the first child.
     * mCheckCodLinearLayout_Y plays the same role for the pincode row.
     */
    private int mSizeLinearLayout_Y = 0;
    private int mCheckCodLinearLayout_Y = 0;
    /**
     * Set by hideSimilarProductsView. It makes position 1 a header row even when the similar list
     * is null, and the bind then hides the header title.
     */
    private boolean mSimilarProductsEmpty = false;
    private TextView mEstimatedDeliveryDate;
    private RelativeLayout mOptionButtonsRL;
    private RippleView mOrderOnWhatsAppRippleContainer;
    private String[] mTnCStringArray;
    private String mTnCString="";
    private SimilarProducts mSimilarProductsList;
    /**
     * The previously selected size circle and its label. They are restored to the unselected look
     * when another available size is tapped.
     */
    private View lastClickCircleView=null;
    private TextView sizeText;
    private boolean isSelectSize=false;
    private TextView mVariantSizeChart;
    /**
     * Set true when a logged-out user taps the wishlist toggle, just before the login dialog is
     * requested.
     */
    private boolean mLoginFromWishlist=false;
    private Spinner ChildSpinner;
    private Spinner spinnerMain;
    private BuyNowAddToCartDisplayListener mBuyNowAddToCartDisplayListener;
    private TextView mCountDownTimerTextView;
    String mTimeRemaining="";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Indexed by top-level addon spinner position. Each entry holds the id of the addon type value
     * chosen in that spinner, and the list is exposed through getAddOnOptionIds.
     */
    private ArrayList addOnOptionsIds;
    private ArrayList addOnOptionValueIds;
    private boolean mWishlistToggleButtonChecked;
    private TextView addonTotalPrice;
    private List<AddonType> mAddOnType;
    private List<AddonOptionType> addonOptionTypes;
    private List<Variant> mProductSize;
    private List<AddonOptionValue> mAddOnOptionValue;
    private TextView stitchingTextView;
    private View SpinnerView;
    /**
     * One slot per addon type, indexed by the spinner tag. addonPriceArray and prodTimeArray hold
     * the price and production time of the current choice; updateTotalPrice sums the prices and
     * updateProdTime takes the largest time.
     */
    private double[] addonPriceArray;
    private TextView addonProdTime;
    private boolean mSimilarProductActive;
    private TextView mCountDownTimerTextViewCounter;
    private String size;
    /**
     * True when the product came without a price. The analytics tags then send "Error" as the
     * product price instead of concatenating the symbol.
     */
    private boolean priceNull=false;
    private int[] prodTimeArray;
    private Integer mAddonTypeId;
    private List<AddonOptionType> mAddonOptionTypes;
    /**
     * For each top-level spinner, in the same order, the list of addon type values it shows. The
     * spinner listener reads the chosen value's option types through it.
     */
    private ArrayList<ArrayList<AddonTypeValue>> tempAddonTypeValues;
    private String strSymbol;
    /**
     * The running promotion countdown. It is kept so that a rebind or onFragmentDestroy can cancel
     * it through removeTimer instead of leaving a second timer updating the counter.
     */
    private CountDownTimer mProductDetailTimer;


    /**
     * Only stores collaborators and creates the shared AnimationSet; no view is touched, because
     * the view fields stay null until onCreateViewHolder builds the detail holder. The context is
     * later cast to ProductDetailActivity in several methods, so it must be that activity.
     */
    public ProductDetailsAdapter(ProductDetailWithSimilarProductsFragment ProductDetailWithSimilarProductsFragment,
                                 ProductDetail productDetail,
                                 FragmentManager fragmentManager,
                                 BuyNowAddToCartDisplayListener buyNowAddToCartDisplayListener,
                                 ProductDetailListener productDetailListener,
                                 Context context,
                                 boolean similarProductActive,
                                 FirebaseRemoteConfig firebaseRemoteConfig) {

        Logger.d(TAG, "ProductDetailsAdapter created");

        mFragment = ProductDetailWithSimilarProductsFragment;
        mProductDetail = productDetail;

        EventManager.log("Product detail id : " + mProductDetail.getId());

        mAppSharedPrefs = new SharedPreferencesManager(context);

        mAnimationSet = new AnimationSet(false);

        mFragmentManager = fragmentManager;

         this.mBuyNowAddToCartDisplayListener = buyNowAddToCartDisplayListener;

        mContext = context;

        mProductDetailListener = productDetailListener;

        mSimilarProductActive = similarProductActive;

        mFirebaseRemoteConfig = firebaseRemoteConfig;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when a similar-product row is requested while mSimilarProductsList is still
        // null.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == PRODUCT_DETAIL_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_images, parent, false);

            // Casting the layout params requires the RecyclerView to use a
            // StaggeredGridLayoutManager. setFullSpan makes the detail card span every column of
            // the grid.
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            lp.setFullSpan(true);
            view.setLayoutParams(lp);

            viewHolder = new ProductDetailHolder(view);

        } else if (viewType == PROGRESS_VIEW) {
            // The progress row reuses the no-internet layout, and ProgressViewHolder picks its
            // progress and no-internet parts out of it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);

            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            lp.setFullSpan(true);
            view.setLayoutParams(lp);

            viewHolder = new ProgressViewHolder(view);

        } else if (viewType == SIMILAR_PRODUCTS_VIEW) {
            if (mSimilarProductsList == null) {
                // let the progress show
            } else {
                // Creating the first similar card hides the bottom progress row, since the list
                // has arrived.
                hideProgressView();
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_search_result, parent, false);
                viewHolder = new SimilarProductsHolder(view);
            }
        } else if (viewType == SIMILAR_PRODUCTS_HEADER_VIEW) {

            // The header also spans all columns, while similar cards take one column each.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_similar_header, parent, false);

            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            lp.setFullSpan(true);
            view.setLayoutParams(lp);

            viewHolder = new SimilarProductHeader(view);

        }

        return viewHolder;
    }
    

    /**
     * Runs for every row. For the detail card it does a one-time fill of price, offers, sizes,
     * ratings, wishlist, addons, tabs, COD and listeners, in a fixed order. For the progress row
     * it shows the spinner and asks the fragment for similar products. For cards it maps the
     * adapter position to a design, and for the header it fills the "view more" links.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        Logger.d(TAG, "onBindViewHolder");

        // Read on every bind, so the detail card and each similar card follow the current remote
        // config value of the new-rating layout switch.
        mDisplayNewRatings = mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey("display_new_rating"));

        // The detail card is filled only while mProductLoaded is false, so scrolling it off and
        // back does not rerun the work or restart the timer. onTabDetailsLoaded resets the flag to
        // force one refill.
        if (holder instanceof ProductDetailHolder && !mProductLoaded) {

            Logger.d(TAG, "onBindViewHolder ProductDetailHolder");

            mProductLoaded = true;

            final ProductDetailHolder ProductDetailViewHolder = (ProductDetailHolder) holder;

            // Hides the pincode COD check for currencies other than the one with hex symbol
            // "20B9".
            viewCheckCodLayout();

            initOrderOnWhatsappRippleContainer();

            // Sets mImages, which the dot indicator, the designer click and the WhatsApp share all
            // read.
            showProductImages(mProductDetail.getImages(), ProductDetailViewHolder);

            // strSymbol is set only here and is read later by the price lines and the event
            // tags. Those tags call strSymbol.concat, so they need this bind to have run first.
            strSymbol = Utils.getCurrencySymbol(mProductDetail.getHexSymbol(),
                    mProductDetail.getStrCurrencySymbol(),
                    mProductDetail.getSymbol());

            mProductName.setText(mProductDetail.getTitle());

            // The offer line shows only for a non-null, non-empty message. The info icon further
            // needs a non-empty terms array.
            if (mProductDetail.getProductOffer()!=null && mProductDetail.getProductOffer().getMsg()!=null && !mProductDetail.getProductOffer().getMsg().equals("")) {
                mProductOfferTextView.setText(mProductDetail.getProductOffer().getMsg());
                mProductOfferTextView.setVisibility(View.VISIBLE);
                if (mProductDetail.getProductOffer().getTnc()!=null && mProductDetail.getProductOffer().getTnc().length>0) {
                    mOfferInfoImageView.setVisibility(View.VISIBLE);
                    mTnCStringArray =mProductDetail.getProductOffer().getTnc();
                    // Reset before appending so a refill does not duplicate points. For the terms
                    // ["A", "B"] the loop builds "•  A\n\n•  B\n\n", and trim drops the trailing
                    // blank lines, leaving "•  A\n\n•  B".
                    mTnCString = "";
                    for (String point : mTnCStringArray) {
                        mTnCString+="\u2022  "+point+"\n\n";
                    }
                    mTnCString =mTnCString.trim();
                    // The dialog reads the offer message and mTnCString at tap time, so it shows
                    // the values from the latest fill.
                    mOfferInfoImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                                    (Context.LAYOUT_INFLATER_SERVICE);
                            View customDialogView = inflater.inflate(R.layout.dialog_tnc, null);
                            alertDialogBuilder.setView(customDialogView);

                            TextView dialogTitle = (TextView) customDialogView.findViewById(R.id.titleTextView);
                            dialogTitle.setText(mProductDetail.getProductOffer().getMsg());

                            TextView dialogContent = (TextView) customDialogView.findViewById(R.id.tnCTextView);
                            dialogContent.setText(mTnCString);

                            final AlertDialog alertDialog = alertDialogBuilder.create();

                            Button okButton = (Button) customDialogView.findViewById(R.id.okButton);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });

                            // The cancelable flags are set on the shown dialog, so a back press or
                            // an outside tap dismisses it as well as the OK button.
                            alertDialog.show();
                            alertDialog.setCancelable(true);
                            alertDialog.setCanceledOnTouchOutside(true);
                        }
                    });
                }else{
                    mOfferInfoImageView.setVisibility(View.GONE);
                }
            }else{
                mProductOfferTextView.setVisibility(View.GONE);
                mOfferInfoImageView.setVisibility(View.GONE);
            }

            // Price and discount price are compared with equals, so 1999.0 against 1499.0 takes
            // the discount path. On that path getDiscountPrice must be non-null, and getHexSymbol
            // must be non-null whenever a price exists.
            if(mProductDetail.getPrice()!=null) {
                priceNull=false;
                if (!mProductDetail.getPrice().equals(mProductDetail.getDiscountPrice())) {
                    // For the "20B9" hex symbol the amounts are truncated to whole numbers, so a
                    // discount price of 1499.9 shows as "<symbol> 1499" and a percent of 25.0 as
                    // "25% OFF". Other currencies keep the decimal form, such as "1499.9".
                    if(mProductDetail.getHexSymbol().equalsIgnoreCase("20B9")) {
                        mProductPrice.setText(strSymbol + " " + mProductDetail.getDiscountPrice().intValue());
                        mProductDiscountRate.setText(mProductDetail.getDiscountPercent().intValue() + "% OFF");
                        mProductOriginalPrice.setText(strSymbol + " " + mProductDetail.getPrice().intValue());
                    }else{
                        mProductPrice.setText(strSymbol + " " + mProductDetail.getDiscountPrice());
                        mProductDiscountRate.setText(mProductDetail.getDiscountPercent() + "% OFF");
                        mProductOriginalPrice.setText(strSymbol + " " + mProductDetail.getPrice());
                    }
                    // Strike-through is OR-ed into the existing paint flags, so other flags on the
                    // original price are kept.
                    mProductOriginalPrice.setPaintFlags(mProductOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    if (mProductDetail.getHexSymbol().equalsIgnoreCase("20B9")) {
                        mProductPrice.setText(strSymbol + " " + mProductDetail.getPrice().intValue());
                    } else {
                        mProductPrice.setText(strSymbol + " " + mProductDetail.getPrice());
                    }
                    // An undiscounted product shows one price and blanks the original price text.
                    // The discount rate text is left as the layout has it.
                    mProductOriginalPrice.setText("");
                }
            }else{
                // A missing price is reported to the event log, Crashlytics and Firebase Crash
                // with the fragment's and the product's ids, and the card shows "Error".
                EventManager.log("Price null "+mProductDetail.getId());
                Crashlytics.logException(new Throwable(TAG + " Price Null\n" +
                        mFragment.getProductDetailId() + mProductDetail.getId()));
                FirebaseCrash.report(new Exception(TAG + " Price Null\n" +
                        mFragment.getProductDetailId() + mProductDetail.getId()));
                priceNull=true;
                mProductPrice.setText("Error");
                mProductOriginalPrice.setText("");
            }

            // Started on every fill; startTimer cancels any running countdown first.
            startTimer(mProductDetail);

            // getVariants must be non-null. An empty list hides the whole size selector.
            if (mProductDetail.getVariants().size() != 0) {
                // The shared AnimationSet is reset and given a fade-in for the size selector. The
                // same set is reused for the tab and progress fades elsewhere.
                mAnimationSet.reset();
                mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mainSelectSizeLayout));

                showProductSizeInfo(mProductDetail.getVariants(), ProductDetailViewHolder);
            } else {
                mainSelectSizeLayout.setVisibility(View.GONE);
            }

            // These helpers read only mProductDetail and the cached views. initReviewsContainer
            // has to run before the rating bar check further down, because that check reads the
            // rating it sets.
            showProductOffers();
            showEstimatedDeliveryDays();
            initRatingsContainer();
            initReviewsContainer();

            // With the new layout only the compact rating badge is shown; otherwise only the
            // rating bar container is shown.
            if (mDisplayNewRatings) {

                mRatingsRL.setVisibility(View.VISIBLE);
                mRatingContainerRippleView.setVisibility(View.GONE);
            } else {
                mRatingContainerRippleView.setVisibility(View.VISIBLE);
                mRatingsRL.setVisibility(View.GONE);
            }

            // setChecked here does not reach updateWishlistButton, because the change listener is
            // attached further down.
            if (mProductDetail.getWishlistId() != null) {
                mWishlistToggleButton.setChecked(true);
                mWishlistToggleButton.getBackground().setColorFilter(mContext.getResources().getColor(R.color.red_wishlist), PorterDuff.Mode.MULTIPLY);

            } else {
                mWishlistToggleButton.setChecked(false);
                mWishlistToggleButton.getBackground().setColorFilter(mContext.getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);
            }

            // The count is shown in brackets, e.g. "(12)", and setWishlistCountLayoutParams shifts
            // its label by digit count.
            if (mProductDetail.getWishlistCount() != null) {
                mWishListTextView.setText("(" + mProductDetail.getWishlistCount() + ")");
                setWishlistCountLayoutParams();
            }

            // Addon spinners are built only when the product has addon types and the customization
            // dropdown flag is on. getAddonTypes must be non-null.
            if (mProductDetail.getAddonTypes().size() != 0 && mFirebaseRemoteConfig.getBoolean(EventManager.CUSTOMIZATION_DROPDOWN)) {

                Logger.d(TAG, "Calling product details getAddonTypes()");

                addonType(mProductDetail.getAddonTypes(), ProductDetailViewHolder, strSymbol);
            }

            // underline Designer name
            String soldByText = "Sold by: ";
            // "Sold by: " is 9 characters, so for a designer named "Abc" the underline and bold
            // spans cover indexes 9 to 12, which is the name only.
            SpannableString designerName = new SpannableString(soldByText +
                    mProductDetail.getDesigner().getName().trim());
            designerName.setSpan(new UnderlineSpan(), soldByText.length(), designerName.length(), 0);
            designerName.setSpan(new StyleSpan(Typeface.BOLD), soldByText.length(), designerName.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mDesigerName.setText(designerName);

            if(mProductDetail.getShippingChargesInfo() != null) {
                mShippingChargesInfoTextView.setText(mProductDetail.getShippingChargesInfo());
            } else {
                mShippingChargesInfoTextView.setVisibility(View.GONE);
            }

            // In the designer app the designer name gets no click listener.
            if (!Utils.isDesignerApp(mContext)) {
                mDesignerNameRippleContainer.setOnRippleCompleteListener(this);
            }

            if (mProductDetail.getVariantSizeChart()!=null) {
                mVariantSizeChart.setVisibility(View.VISIBLE);
            } else {
                mVariantSizeChart.setVisibility(View.GONE);
            }

            // Click handling for these buttons lives in onComplete, which tells them apart by id.
            mAddToCartRippleView.setOnRippleCompleteListener(this);
            mBuyNowRippleView.setOnRippleCompleteListener(this);
            mQuickCodRippleView.setOnRippleCompleteListener(this);
            mQuickCodOrderButtonRippleView.setOnRippleCompleteListener(this);

            // The size chart link is underlined over its whole text. A tap hands the product's
            // chart to the listener.
            Spannable sizeChart = new SpannableString(mContext.getResources().getString(R.string.size_chart));
            sizeChart.setSpan(new UnderlineSpan(), 0, sizeChart.length(), 0);
            mVariantSizeChart.setText(sizeChart);
            mVariantSizeChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProductDetailListener.onVariantSizeChartClicked(mProductDetail.getVariantSizeChart());
                }
            });


            // A pincode saved by an earlier COD check is prefilled, so the user can check again
            // without typing.
            String pincode = mAppSharedPrefs.getPincode();

            if (pincode != null && !pincode.equalsIgnoreCase("")) {
                mTxtCheckCod.setText(pincode);
            }

            // Quick COD needs both the remote flag and the stored per-user setting. The
            // sticky-button flag then picks which of the two quick-COD buttons is visible, and the
            // other is hidden.
            if (mFirebaseRemoteConfig.getBoolean(EventManager.QUICK_COD)
                    && mAppSharedPrefs.getQuickCodEnabled()) {

                if (mFirebaseRemoteConfig.getBoolean(EventManager.STICKY_BUTTON)) {

                    mQuickCodRippleView.setVisibility(View.VISIBLE);
                    mQuickCodOrderButtonRippleView.setVisibility(View.GONE);

                } else {
                    mQuickCodOrderButtonRippleView.setVisibility(View.VISIBLE);
                    mQuickCodRippleView.setVisibility(View.GONE);
                }
            } else {
                mQuickCodRippleView.setVisibility(View.GONE);
                mQuickCodOrderButtonRippleView.setVisibility(View.GONE);
            }
            // Shown only when the designer has a rating and the remote flag is on. Formatting with
            // "#.0" and US symbols rounds to one decimal: 3.96 becomes "4.0" and picks the
            // rating_4 color, while 0.4 becomes ".4", whose integer part 0 hides the badge.
            if(mProductDetail.getDesignerRating() != null
                    && mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey("display_designer_rating"))){
                DecimalFormat dec = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
                String designerRatingString = dec.format(mProductDetail.getDesignerRating());
                Float rating = Float.parseFloat(designerRatingString);
                mDesignerRatingTextView.setText(designerRatingString);

                if (mProductDetail.getDesigner().getPositiveReviews()!=null
                        && !mProductDetail.getDesigner().getPositiveReviews().equalsIgnoreCase("")) {
                    mDesignerReviewCount.setVisibility(View.VISIBLE);
                    mDesignerReviewCount.setText(mProductDetail.getDesigner().getPositiveReviews());
                } else {
                    mDesignerReviewCount.setVisibility(View.GONE);

                }
                Drawable designerRatingBackground = mDesignerRatingContainer.getBackground();
                // Colors go by the integer part: 1 to 4 use rating_1 to rating_4, and 5 also uses
                // rating_4. Other values leave the background filter unchanged.
                if (rating.intValue() == 1) {
                    designerRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_1), PorterDuff.Mode.SRC_ATOP);
                } else if (rating.intValue() == 2) {
                    designerRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_2), PorterDuff.Mode.SRC_ATOP);
                } else if (rating.intValue() == 3) {
                    designerRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_3), PorterDuff.Mode.SRC_ATOP);
                } else if (rating.intValue() == 4) {
                    designerRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_4), PorterDuff.Mode.SRC_ATOP);
                } else if (rating.intValue() == 5) {
                    designerRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_4), PorterDuff.Mode.SRC_ATOP);
                }

                if(rating.intValue()==0){
                    mDesignerRatingContainer.setVisibility(View.GONE);
                    mDesignerReviewCount.setVisibility(View.GONE);
                }
            } else {
                mDesignerRatingContainer.setVisibility(View.GONE);
                mDesignerReviewCount.setVisibility(View.GONE);
            }

            // Looks up the tab area's progress, no-internet and retry views before either tab path
            // below uses them.
            initTabViews(mTabsRLL, ProductDetailViewHolder);

            // getState must be non-null. Any state other than "in_stock", ignoring case and
            // surrounding spaces, swaps the purchase buttons for the out-of-stock button, both on
            // the host and in the card.
            if (!mProductDetail.getState().trim().equalsIgnoreCase("in_stock")) {
                inStock = false;

                mBuyNowAddToCartDisplayListener.showOutOfStockButton();

                showOutOfStockButton();

            }

            // Called in both stock cases; for an out-of-stock product it runs after the
            // out-of-stock calls.
            mBuyNowAddToCartDisplayListener.showBuyNowAddToCartButtons();

            // Tab policies are cached in shared preferences as raw JSON. If present, they are
            // parsed and the pager and tabs are built at once; otherwise loadTabDetails fetches
            // them. onTabDetailsLoaded then stores the body and refills the card, which takes this
            // cached branch.
            if(!mAppSharedPrefs.getTabDetails().equals("")) {
                Logger.d(TAG, "loading tabs from sharedpreference");
                Gson gson = new Gson();
                String tabDetailsBody = mAppSharedPrefs.getTabDetails();
                mTabDetail = gson.fromJson(tabDetailsBody, TabDetails.class);
                setupViewPager(ProductDetailViewHolder);
                setupTabs(ProductDetailViewHolder);
            } else {
                Logger.d(TAG, "loading tabs from api");
                loadTabDetails();
            }

            mCheckCodRippleView.setOnRippleCompleteListener(this);
            mRatingContainerRippleView.setOnRippleCompleteListener(this);

            // Reports the rating back to the calling listing through the activity result, but only
            // when the product has ratings.
            if(mRatingBar.getRating() > 0.0f
                    && mProductDetail.getTotalReview() != null
                    && mProductDetail.getTotalReview() > 0) {
                refreshRatingValueOfSourceListing();
            }

            mWishlistToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // modifyWishlist calls getStatus on this task before replacing it, so a task
                    // must exist before the first toggle.
                    if (mModifyWishlistAsync == null) {
                        mModifyWishlistAsync = new ModifyWishlistAsync(ProductDetailsAdapter.this, mContext);
                    }
                    updateWishlistButton(false, isChecked);
                }
            });

            // getLatestReviews may be null; showReviews hides the block in that case.
            showReviews(mProductDetail.getLatestReviews(), ProductDetailViewHolder);

        } else if (holder instanceof ProgressViewHolder) {
            // The row is reused for the bottom progress: the retry button and no-internet view are
            // hidden and only the spinner is shown.
            retryButtonRippleView.setVisibility(View.GONE);
            noInternetBottomLL.setVisibility(View.GONE);
            progressWheelBottomLL.setVisibility(View.VISIBLE);
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);

            // Only the progress row at position 1 starts the load, and only while no list has
            // arrived. showSimilarProducts later stores the list and rebinds every row.
            if (position == 1 && mSimilarProductsList == null) {
                mFragment.loadSimilarProducts();
            }

        } else if (holder instanceof SimilarProductsHolder) {

            // A list with no designs hides the header title and the bottom progress instead of
            // filling the card.
            if (mSimilarProductsList == null || mSimilarProductsList.getDesigns().size()<=0) {
                similarProductsHeaderTextView.setVisibility(View.GONE);
                hideProgressView();
            } else {
                // Positions 0 and 1 are the detail card and the header, so position 2 shows design
                // 0. getItemCount adds 2 to the design count, so the last position maps to the
                // last design.
                int newPosition = position - 2;
                final Design design = mSimilarProductsList.getDesigns().get(newPosition);
                SimilarProductsHolder SimilarProductsViewHolder = (SimilarProductsHolder) holder;
                addSimilarProducts(design, SimilarProductsViewHolder);
            }
        } else if (holder instanceof SimilarProductHeader) {
            // The header needs the product for the designer, category and offer links.
            if (mProductDetail == null)
                return;

            // After hideSimilarProductsView, the header keeps its links but drops the title.
            if (mSimilarProductsEmpty) {
                similarProductsHeaderTextView.setVisibility(View.GONE);
            }

            // The offer link appears only for a non-empty offer message with a key, because the
            // click handler passes that key to the listing screen.
            if (mProductDetail.getProductOffer()!=null
                    && mProductDetail.getProductOffer().getMsg()!=null
                    && !mProductDetail.getProductOffer().getMsg().equals("")
                    && mProductDetail.getProductOffer().getKey()!=null
                    && mProductDetail.getProductOffer().getKey()!=null) {

                ((SimilarProductHeader) holder).productsByOfferTV.setText("View More "
                        + mProductDetail.getProductOffer().getMsg() + " Products");
                ((SimilarProductHeader) holder).similarProductsByOfferRippleView.setVisibility(View.VISIBLE);
                ((SimilarProductHeader) holder).similarProductsByOfferRippleView.setOnRippleCompleteListener(this);
            } else {
                ((SimilarProductHeader) holder).similarProductsByOfferRippleView.setVisibility(View.GONE);
            }

            ((SimilarProductHeader) holder).productsByDesignerTV.setText("View More Products By "
                    + mProductDetail.getDesigner().getName());
            ((SimilarProductHeader) holder).productsByCategoryTV.setText("View More " +
                    mProductDetail.getType());

            ((SimilarProductHeader) holder).similarProductsByDesignerRippleView.setOnRippleCompleteListener(this);
            ((SimilarProductHeader) holder).similarProductsByCategoryRippleView.setOnRippleCompleteListener(this);

        }
    }

    /**
     * Places the count label under the wishlist icon, with a left margin chosen by digit count:
     * above 9999 it is -7dp, above 999 -5dp, above 99 0dp, above 9 5dp, else 7dp. A count of 150
     * thus uses 0dp. The count must be non-null because the comparisons unbox it.
     */
    private void setWishlistCountLayoutParams() {
        if (mProductDetail.getWishlistCount() > 9999) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, R.id.wishlistIcon);
            lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.wishlistIcon);
            lp.setMargins(DensityUtils.getPxFromDp(-7f), DensityUtils.getPxFromDp(5f), 0, 0);
            mWishListTextView.setLayoutParams(lp);
        } else if (mProductDetail.getWishlistCount() > 999) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, R.id.wishlistIcon);
            lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.wishlistIcon);
            lp.setMargins(DensityUtils.getPxFromDp(-5f), DensityUtils.getPxFromDp(5f), 0, 0);
            mWishListTextView.setLayoutParams(lp);
        } else if (mProductDetail.getWishlistCount() > 99) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, R.id.wishlistIcon);
            lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.wishlistIcon);
            lp.setMargins(DensityUtils.getPxFromDp(0f), DensityUtils.getPxFromDp(5f), 0, 0);
            mWishListTextView.setLayoutParams(lp);
        } else if (mProductDetail.getWishlistCount() > 9) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, R.id.wishlistIcon);
            lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.wishlistIcon);
            lp.setMargins(DensityUtils.getPxFromDp(5f), DensityUtils.getPxFromDp(5f), 0, 0);
            mWishListTextView.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, R.id.wishlistIcon);
            lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.wishlistIcon);
            lp.setMargins(DensityUtils.getPxFromDp(7f), DensityUtils.getPxFromDp(5f), 0, 0);
            mWishListTextView.setLayoutParams(lp);
        }
    }

    /**
     * Formats the date from Utils.getDeliveryMillis, with no extra production days, as a two-digit
     * day, short English month and four-digit year. A null day count hides the line.
     * updateProdTime uses the same pattern with the addon production time.
     */
    private void showEstimatedDeliveryDays() {
        if (mProductDetail.getEstimatedDeliveryDaysCount()!= null) {
            mEstimatedDeliveryDate.setVisibility(View.VISIBLE);
            Long deliveryMillis = Utils.getDeliveryMillis(mProductDetail.getEstimatedDeliveryDaysCount(), 0);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            String date = "Estimated delivery: " + dateFormat.format(new Date(deliveryMillis));
            mEstimatedDeliveryDate.setText(date);
        } else {
            mEstimatedDeliveryDate.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty offers list gives one bold 15sp bullet line per offer, with a 5dp top margin on
     * every line after the first. Without that list, a product offer with a non-empty message and
     * a non-null terms array gives a single line and makes the section visible. Otherwise the
     * section is hidden.
     */
    private void showProductOffers() {
        if (mProductDetail.getOffers() != null && mProductDetail.getOffers().size()>0) {
            Integer length = mProductDetail.getOffers().size();
            String bullets = "\u25cf";
            // Cleared first, because this runs on each fill of the card and would otherwise append
            // the offers again.
            mOffersLL.removeAllViews();
            for (Integer i = 0; i < length ; i++){
                TextView textView = new TextView(mContext);
                textView.setText(bullets + "  " + mProductDetail.getOffers().get(i));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f );
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setTextColor(mContext.getResources().getColor(R.color.background_color));
                if (i != 0) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, DensityUtils.getPxFromDp(5f), 0, 0);
                    textView.setLayoutParams(lp);
                }
                mOffersLL.addView(textView);
            }
        } else if (mProductDetail.getProductOffer()!=null && mProductDetail.getProductOffer().getMsg()!=null && !mProductDetail.getProductOffer().getMsg().equals("") && mProductDetail.getProductOffer().getTnc()!=null){
            mOffersRL.setVisibility(View.VISIBLE);
            mOffersLL.removeAllViews();
            String bullets = "\u25cf";
            TextView textView = new TextView(mContext);
            textView.setText(bullets + "  " + mProductDetail.getProductOffer().getMsg());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f );
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            textView.setTextColor(mContext.getResources().getColor(R.color.background_color));
            mOffersLL.addView(textView);
        }
        else {
            mOffersRL.setVisibility(View.GONE);
        }
    }

    /**
     * Analytics for the "view more by designer" link, recording the designer id, the name and this
     * class's tag as the source.
     */
    private void tagDesignerClicked() {
        int id = mProductDetail.getDesigner().getId();
        String designerName = mProductDetail.getDesigner().getName();

        EventManager.log("Designer Clicked. " + mProductDetail.getId().toString() + " " + designerName);
        HashMap<String,String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Designer Id",String.valueOf(id));
        map.put("Designer Name",designerName);
        map.put("Source", TAG);
        EventManager.tagEvent("Designers List Designer Clicked", map);
    }

    /**
     * The WhatsApp order button needs the remote flag and a non-empty contacts JSON in
     * preferences. The listener is attached even when the button ends up hidden.
     */
    private void initOrderOnWhatsappRippleContainer() {
        if(mFirebaseRemoteConfig.getBoolean(EventManager.ORDER_ON_WHATSAPP)) {
            mOrderOnWhatsAppRippleContainer.setOnRippleCompleteListener(this);

            String contactsJsonString = mAppSharedPrefs.getSyneraContactsJSON();

            if(TextUtils.isEmpty(contactsJsonString)) {
                mOrderOnWhatsAppRippleContainer.setVisibility(View.GONE);
            }

        } else {
            mOrderOnWhatsAppRippleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The progress row may not exist, for example when similar products are disabled, so its
     * layout is checked for null.
     */
    public void hideProgressView() {
        if (progressWheelBottomLL != null) {
            progressWheelBottomLL.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the compact rating badge. The average is parsed from its string form and rounded with
     * "#.#", so 4.26 becomes 4.3. The background is red for (0, 2], orange for (2, 3.5] and green
     * for (3.5, 5]. refreshRatings and onReviewSubmitted call this again after they update the
     * product.
     */
    private void initRatingsContainer() {
        mRatingsRL.setVisibility(View.VISIBLE);
        Double averageRating=null;
        if(mProductDetail.getAverageRating()==null)
            averageRating=0.0;
        else
            averageRating=Double.parseDouble(mProductDetail.getAverageRating().toString());

        final Float rating = Float.valueOf(new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US)).format(averageRating));
        mProductRating.setText(String.valueOf(rating));
        Drawable productRatingBackground = mProductRatingContainer.getBackground();
        if(rating > 0 && rating <= 2){
            productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_red), PorterDuff.Mode.SRC_ATOP);
        }else if(rating > 2 && rating <= 3.5){
            productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_orange), PorterDuff.Mode.SRC_ATOP);
        }else if (rating > 3.5 && rating <= 5) {
            productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
        }
        if (mProductDetail.getReviewOpinion()!=null && !mProductDetail.getReviewOpinion().equalsIgnoreCase("")
                ) {
            mReviewOpinion.setText(mProductDetail.getReviewOpinion());
        }else {
            mReviewOpinion.setVisibility(View.GONE);
        }

        // With a positive rating count, the underlined "based on N ratings" line and the star are
        // shown; 12 gives "based on 12 ratings".
        if (mProductDetail.getTotalReview() != null && mProductDetail.getTotalReview() != 0 && rating!=null) {
            mBasedOnText.setVisibility(View.VISIBLE);
            mStarImageView.setVisibility(View.VISIBLE);
            String basedOn = "based on " + mProductDetail.getTotalReview() + " ratings";
            Spannable underline = new SpannableString(basedOn);
            underline.setSpan(new UnderlineSpan(), 0, underline.length(), 0);
            mBasedOnText.setText(underline);
        }
        else{
            // Without ratings this branch overrides the band color and opinion text set above,
            // showing "New" in green with a prompt to rate first.
            productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
            mProductRating.setText("New");
            mStarImageView.setVisibility(View.GONE);
            mBasedOnText.setVisibility(View.GONE);
            mReviewOpinion.setVisibility(View.VISIBLE);
            mReviewOpinion.setText("Be the first one to review");
        }

        // The listener captures the rating computed in this call, so each refresh installs a new
        // one. Taps scroll to the inline reviews when that block is enabled and has entries;
        // otherwise they open the ratings screen through the listener.
        mRatingsRL.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                EventManager.log("Ratings clicked "+mProductDetail.getId().toString());

                if(mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey("display_review_block"))
                        && mProductDetail.getLatestReviews() != null
                        && mProductDetail.getLatestReviews().size() != 0) {
                    mFragment.scrollToReviews();
                } else {
                    mProductDetailListener.onRatingContainerClicked(mProductDetail, rating);
                }
            }
        });
    }

    /**
     * Feeds the older rating bar. The bar gets the average rounded with "#.##", so 3.456 becomes
     * 3.46, while the stats text uses the unrounded value: "3.456/5.0 based on 12 ratings".
     * getAverageRating must hold a Double here because of the cast.
     */
    private void initReviewsContainer(){


        Double averageRating=null;
        if(mProductDetail.getAverageRating() == null){
            averageRating=0.0;
        }
        else{
            averageRating=(Double) mProductDetail.getAverageRating();
        }

        float rating = Float.valueOf(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(averageRating));

        // The value set here is what the bind later checks before reporting the rating to the
        // calling listing.
        mRatingBar.setRating(rating);

        int totalReview;
        if (mProductDetail.getTotalReview() == null) {
            totalReview = 0;
        } else {
            totalReview = mProductDetail.getTotalReview();
        }

        if (totalReview > 0) {
            mRatingStats.setText(averageRating + "/5.0 based on " + totalReview + " ratings");
        } else {
            mRatingStats.setText("No reviews yet. Be the first one to review!");
        }
    }

    /**
     * Only the false path of mFromLoginBroadcast does anything. When logged out, the toggle is
     * reset to unchecked and the login dialog is requested. mLoginFromWishlist records that the
     * login came from the wishlist button.
     */
    private void updateWishlistButton(boolean mFromLoginBroadcast, boolean isChecked) {
        if (!mFromLoginBroadcast) {
            if (mAppSharedPrefs.getLoggedIn()) {
                modifyWishlist(isChecked);
                animateWishListButton(isChecked);
            } else {
                mLoginFromWishlist = true;
                // Unchecking fires the attached change listener again with isChecked false, which
                // comes back here while the user is still logged out.
                mWishlistToggleButton.setChecked(false);
                mAppSharedPrefs.setLoginFragmentShown(false);
                mProductDetailListener.showLoginDialog();
            }
        }
    }

    /**
     * When checked, the background starts white-multiplied and a red filter fades in from alpha 0
     * to 1. When unchecked, it starts red-multiplied and the red fades out to alpha 0. Both run
     * for 1000ms alongside a scale pulse of 1, 1.3, 1 on both axes.
     */
    private void animateWishListButton(boolean isChecked){
        final int red = mContext.getResources().getColor(R.color.red_wishlist);
        final ValueAnimator mColorAnimationWhiteRed = ObjectAnimator.ofFloat(0f, 1f);
        final ValueAnimator mColorAnimationRedWhite = ObjectAnimator.ofFloat(1f, 0f);

        if (isChecked) {
            mWishlistToggleButton.getBackground().setColorFilter(mContext.getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);
            mColorAnimationWhiteRed.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float mul = (Float) animation.getAnimatedValue();
                    int alphaOrange = Utils.adjustAlpha(red, mul);
                    mWishlistToggleButton.getBackground().setColorFilter(alphaOrange, PorterDuff.Mode.SRC_ATOP);

                    // At alpha 0 the filter is removed entirely rather than left as a transparent
                    // red.
                    if (mul == 0.0) {
                        mWishlistToggleButton.getBackground().setColorFilter(null);
                    }
                }
            });
            mColorAnimationWhiteRed.setDuration(1000);
            mColorAnimationWhiteRed.start();

            AnimatorSet animatorset = new AnimatorSet();
            animatorset.playTogether(android.animation.ObjectAnimator.ofFloat(mWishlistToggleButton, "scaleY", new float[]{1f, 1.3f, 1f}).setDuration(1000),
                    android.animation.ObjectAnimator.ofFloat(mWishlistToggleButton, "scaleX", new float[]{1f, 1.3f, 1f}).setDuration(1000));
            animatorset.start();

        } else {
            mWishlistToggleButton.getBackground().setColorFilter(mContext.getResources().getColor(R.color.red_wishlist), PorterDuff.Mode.MULTIPLY);
            mColorAnimationRedWhite.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float mul = (Float) animation.getAnimatedValue();
                    int alphaOrange = Utils.adjustAlpha(red, mul);
                    mWishlistToggleButton.getBackground().setColorFilter(alphaOrange, PorterDuff.Mode.SRC_ATOP);

                    if (mul == 0.0) {
                        mWishlistToggleButton.getBackground().setColorFilter(null);
                    }
                }
            });
            mColorAnimationRedWhite.setDuration(1000);
            mColorAnimationRedWhite.start();

            AnimatorSet animatorset = new AnimatorSet();
            animatorset.playTogether(android.animation.ObjectAnimator.ofFloat(mWishlistToggleButton, "scaleY", new float[]{1f, 1.3f, 1f}).setDuration(1000),
                    android.animation.ObjectAnimator.ofFloat(mWishlistToggleButton, "scaleX", new float[]{1f, 1.3f, 1f}).setDuration(1000));
            animatorset.start();
        }
    }

    /**
     * Hands the current rating bar value back as the activity result under "product_rating".
     * mContext must be a ProductDetailActivity.
     */
    public void refreshRatingValueOfSourceListing() {
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putFloat("product_rating", mRatingBar.getRating());
        i.putExtras(b);
        ((ProductDetailActivity) mContext).setResult(Activity.RESULT_OK, i);
    }

    /**
     * Hides the pincode row only when a hex symbol is present and differs from "20B9", so a
     * missing symbol keeps the row visible.
     */
    private void viewCheckCodLayout() {
        if (mProductDetail != null && mProductDetail.getHexSymbol() != null &&
                !mProductDetail.getHexSymbol().equalsIgnoreCase("20B9")) {
            mCheckCodLinearLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Hides the buy-now, add-to-cart and both quick-COD buttons in favor of the out-of-stock
     * button.
     */
    private void showOutOfStockButton() {
        mOutOfStockButton.setVisibility(View.VISIBLE);
        mBuyNowRippleView.setVisibility(View.GONE);
        mAddToCartRippleView.setVisibility(View.GONE);
        mQuickCodRippleView.setVisibility(View.GONE);
        mQuickCodOrderButtonRippleView.setVisibility(View.GONE);
    }

    /**
     * setupWithViewPager builds the tabs from the pager adapter's titles, so it must run after
     * setupViewPager has set the adapter. Selecting a tab moves the pager to the same index.
     */
    private void setupTabs(final ProductDetailHolder ProductDetailViewHolder) {
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Caches the tab area's views in fields used by loadTabDetails, setupViewPager and the failure
     * callback. It replaces the progress wheel set by the holder with the one inside the tab area.
     * Retry refetches the tab policies.
     */
    private void initTabViews(RelativeLayout tabLL, final ProductDetailHolder ProductDetailViewHolder) {
        mConnectionContainerTabs = (RelativeLayout) tabLL.findViewById(R.id.connectionContainerTabs);
        mNoInternetLLTabs = (LinearLayout) tabLL.findViewById(R.id.noInternetLL);
        mRetryButtonRippleContainer = (RippleView) mTabsRLL.findViewById(R.id.retry_button_ripple_container);
        mRetryButtonRippleContainer.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                loadTabDetails();
            }
        });

        mProgressWheelLLTabs = (LinearLayout) tabLL.findViewById(R.id.progressWheelLL);
        mProgressWheel = (MaterialProgressBar) tabLL.findViewById(R.id.progressWheel);
        mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
    }
    /**
     * Builds the detail tabs in this order: Specification when the product exists, then Shipping,
     * Payments and Returns from mTabDetail, then Stitching when the product offers stitching. A
     * normal product thus gets four or five tabs.
     */
    private void setupViewPager(ProductDetailHolder ProductDetailViewHolder) {
        ViewPagerAdapterSpecs adapterSpecs = new ViewPagerAdapterSpecs(mFragmentManager);

        if (mProductDetail != null) {
            ProductDetailSpecificationFragment fragSpecs = ProductDetailSpecificationFragment.newInstance(mProductDetail);
            adapterSpecs.addFragment(fragSpecs, "Specification");
        }

        ProductDetailShippingFragment productDetailShippingFragment =
                ProductDetailShippingFragment.newInstance(mTabDetail);
        adapterSpecs.addFragment(productDetailShippingFragment, "Shipping");

        ProductDetailPaymentFragment productDetailPaymentFragment =
                ProductDetailPaymentFragment.newInstance(mTabDetail);
        adapterSpecs.addFragment(productDetailPaymentFragment, "Payments");

        ProductDetailReturnsFragment productDetailReturnsFragment =
                ProductDetailReturnsFragment.newInstance(mTabDetail);
        adapterSpecs.addFragment(productDetailReturnsFragment, "Returns");

        if (mProductDetail != null && mProductDetail.getStitchingAvailable()) {
            ProductDetailStitchingFragment productDetailStitchingFragment = ProductDetailStitchingFragment.newInstance(mTabDetail);
            adapterSpecs.addFragment(productDetailStitchingFragment, "Stitching");
        }

        mViewPager.setAdapter(adapterSpecs);

        // Fades the tabs in and the tab progress out, then hides the connection container.
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mTabLayout));
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLLTabs));

        mConnectionContainerTabs.setVisibility(View.GONE);
    }

    /**
     * Builds one spinner row per addon type in addonLinearLayout. Each spinner's tag is its index.
     * The listener uses that index to write the addon's price and production time into the slot
     * arrays and record the chosen value id. When the chosen value has option types, it also shows
     * a nested block of option spinners right below. Totals and the delivery date are refreshed
     * after each choice.
     */
    private void addonType(final List<AddonType> addonTypes, final ProductDetailHolder viewHolder, final String strSymbol) {
        // Only the first list given is kept, so later calls rebuild the rows from that same list.
        if(mAddOnType==null)
            mAddOnType = addonTypes;

        tempAddonTypeValues=new ArrayList<>();
        addOnOptionsIds = new ArrayList();
        addOnOptionValueIds = new ArrayList();

        Logger.d(TAG, "addonType addonTypes : " + addonTypes.size());

        // Sized by the addon type count and zero-filled, so addons not yet chosen add nothing to
        // the total or the production time.
        prodTimeArray = new int[mAddOnType.size()];
        addonPriceArray = new double[mAddOnType.size()];
        addonLinearLayout.removeAllViews();

        for (int i = 0; i < mAddOnType.size(); i++) {
            addonLinearLayout.setVisibility(View.VISIBLE);
            Logger.d(TAG,"addontypes : "+tempAddonTypeValues.toString());
            final View SpinnerView = LayoutInflater.from(addonLinearLayout.getContext()).inflate(R.layout.spiner_item_layout,
                    addonLinearLayout, false);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            lp.setMargins(40  , 0, 0, 0);
            spinnerMain = (Spinner) SpinnerView.findViewById(R.id.main_addon_spinner);
            spinnerMain.setLayoutParams(lp);
            stitchingTextView = (TextView) SpinnerView.findViewById(R.id.stitching_size);
            stitchingTextView.setVisibility(View.VISIBLE);

            stitchingTextView.setText(mAddOnType.get(i).getName());

            List<AddonTypeValue> myAddonTypeValuesList = mAddOnType.get(i).getAddonTypeValues();
            // Values with standard sizes get a synthetic "Standard Stitching Options" option type
            // at index 0 of their option types. The name check stops a second call from adding it
            // twice.
            for (AddonTypeValue atv : myAddonTypeValuesList) {
                List<String> stdSizes = atv.getStandardStichingSizes();
                if (stdSizes != null && stdSizes.size() > 0) {
                    List<AddonOptionType> aotList = atv.getAddonOptionTypes();
                    boolean stdOptionsAdded = false;
                    for (AddonOptionType x : aotList) {
                        if (x.getPName().equals("Standard Stitching Options")) {
                            stdOptionsAdded = true;
                            break;
                        }
                    }
                    if (!stdOptionsAdded) {
                        AddonOptionType aot = createAddonOptionType(stdSizes);
                        Logger.d(TAG, "Added standard stitching");
                        aotList.add(0, aot);
                    }
                    atv.setAddonOptionTypes(aotList);
                }
            }

            final List<AddonTypeValue> addonTypeValues = mAddOnType.get(i).getAddonTypeValues();

            // The cast needs the value list to be an ArrayList at run time.
            tempAddonTypeValues.add((ArrayList) addonTypeValues);

            AddonAdapter adapter = new AddonAdapter(addonTypeValues, strSymbol);

            spinnerMain.setPrompt(mAddOnType.get(i).getName());
            // The tag is the spinner's index among addon types. The listener reads it back from
            // parent to find its slot in the arrays.
            spinnerMain.setTag(i);
            spinnerMain.setAdapter(adapter);

            final ArrayList aoOptionValueId = null;
            spinnerMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Each spinner's listener keeps its own nested block, so a new choice can remove
                // the old one.
                LinearLayout childLinearLayout;
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                    final int spinnerPosition = (Integer) parent.getTag();

                    Logger.d("debuglogging", TAG + " : addonType() : onItemSelected() : spinner position : " + spinnerPosition);

                    prodTimeArray[spinnerPosition] = addonTypeValues.get(position).getProdTime();
                    addonPriceArray[spinnerPosition] = addonTypeValues.get(position).getPrice();

                    // Read through tempAddonTypeValues, which holds the same lists as
                    // addonTypeValues, at the spinner's index and the chosen position.
                    addonOptionTypes = tempAddonTypeValues.get(spinnerPosition).get(position).getAddonOptionTypes();
                    mAddonTypeId=addonTypeValues.get(position).getId();
                    // Removing the previous block before adding the new one keeps exactly one
                    // option block below the spinner.
                    if (addonOptionTypes.size() > 0) {
                        if (childLinearLayout != null) {
                            addonLinearLayout.removeView(childLinearLayout);
                        }
                        childLinearLayout = new LinearLayout(addonLinearLayout.getContext());

                        childLinearLayout.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(50, 10, 50, 0);
                        childLinearLayout.setLayoutParams(lp);

                        addonTypeValues.get(position).setHasChild(true);

                        addOnOptionValue(SpinnerView, childLinearLayout, addonOptionTypes, spinnerPosition, position,
                                aoOptionValueId, viewHolder);

                    } else if (childLinearLayout != null) {
                        // Without options, the old block is the view right after this spinner row,
                        // at index + 1, and that view is removed.
                        int index = ((ViewGroup) SpinnerView.getParent()).indexOfChild(SpinnerView);
                        addonLinearLayout.removeViewAt(index + 1);
                        childLinearLayout = null;

                        addonTypeValues.get(position).setHasChild(false);
                    }

                    // The list grows while it has fewer entries than addon types and is
                    // overwritten in place afterwards. With two addons whose spinners fire first
                    // for index 0 and then 1, ids are added at 0 and 1, and a later change at
                    // index 1 replaces the entry at 1.
                    if (addOnOptionsIds.size() < mAddOnType.size()) {
                        addOnOptionsIds.add(spinnerPosition, mAddonTypeId);
                    } else {
                        addOnOptionsIds.set(spinnerPosition, mAddonTypeId);
                    }
                    Logger.d("debuglogging", TAG + " : onItemSelected() addOnOptionsIds() : " + String.valueOf(addOnOptionsIds));

                    updateProdTime(viewHolder);

                    updateTotalPrice(viewHolder, strSymbol);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            addonLinearLayout.addView(SpinnerView);
        }

        // The layout listener is never removed, so the fragment rechecks its tab position after
        // every layout pass of this tree.
        ViewTreeObserver vto = addonLinearLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mFragment.checkTabsOnScreen();
            }
        });
    }

    /**
     * Builds the synthetic stitching option type with fixed id 123456 and position 0. It adds one
     * value per size, with ids counting up from 12345 and positions from 0; sizes ["32", "34"]
     * give value 12345 "32" and value 12346 "34".
     */
    private AddonOptionType createAddonOptionType(List<String> standardStitchingSizes) {
        Logger.d("stdstitching", "std stitching time");
        AddonOptionType addonOptionType = new AddonOptionType();
        addonOptionType.setId(123456);
        addonOptionType.setPName("Standard Stitching Options");
        addonOptionType.setPosition(0);

        List<AddonOptionValue> addonOptionValues = new ArrayList<AddonOptionValue>();
        int dummyPosition = 12345;
        for (int i = 0; i < standardStitchingSizes.size(); i++) {
            AddonOptionValue addonOptionValue = new AddonOptionValue();
            addonOptionValue.setId(dummyPosition++);
            addonOptionValue.setPName(standardStitchingSizes.get(i));
            addonOptionValue.setPosition(i);
            addonOptionValues.add(addonOptionValue);
        }

        addonOptionType.setAddonOptionValues(addonOptionValues);

        return addonOptionType;
    }

    /**
     * Builds one child spinner per option type of the chosen value and adds them as a vertical
     * block right after the parent spinner row. A choice in a child spinner looks the option type
     * up again from mAddOnType, through the parent's index and chosen position. It then stores the
     * chosen value's name as that option type's selected id.
     */
    private void addOnOptionValue(View spinnerView, LinearLayout childLinearLayout, List<AddonOptionType> addonOptionTypes,
                                  final int parentPosition,
                                  final int parentSelectedPosition, ArrayList aoOptionValueId, final ProductDetailHolder viewHolder) {

        mAddonOptionTypes = addonOptionTypes;
        // The parent row must already be attached to addonLinearLayout. It is, since the call
        // comes from that row's listener after addView.
        int index = ((ViewGroup) spinnerView.getParent()).indexOfChild(spinnerView);

        childLinearLayout.removeAllViews();
        for (int i = 0; i < mAddonOptionTypes.size(); i++) {
            // SpinnerView and ChildSpinner are overwritten on each pass; the listeners use
            // parent.getTag, not these fields.
            SpinnerView = LayoutInflater.from(addonLinearLayout.getContext()).inflate(R.layout.spiner_item_layout, addonLinearLayout, false);
            ChildSpinner = (Spinner) SpinnerView.findViewById(R.id.main_addon_spinner);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(50, 0, 0, 0);
            ChildSpinner.setLayoutParams(lp);

            stitchingTextView = (TextView) SpinnerView.findViewById(R.id.stitching_size);
            stitchingTextView.setVisibility(View.VISIBLE);
            stitchingTextView.setText(mAddonOptionTypes.get(i).getPName());

            mAddOnOptionValue = mAddonOptionTypes.get(i).getAddonOptionValues();

            AddonChildAdapter adapter = new AddonChildAdapter(mAddOnOptionValue);

            ChildSpinner.setPrompt(mAddonOptionTypes.get(i).getPName());
            ChildSpinner.setGravity(Gravity.CENTER_HORIZONTAL);
            ChildSpinner.setTag(i);
            ChildSpinner.setAdapter(adapter);
            ChildSpinner.setVisibility(View.VISIBLE);

            ChildSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {


                    int childSpinnnerPosition = (Integer) parent.getTag();

                    // Re-read from the model, so the selection is written to the option type the
                    // parent currently shows, not to whatever mAddonOptionTypes a later build left
                    // behind.
                    mAddonOptionTypes = mAddOnType.get(parentPosition).getAddonTypeValues().get(parentSelectedPosition).getAddonOptionTypes();
                    String optionValueId = mAddonOptionTypes.get(childSpinnnerPosition).getAddonOptionValues().get(position).getPName();
                    mAddonOptionTypes.get(childSpinnnerPosition).setSelectedId(optionValueId);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            childLinearLayout.addView(SpinnerView, i);
        }

        addonLinearLayout.addView(childLinearLayout, index + 1);
    }

    /**
     * Adds the addon prices to the discount price, rounding both to 2 decimals. Slots of 250.0 and
     * 99.5 give 349.5, and a discount price of 1499.0 makes the total 1848.5, shown as
     * "Customization cost: <symbol> 349.5" and "Total: <symbol> 1848.5". A zero addon sum hides
     * the line, and getDiscountPrice must be non-null.
     */
    private void updateTotalPrice(ProductDetailHolder viewHolder, String strSymbol) {

        int addonPriceArrayLength = addonPriceArray.length;
        double totalAddonPrice=0;

        for(int i=0;i<addonPriceArrayLength;i++){
            totalAddonPrice += addonPriceArray[i];
        }

        totalAddonPrice = Utils.round(totalAddonPrice, 2);

        Double total = mProductDetail.getDiscountPrice() + totalAddonPrice;
        total = Utils.round(total,2);

        if(totalAddonPrice > 0){
            addonTotalPrice.setVisibility(View.VISIBLE);
            String strTotal = "Customization cost: " + strSymbol + " " + totalAddonPrice + "\n\n" +
                    "Total: " + strSymbol + " " + total;
            addonTotalPrice.setText(strTotal);
        }else{
            addonTotalPrice.setVisibility(View.GONE);
        }
    }

    /**
     * The longest production time among the chosen addons decides the delivery date: slots [3, 7]
     * give 7, which goes to Utils.getDeliveryMillis with the product's estimated days. A maximum
     * of 0 hides the line. prodTimeArray must be non-empty, which holds because only the spinners
     * call this.
     */
    private void updateProdTime(ProductDetailHolder viewHolder) {

        int prodTimeArrayLength = prodTimeArray.length;
        int max=prodTimeArray[0];

        for (int i = 0; i < prodTimeArrayLength; i++) {
            if (prodTimeArray[i] > max) {
                max = prodTimeArray[i];
            }
        }

        if (max == 0) {
            addonProdTime.setVisibility(View.GONE);
        } else {
            addonProdTime.setVisibility(View.VISIBLE);
            Long deliveryMillis = Utils.getDeliveryMillis(mProductDetail.getEstimatedDeliveryDaysCount(), max);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            String date = "Estimated delivery: " + dateFormat.format(new Date(deliveryMillis));
            addonProdTime.setText(date);
        }
    }

    /**
     * Inflates one circle per variant into the size row. A variant with stock is tappable: the tap
     * restores the previous circle, records the variant id and size text, highlights this circle
     * and tells the listener a size is selected. A variant without stock is struck through on a
     * dark background and gets no listener.
     */
    public void showProductSizeInfo(List<Variant> productSizeList, ProductDetailHolder viewHolder) {

        mProductSize = productSizeList;
        mSizeLinearLayout.removeAllViews();
        Logger.d(TAG, "ProductSize size: " + mProductSize.size());
        for (int i = 0; i < mProductSize.size(); i++) {
            View view = LayoutInflater.from(mProductImageViewPager.getContext()).inflate
                    (R.layout.select_size_layout, mSizeLinearLayout, false);

            // These fields end up pointing at the last circle; the click listener works on the
            // tapped view instead.
            mHorizontalCircleLayout = (LinearLayout) view.findViewById(R.id.horizentol_main_layout);

            final int variantId = mProductSize.get(i).getId();

            mProductSizeTextView = (TextView) view.findViewById(R.id.sizeTextView);

            List<OptionTypeValue> optionTypeValues = mProductSize.get(i).getOptionTypeValues();

            // Each option value overwrites the label, so the circle shows the last value's name.
            for (int j = 0; j < optionTypeValues.size(); j++) {
                mProductSizeTextView.setText(String.valueOf(optionTypeValues.get(j).getName()));
                Logger.d(TAG, "name size: " + optionTypeValues.get(j).getName());
            }
            mSizeLinearLayout.addView(view);

            if (mProductSize.get(i).getQuantity() > 0) {
                mHorizontalCircleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TextView t= (TextView) v.findViewById(R.id.sizeTextView);

                        if(lastClickCircleView!=null && sizeText!=null)
                        {
                            lastClickCircleView.setBackgroundResource(R.drawable.circle_layout_selector);
                            sizeText.setTextColor(mProductDiscountRate.getContext().getResources().getColor(R.color.green_color));
                        }

                        mProductVariantId = variantId;
                        lastClickCircleView=v;
                        sizeText=t;
                        v.setBackgroundResource(R.drawable.circle_green_shape);
                        mProductDetailListener.setProductSizeSelected(true);
                        t.setTextColor(mProductDiscountRate.getContext().getResources().getColor(R.color.white));
                        size=t.getText().toString();

                    }
                });
            } else {
                mProductSizeTextView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mProductSizeTextView.setTextColor(mContext.getResources().getColor(R.color.green_color_dark));
                // The dark background goes on the whole inflated item, while available sizes put
                // their tap listener on the inner layout.
                view.setBackgroundDrawable(mProductDiscountRate.getContext().getResources().getDrawable(R.drawable.circle_layout_dark_bg));
            }
        }
    }

    /**
     * A tap on the container always opens the ratings screen with the average rounded with "#.#",
     * which must be non-null then. The reviews themselves are listed only when there are some and
     * the review block flag is on.
     */
    private void showReviews(List<Review> reviews, final ProductDetailHolder viewHolder) {

        mReviewsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float rating = Float.valueOf(new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US)).format(mProductDetail.getAverageRating()));
                mProductDetailListener.onRatingContainerClicked(mProductDetail, rating);
            }
        });
        if (reviews != null && reviews.size() > 0 && mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey("display_review_block"))) {
            mReviewsContainer.setVisibility(View.VISIBLE);
            // Cleared so a refill does not stack a second copy of the reviews.
            mReviewsLL.removeAllViews();

            Logger.d(TAG, "Reviews Size: " + reviews.size());

            for (int i = 0; i < reviews.size(); i++) {
                final Review review = reviews.get(i);

                View view = LayoutInflater.from(mProductImageViewPager.getContext())
                        .inflate(R.layout.grid_review, mReviewsLL, false);

                RippleView ripple = (RippleView) view.findViewById(R.id.user_ripple_container);
                TextView userName = (TextView) view.findViewById(R.id.user_name);
                SimpleDraweeView userImage = (SimpleDraweeView) view.findViewById(R.id.user_image);
                TextView timeAgo = (TextView) view.findViewById(R.id.time_ago);
                RatingBar ratingBar = (RatingBar) view.findViewById(R.id.product_rating);
                TextView userReview = (TextView) view.findViewById(R.id.user_review);

                ripple.setClickable(false);
                // A review without a name shows "Guest Review", and its rating is truncated to
                // whole stars.
                if(review.getReviewersName()!=null){
                    userName.setText(review.getReviewersName());
                }
                else{
                    userName.setText("Guest Review");
                }
                timeAgo.setText(review.getTimeAgo());
                ratingBar.setRating(review.getRating().intValue());
                userReview.setText(review.getReview());

                String imageUrl = Utils.addHttpSchemeIfMissing(String.valueOf(review.getUserImage()));
                Uri uri = Uri.parse(imageUrl);

                // Avatars are rounded and loaded through Fresco, after a scheme is added to the
                // image URL when it has none.
                userImage.getHierarchy().setRoundingParams(FrescoUtils.getRoundingParams());
                userImage.setController(FrescoUtils.getDraweeController(userImage, uri, TAG));

                mReviewsLL.addView(view);
            }
        } else {
            mReviewsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The text of the last tapped size circle, or null before any tap. It is also null when the
     * layout had no size text view.
     */
    public String getProductSize() {
        return mProductSizeTextView != null ? size : null;
    }

    /**
     * A single image gets the pager adapter with its second flag false; several images get it with
     * true plus a 16dp page margin. An empty list sets no adapter, and auto scroll is stopped in
     * both non-empty cases. The page listener drives the dot indicator.
     */
    private void showProductImages(ArrayList<Image> images, final ProductDetailHolder holder) {

        mImages = images;

        if (mImages.size() == 1) {
            ProductDetailImagePagerAdapter productDetailImagePagerAdapter = new ProductDetailImagePagerAdapter(mImages, false,
                    mContext, mProductDetail.getSyneraCertified());
            mProductImageViewPager.stopAutoScroll();
            mProductImageViewPager.setAdapter(productDetailImagePagerAdapter);
        } else if (mImages.size() > 1) {
            ProductDetailImagePagerAdapter productDetailImagePagerAdapter = new ProductDetailImagePagerAdapter(mImages, true,
                    mContext, mProductDetail.getSyneraCertified());
            mProductImageViewPager.stopAutoScroll();
            mProductImageViewPager.setAdapter(productDetailImagePagerAdapter);
            mProductImageViewPager.setCurrentItem(0);
            mProductImageViewPager.setPageMargin(DensityUtils.getPxFromDp(16));
        }

        mProductImageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener () {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // This method will be invoked when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {
                // The pager's position is reduced to an image index, so with 5 images page 7
                // lights dot 2.
                setIndicator(position % mImages.size());
            }

            // Called when the scroll state changes:
            // SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Build circles
        buildCircles();
    }

    /**
     * Adds one dot per image, with 5dp horizontal padding turned into pixels with rounding:
     * density 2.0 gives 5 * 2.0 + 0.5 = 10.5, cast to 10. The first dot is lit at the start.
     */
    private void buildCircles() {
        float scale = mContext.getResources().getDisplayMetrics().density;
        int padding = (int) (5 * scale + 0.5f);

        int size = mImages.size();
        mInfiniteCirclePageIndicator.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView circle = new ImageView(mContext);

            circle.setImageResource(R.drawable.ic_swipe_indicator_white_18dp);
            circle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            circle.setAdjustViewBounds(true);
            circle.setPadding(padding, 0, padding, 0);
            mInfiniteCirclePageIndicator.addView(circle);
        }

        setIndicator(0);
    }

    /**
     * Returns 0 until an in-stock size is tapped.
     */
    public int getVarientId() {
        return mProductVariantId;
    }
    /**
     * Tints the selected dot white and all others grey. Out-of-range positions leave the dots as
     * they are. It assumes one dot per image, as buildCircles creates.
     */
    private void setIndicator(int position) {
        if (position < mImages.size()) {

            for (int i = 0; i < mImages.size(); i++) {
                ImageView circle = (ImageView) mInfiniteCirclePageIndicator.getChildAt(i);
                if (i == position) {
                    circle.setColorFilter(mInfiniteCirclePageIndicator.getContext().getResources().getColor(android.R.color.white));
                } else {
                    circle.setColorFilter(mInfiniteCirclePageIndicator.getContext().getResources().getColor(R.color.material_grey_500
                    ));
                }
            }
        }
    }

    /**
     * Implemented by the host, which receives the card's user actions. The adapter calls it from
     * click handlers, the wishlist flow and the bottom retry.
     */
    public interface ProductDetailListener {
        void onSimilarProductClicked(Design design);

        void setProductSizeSelected(boolean b);

        void onDesignerNameClicked(String url);

        void showSnackbar(String string);

        void loadSimilarProducts();

        void showLoginDialog();

        void onVariantSizeChartClicked(VariantSizeChart variantSizeChart);

        void onRatingContainerClicked(ProductDetail productDetail, float rating);

        void writeSyneraContacts();
    }

    /**
     * While a wishlist request is RUNNING, further toggles send nothing. Otherwise the old task is
     * cancelled and replaced, and the requested state is kept for rollback in
     * onModifyWishlistFailed. The headers come from the device, the app and the saved login
     * response. Checked sends a POST adding the product's design id; unchecked sends a DELETE
     * removing it.
     */
    @Override
    public void modifyWishlist(boolean isChecked) {
        if (mModifyWishlistAsync.getStatus() != AsyncTask.Status.RUNNING) {
            mModifyWishlistAsync.cancel(true);
            mModifyWishlistAsync = new ModifyWishlistAsync(this, mContext);
            mWishlistToggleButtonChecked = isChecked;
            Request request = null;
            HashMap<String, String> requestHeaders = new HashMap<>();
            try {
                requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(mContext));
                requestHeaders.put("Token", mContext.getString(R.string.token));

                String mLoginResponse = mAppSharedPrefs.getLoginResponse();

                // The login response is JSON whose "mHeaders" object holds arrays, and the first
                // element of each array becomes a header. If parsing fails, the error is reported
                // and the request is still sent with the headers added so far.
                JSONObject head = (new JSONObject(mLoginResponse)).getJSONObject("mHeaders");

                requestHeaders.put("Access-Token", head.getJSONArray("Access-Token").get(0).toString());
                requestHeaders.put("Client", head.getJSONArray("Client").get(0).toString());
                requestHeaders.put("Token-Type", head.getJSONArray("Token-Type").get(0).toString());
                requestHeaders.put("Uid", head.getJSONArray("Uid").get(0).toString());
                requestHeaders.put("app_source", NetworkUtil.getSource());
                requestHeaders.put("app_version", NetworkUtil.getAppVersion());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            }

            // With no product, no request is built or sent.
            if(mProductDetail!=null){
                if (isChecked) {
                    String wishlistUrl = "https://api.shop.example/api/v1/user/wishlists?design_id="
                            + mProductDetail.getSpecifications().getProductId();
                    request = new Request.RequestBuilder(wishlistUrl, Request.RequestTypeEnum.POST)
                            .setHeaders(requestHeaders)
                            .build();
                } else {
                    String wishlistUrl = "https://api.shop.example/api/v1//designs/"
                            + mProductDetail.getSpecifications().getProductId() + "/remove_wishlist";
                    request = new Request.RequestBuilder(wishlistUrl, Request.RequestTypeEnum.DELETE)
                            .setHeaders(requestHeaders)
                            .build();
                }
            mModifyWishlistAsync.executeTask(new Request[]{request});

            }
        }
    }
    /**
     * Always broadcasts "new_wishlist" first. A 200 means added: the new wishlist id is read from
     * the body's "id" and broadcast as "wishlist_added" with the product id, the count goes up,
     * the fragment gets the result and an add event is tagged. A 201 means removed, with a
     * "wishlist_removed" broadcast and a decrement. Any other code goes to onModifyWishlistFailed.
     */
    @Override
    public void onModifyWishlistSuccess(Response response) {
        Intent wishListIntent = new Intent("new_wishlist");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(wishListIntent);

        if (response.getResponseCode() == 200) {
            try {
                Bundle bundle = new Bundle();
                JSONObject jsonObject = new JSONObject(response.getBody());

                bundle.putString("id", String.valueOf(mProductDetail.getId()));
                bundle.putString("wishlist_id", jsonObject.getString("id"));

                Intent intent = new Intent("wishlist_added");
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                // A null count starts at 1. Going from 9 to 10 moves the label from the 7dp to the
                // 5dp margin.
                if (mProductDetail.getWishlistCount() != null) {
                    mProductDetail.setWishlistCount(mProductDetail.getWishlistCount() + 1);
                } else {
                    mProductDetail.setWishlistCount(1);
                }
                mWishListTextView.setText("(" + mProductDetail.getWishlistCount() + ")");
                setWishlistCountLayoutParams();

                Intent intent2 = new Intent();
                intent2.putExtras(bundle);
                mFragment.setWishlistResult(intent2);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            tagEventForWishListAdd();
        } else if (response.getResponseCode() == 201) {
            Bundle bundle = new Bundle();

            bundle.putString("id", String.valueOf(mProductDetail.getId()));

            Intent intent = new Intent("wishlist_removed");
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            // The count must be non-null here, since the decrement unboxes it.
            mProductDetail.setWishlistCount(mProductDetail.getWishlistCount() - 1);
            mWishListTextView.setText("(" + mProductDetail.getWishlistCount() + ")");
            setWishlistCountLayoutParams();

            Intent intent2 = new Intent();
            intent2.putExtras(bundle);
            mFragment.setWishlistResult(intent2);

            tagEventForWishListRemove();

        } 
        if (response.getResponseCode() == 200) {
            mProductDetailListener.showSnackbar("Added to your Wishlist");
        } else if (response.getResponseCode() == 201) {
            mProductDetailListener.showSnackbar("Removed from your Wishlist");

        }
        else {
            onModifyWishlistFailed(response);
        }
    }

    /**
     * Tags "Remove from WishList" with the product's id, title, prices, designer, type and
     * category. The discount price is always prefixed with strSymbol.
     */
    private void tagEventForWishListRemove() {
        EventManager.log("Wishlist Removed Success "+mProductDetail.getId().toString());
        HashMap<String,String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id",String.valueOf(mProductDetail.getId()));
        map.put("Product Title",String.valueOf(mProductDetail.getTitle()));
        if(!priceNull) {
            map.put("Product Price", strSymbol.concat(String.valueOf(mProductDetail.getPrice())));
        }
        else{
            map.put("Product Price","Error");
        }
        map.put("Product Discount Price",strSymbol.concat(String.valueOf(mProductDetail.getDiscountPrice())));
        map.put("Product Designer",mProductDetail.getDesigner().getName().toString());
        map.put("Product Type",mProductDetail.getType().toString());
        map.put("Product Category",mProductDetail.getCategoryName());
        EventManager.tagEvent("Remove from WishList", map);
    }

    /**
     * Same fields as the remove event, tagged as "Add to WishList".
     */
    private void tagEventForWishListAdd() {
        EventManager.log("Wishlist Add Success "+mProductDetail.getId().toString());
        HashMap<String,String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id",String.valueOf(mProductDetail.getId()));
        map.put("Product Title",String.valueOf(mProductDetail.getTitle()));
        if(!priceNull) {
            map.put("Product Price", strSymbol.concat(String.valueOf(mProductDetail.getPrice())));
        }
        else{
            map.put("Product Price","Error");
        }
        map.put("Product Discount Price",strSymbol.concat(String.valueOf(mProductDetail.getDiscountPrice())));
        map.put("Product Designer",mProductDetail.getDesigner().getName().toString());
        map.put("Product Type",mProductDetail.getType().toString());
        map.put("Product Category",mProductDetail.getCategoryName());
        EventManager.tagEvent("Add to WishList", map);
    }

    /**
     * Code 0 shows the no-internet message and code 500 a server error; other codes show nothing.
     * The toggle is then set back to the opposite of the requested state with the matching tint.
     * That setChecked passes through the attached change listener, which calls
     * updateWishlistButton with the restored state.
     */
    @Override
    public void onModifyWishlistFailed(Response response) {

        if (response.getResponseCode() == 0) {
            mProductDetailListener.showSnackbar(mContext.getString(R.string.no_internet));
        } else if (response.getResponseCode() == 500) {
            mProductDetailListener.showSnackbar("Server error");
        }

        if(mWishlistToggleButtonChecked){

            tagAddtoWishListFailed(response);
            mWishlistToggleButton.setChecked(false);
            mWishlistToggleButton.getBackground().setColorFilter(mContext.getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);
        }
        else{
            tagRemoveFromWishListFailed(response);
            mWishlistToggleButton.setChecked(true);
            mWishlistToggleButton.getBackground().setColorFilter(mContext.getResources().getColor(R.color.red_wishlist), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Failure event for a removal, with the response body and code added. An error while reading
     * them is reported, and the event is still tagged.
     */
    private void tagRemoveFromWishListFailed(Response response) {
        EventManager.log("Wishlist Remove "+response.getResponseCode()+" "+mProductDetail.getId().toString());
        HashMap<String,String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id",String.valueOf(mProductDetail.getId()));
        map.put("Product Title",String.valueOf(mProductDetail.getTitle()));
        if(!priceNull) {
            map.put("Product Price", strSymbol.concat(String.valueOf(mProductDetail.getPrice())));
        }
        else{
            map.put("Product Price","Error");
        }
        map.put("Product Discount Price",strSymbol.concat(String.valueOf(mProductDetail.getDiscountPrice())));
        map.put("Product Designer",mProductDetail.getDesigner().getName().toString());
        map.put("Product Type",mProductDetail.getType().toString());
        map.put("Product Category",mProductDetail.getCategoryName());
        try {
            map.put("Response", response.getBody());
            map.put("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
        EventManager.tagEvent("Remove from Wishlist Failed", map);
    }

    /**
     * Failure event for an add, with the same fields as the removal failure.
     */
    private void tagAddtoWishListFailed(Response response){
        EventManager.log("Wishlist Add "+response.getResponseCode()+" "+mProductDetail.getId().toString());
        HashMap<String,String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id",String.valueOf(mProductDetail.getId()));
        map.put("Product Title",String.valueOf(mProductDetail.getTitle()));
        if(!priceNull) {
            map.put("Product Price", strSymbol.concat(String.valueOf(mProductDetail.getPrice())));
        }
        else{
            map.put("Product Price","Error");
        }
        map.put("Product Discount Price",strSymbol.concat(String.valueOf(mProductDetail.getDiscountPrice())));
        map.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        map.put("Product Type", mProductDetail.getType().toString());
        map.put("Product Category", mProductDetail.getCategoryName());
        try {
            map.put("Response",response.getBody());
            map.put("Response Code", String.valueOf(response.getResponseCode()));
        } catch (Exception e) {
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
        }
        EventManager.tagEvent("Add to WishList Failed", map);
    }
    /**
     * With similar products enabled there are 2 rows (card and progress) before a list arrives,
     * then the design count plus 2 for card and header, so 10 designs give 12 rows. With them
     * disabled there is only the card.
     */
    @Override
    public int getItemCount() {
        if(mSimilarProductActive){
            return mSimilarProductsList == null? sNumberOfItems : mSimilarProductsList.getDesigns().size() + 2;
        }
        else {
            return sNumberOfItems - 1;
        }
    }
    /**
     * Position 1 is a header once a list exists with similar products enabled, or after
     * hideSimilarProductsView. It is the progress row while the list is null with similar products
     * enabled. With them disabled, getItemCount returns 1, so position 1 is never asked for.
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        int VIEW_TYPE = PRODUCT_DETAIL_VIEW;

        if (position == 0) {
            VIEW_TYPE = PRODUCT_DETAIL_VIEW;
        } else if (position == 1 && mSimilarProductsList != null && mSimilarProductActive) {
            VIEW_TYPE = SIMILAR_PRODUCTS_HEADER_VIEW;
        } else if (position == 1 && mSimilarProductsEmpty) {
            VIEW_TYPE = SIMILAR_PRODUCTS_HEADER_VIEW;
        } else if (position == 1 && mSimilarProductsList == null && mSimilarProductActive) {
            VIEW_TYPE = PROGRESS_VIEW;
        } else if (position > 1) {
            VIEW_TYPE = SIMILAR_PRODUCTS_VIEW;
        }

        return VIEW_TYPE;
    }
    /**
     * Swaps the tab area from no-internet to progress, then fetches the design policies with
     * device and app headers. The answer arrives in onTabDetailsLoaded or
     * onTabDetailsLoadingFailed. It is called from the bind when nothing is cached and from the
     * retry button.
     */
    @Override
    public void loadTabDetails() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetLLTabs));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelLLTabs));

        Request request = null;
        productDetailTabAsync = new GetProductDetailTabAsync(this);

        String url = "https://api.shop.example/api/v1/design_policies/";

        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(mContext));
        requestHeaders.put("Token", mContext.getString(R.string.token));
        requestHeaders.put("app_source", NetworkUtil.getSource());
        requestHeaders.put("app_version", NetworkUtil.getAppVersion());
        request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                .setHeaders(requestHeaders)
                .build();

        productDetailTabAsync.executeTask(new Request[]{request});
    }
    @Override
    public void onTabDetailsLoaded(Response response) {
        try {
            Gson gson = new Gson();
            // Parsed before caching, so a body that fails to parse is reported and never stored in
            // preferences.
            mTabDetail = gson.fromJson(response.getBody(), TabDetails.class);

            // Clearing the flag and notifying makes the next bind refill the whole card. That bind
            // finds the cached payload and builds the pager and tabs from it.
            mProductLoaded = false;
            mAppSharedPrefs.setTabDetails(response.getBody());
            notifyDataSetChanged();

            tagEventTabsLoaded();
        }catch (Exception e){
            Crashlytics.logException(new Throwable(TAG + " Parsing Tab Details issue\n" +
                    response.getBody() + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Parsing Tab Details issue\n" +
                    response.getBody() + "\n" + e.toString()));
        }
    }

    private void tagEventTabsLoaded() {
        HashMap<String,String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("productId",String.valueOf(mProductDetail.getId()));
        EventManager.tagEvent("Product Detail Specifications Tabs Load Success", map);
    }

    /**
     * Toasts the failure, swaps the tab progress for the no-internet view with its retry button,
     * and makes sure the purchase buttons are shown.
     */
    @Override
    public void onTabDetailsLoadingFailed(Response response) {
        mAnimationSet.reset();

        Toast.makeText(mContext, mContext.getString(R.string.details_load_failure), Toast.LENGTH_LONG).show();

        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelLLTabs));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetLLTabs));

        mBuyNowAddToCartDisplayListener.showBuyNowAddToCartButtons();

        tagEventTabsLoadFailed(response);
    }

    private void tagEventTabsLoadFailed(Response response) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("productId", String.valueOf(mProductDetail.getId()));
        map.put("Response", response.getBody());
        map.put("Response Code", String.valueOf(response.getResponseCode()));
        map.put("Request URL", response.getRequest().getUrl());
        EventManager.tagEvent("Product Detail Specifications Tabs Load Failure", map);
    }

    /**
     * Hides the COD progress. On 200 it parses the body into COD and shows the available text in
     * green or the unavailable text in red, and getCod must be non-null. Any other code is handled
     * as a failure.
     */
    @Override
    public void onCodLoaded(Response response) {
        String strResponse = response.getBody();
        Gson gson = new Gson();
        boolean codAvailable = false;

        if (mProgressWheelCod != null && mProgressWheelCod.isShown()) {
            mProgressWheelCod.setVisibility(View.GONE);
        }

        if (response.getResponseCode() == 200) {

            mCod = gson.fromJson(strResponse, COD.class);
            codAvailable = mCod.getCod();

            mTxtAvailable.setVisibility(View.VISIBLE);

            if (codAvailable) {
                mTxtAvailable.setText(mContext.getString(R.string.cod_available));

                mTxtAvailable.setTextColor(mContext.getResources().getColor(R.color.green_color));
            } else {
                mTxtAvailable.setText(mContext.getString(R.string.cod_unavailable));
                mTxtAvailable.setTextColor(mContext.getResources().getColor(R.color.red));
            }

            mEndTime = System.currentTimeMillis();

            tagCodLoadSuccess(response);

        } else {
            onCodLoadingFailed(response);
        }
    }

    /**
     * The time is the difference of the two stamps as a double, so a start of 1000 and an end of
     * 1850 is sent as "850.0". It is sent together with the pincode in the field.
     */
    private void tagCodLoadSuccess(Response response) {
        String strPinCode = mTxtCheckCod.getText().toString();
        double timeRequired = mEndTime - mStartTime;
        HashMap<String,String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Number Of milliseconds Taken",String.valueOf(timeRequired));
        map.put("COD Pincode",strPinCode);
        EventManager.tagEvent("Check COD Load Success", map);
    }

    /**
     * The snackbar waits 900ms on a Handler bound to the calling thread's looper, while the end
     * time and the failure event are recorded at once. Only codes 0 and 500 show a message, and
     * mContext must be a ProductDetailActivity.
     */
    @Override
    public void onCodLoadingFailed(final Response response) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mProgressWheelCod != null && mProgressWheelCod.isShown()) {
                    mProgressWheelCod.setVisibility(View.GONE);
                }

                int responseCode = response.getResponseCode();
                if (responseCode == 0) {
                    Snackbar.make(((ProductDetailActivity) mContext).findViewById(android.R.id.content), mContext.getString(R.string.no_internet), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else if (responseCode == 500) {
                    Snackbar.make(((ProductDetailActivity) mContext).findViewById(android.R.id.content), "Server error", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        }, 900);

        mEndTime = System.currentTimeMillis();

        tagCodLoadFailed(response);
    }

    private void tagCodLoadFailed(Response response) {
        double timeRequired = mEndTime - mStartTime;
        HashMap<String,String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Number Of milliseconds Taken",String.valueOf(timeRequired));
        map.put("Response",response.getBody());
        map.put("Response Code",String.valueOf(response.getResponseCode()));
        map.put("Request URL", response.getRequest().getUrl());
        EventManager.tagEvent("Check COD Load Failure", map);
    }

    /**
     * Applies a fresh ratings summary. The bar gets the raw average and the text uses "#.0"
     * rounding, so 4.26 with 12 ratings reads "4.3/5.0 based on 12 ratings". With a product, the
     * model is updated and the badge is rebuilt through initRatingsContainer. getTotalRatings must
     * be non-null.
     */
    public void refreshRatings(RatingsList ratingsList) {
        Double averageRating = ratingsList.getDesignAvgRating();
        mRatingBar.setRating(Float.parseFloat(averageRating.toString()));
        Integer totalReview = ratingsList.getTotalRatings();

        DecimalFormat dec = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
        String s = dec.format(averageRating);

        if (totalReview > 0) {
            mRatingStats.setText(s + "/5.0 based on " + totalReview + " ratings");
        } else {
            mRatingStats.setText("No reviews yet. Be the first one to review!");
        }

        if (mProductDetail != null) {
            mProductDetail.setTotalReview(totalReview);
            mProductDetail.setAverageRating(averageRating);
            initRatingsContainer();
        } else {
            // Without a product, the badge is colored from the summary alone with the same bands,
            // and the opinion line is hidden.
            Float rating = Float.valueOf(dec.format(averageRating));
            mProductRating.setText(String.valueOf(rating));
            Drawable productRatingBackground = mProductRatingContainer.getBackground();
            if (rating > 0 && rating <= 2) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_red), PorterDuff.Mode.SRC_ATOP);
            } else if (rating > 2 && rating <= 3.5) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_orange), PorterDuff.Mode.SRC_ATOP);
            } else if (rating > 3.5 && rating <= 5) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
            }
            mReviewOpinion.setVisibility(View.GONE);
            mBasedOnText.setText("based on " + totalReview + " ratings");
        }
    }

    /**
     * Every row is rebound: position 1 switches from the progress row to the header, the cards
     * come from the new list through getItemCount, and position 0 is skipped by mProductLoaded.
     */
    public void showSimilarProducts(SimilarProducts similarProducts) {
        mSimilarProductsList = similarProducts;
        notifyDataSetChanged();
    }

    /**
     * Shows the user's own rating at once: the bar gets it, and the text reads as a single rating,
     * so 4 gives "4.0/5.0 based on 1 ratings". The calling listing is told when the rating is
     * positive. With a product, its count goes up by one (null counts as 0) and its average
     * becomes the submitted rating before the badge is rebuilt. Without one, the badge uses the
     * product_rating colors, with 4 and 5 sharing product_rating_4.
     */
    public void onReviewSubmitted(int mRating, String review) {
        mRatingBar.setRating(mRating);
        mRatingStats.setText(mRating + ".0/5.0 based on 1 ratings");

        if (mRatingBar.getRating() > 0.0f) {
            refreshRatingValueOfSourceListing();
        }

        if (mProductDetail != null) {
            if (mProductDetail.getTotalReview() == null) {
                mProductDetail.setTotalReview(0);
            }
            mProductDetail.setTotalReview(mProductDetail.getTotalReview() + 1);
            mProductDetail.setAverageRating(mRating);
            initRatingsContainer();
        } else {
            mProductRating.setText(String.valueOf(mRating));
            Drawable productRatingBackground = mProductRatingContainer.getBackground();
            if (mRating == 1) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.product_rating_1), PorterDuff.Mode.SRC_ATOP);
            } else if (mRating == 2) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.product_rating_2), PorterDuff.Mode.SRC_ATOP);
            } else if (mRating == 3) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.product_rating_3), PorterDuff.Mode.SRC_ATOP);
            } else if (mRating == 4) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.product_rating_4), PorterDuff.Mode.SRC_ATOP);
            } else if (mRating == 5) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.product_rating_4), PorterDuff.Mode.SRC_ATOP);
            }
            mReviewOpinion.setVisibility(View.GONE);
            mBasedOnText.setText("based on 1 rating");
        }
    }

    /**
     * Each design's own hex symbol decides whether its prices are truncated. txtPrice holds the
     * discounted price and txtPriceDiscounted the original, struck-through price. The discount
     * line appears only when the two differ. A null price or discount price leaves the price blank.
     */
    private void addSimilarProducts(final Design designs, SimilarProductsHolder viewHolder) {
        // Each card resolves its own currency symbol from its design rather than reusing
        // strSymbol.
        String strCurrencyHexSymbol = Utils.getCurrencySymbol(designs.getHexSymbol(), designs.getStrCurrencySymbol(),
                designs.getSymbol());
        // Uses the small M image size. A design without sizes yields "" after the error is
        // reported.
        String photoUrl = getImageUrl(designs);
        String blockName = designs.getTitle();
        String blockDesignerName = designs.getDesigner();
        Double strPrice = designs.getPrice();
        Double strPriceDiscounted = designs.getDiscountPrice();

        Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(photoUrl));
        viewHolder.blockImageview.setCallingClass(TAG);
        viewHolder.blockImageview.setImageURI(uri);

        // Errors thrown by the listener are caught and reported rather than propagated.
        viewHolder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                try {
                    mProductDetailListener.onSimilarProductClicked(designs);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
                }
            }
        });

        // The card follows the same new-or-old rating switch as the detail card.
        if (mDisplayNewRatings) {
            viewHolder.mProductRatingContainer.setVisibility(View.VISIBLE);
            viewHolder.ratingBar.setVisibility(View.GONE);
        } else {
            viewHolder.ratingBar.setVisibility(View.VISIBLE);
            viewHolder.mProductRatingContainer.setVisibility(View.GONE);
        }

        showRatings(designs.getRating(), viewHolder, designs.getTotalReview());

        // The old-style bar is shown only for a positive rating with the new layout off.
        if (designs.getRating() != null && designs.getRating() > 0.0f && !mDisplayNewRatings) {
            viewHolder.ratingBar.setVisibility(View.VISIBLE);
            viewHolder.ratingBar.setRating(designs.getRating());
        } else {
            viewHolder.ratingBar.setVisibility(View.GONE);
        }

        if (designs.getProductOffer() != null && designs.getProductOffer().getMsg() != null
                && !designs.getProductOffer().getMsg().equals("")) {
            viewHolder.mBuy1Get1FreeTextView.setText(designs.getProductOffer().getMsg());
            viewHolder.mBuy1Get1FreeTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mBuy1Get1FreeTextView.setVisibility(View.GONE);
        }

        // The certified flag must be non-null; true shows the certified badge.
        if (designs.getSyneraCertified()) {
            viewHolder.mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
            viewHolder.mSyneraCertifiedImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.synera_certified));
        } else {
            viewHolder.mSyneraCertifiedImageView.setVisibility(View.GONE);
        }

        if (blockName == null) {
            viewHolder.blockTextView.setText("");
        } else {
            viewHolder.blockTextView.setText(blockName);
        }

        if (blockDesignerName == null) {
            viewHolder.blockDesignerTextView.setText("");
        } else {
            viewHolder.blockDesignerTextView.setText("By " + blockDesignerName);
        }

        if (strPrice == null || strPriceDiscounted == null) {
            viewHolder.txtPrice.setText("");
        } else {
            // For the "20B9" symbol the discounted price is truncated, so 1499.9 shows as
            // "<symbol> 1499".
            if ("20B9".equalsIgnoreCase(designs.getHexSymbol())) {
                viewHolder.txtPrice.setText(strCurrencyHexSymbol + " " + String.valueOf(strPriceDiscounted.intValue()));
            } else {
                viewHolder.txtPrice.setText(strCurrencyHexSymbol + " " + strPriceDiscounted);
            }

            Double intDiscount = designs.getDiscountPercent();
            // Double.compare treats 1999.0 and 1499.0 as different, so the struck-through original
            // and the discount percent appear. Equal prices hide both.
            int comparisionResult = Double.compare(strPrice, strPriceDiscounted);

            if (comparisionResult != 0 && String.valueOf(strPriceDiscounted) != null) {
                viewHolder.txtPriceDiscounted.setVisibility(View.VISIBLE);
                viewHolder.txtDiscount.setVisibility(View.VISIBLE);
                // getDiscountPercent must be non-null when the prices differ. With "20B9" the
                // price and percent are truncated, so 25.6 shows "25% Off"; other currencies show
                // "25.6% Off".
                if ("20B9".equalsIgnoreCase(designs.getHexSymbol())) {
                    viewHolder.txtPriceDiscounted.setText(strCurrencyHexSymbol + " " + String.valueOf(strPrice.intValue()));
                    viewHolder.txtDiscount.setText(String.valueOf(intDiscount.intValue()) + "% Off");
                } else {
                    viewHolder.txtPriceDiscounted.setText(strCurrencyHexSymbol + " " + strPrice);
                    viewHolder.txtDiscount.setText(String.valueOf(intDiscount) + "% Off");
                }
                viewHolder.txtPriceDiscounted.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.txtPriceDiscounted.setVisibility(View.GONE);
                viewHolder.txtDiscount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With reviews and a rating, the badge shows the rating rounded with "#.#", so 3.66 shows as
     * 3.7. It adds the star and a red (0, 2], orange (2, 3.5] or green (3.5, 5] tint. Otherwise it
     * reads "New" in green without a star.
     */
    private void showRatings(Float rating, SimilarProductsHolder holder, Integer totalReviews) {
        if (totalReviews != null && totalReviews != 0 && rating != null) {
            Float f = Float.valueOf(new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US)).format(rating));
            holder.mProductRating.setText(String.valueOf(f));
            holder.mStarImageViewSimilar.setVisibility(View.VISIBLE);
            Drawable productRatingBackground = holder.mProductRatingContainer.getBackground();
            if (f > 0 && f <= 2) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_red), PorterDuff.Mode.SRC_ATOP);
            } else if (f > 2 && f <= 3.5) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_orange), PorterDuff.Mode.SRC_ATOP);
            } else if (f > 3.5 && f <= 5) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            holder.mProductRating.setText("New");
            holder.mStarImageViewSimilar.setVisibility(View.GONE);
            Drawable productRatingBackground = holder.mProductRatingContainer.getBackground();
            productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Null until addonType has run. Index i holds the id chosen in spinner i.
     */
    public ArrayList getAddOnOptionIds() {
        return addOnOptionsIds;
    }

    /**
     * Any exception while reading the sizes, such as a missing size object, is caught. The design
     * is logged as JSON to three crash reporters and "" is returned.
     */
    private String getImageUrl(Design designs) {
        new DensityUtils();
        String strImageUrl;
        try {
            strImageUrl = designs.getSizes().getSmallM();
        } catch (Exception e) {
            strImageUrl = "";
            Gson gson = new Gson();
            String message = gson.toJson(designs);
            CrashReportManager.logException(1, TAG, message, e);
            Crashlytics.logException(new Throwable(TAG + " " + message + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " " + message + "\n" + e.toString()));
        }
        return strImageUrl;
    }

    /**
     * Scrolls to the size selector and shakes it. If the detail card is the first child, after
     * 100ms it stores an offset and scrolls by top + scroll view bottom + 600px; a card 3000px
     * high with top -200 and bottom 1200 scrolls 1600px and stores 1400. 300ms later the row
     * shakes through 0, 20, -20, 15, -15, 6, -6, 0 over 1500ms. Otherwise it scrolls back using
     * the stored offset, shakes, and calls itself again.
     */
    public void animateHorizontalScrollView(final RecyclerView recyclerView) {
        final View firstView = recyclerView.getChildAt(0);
        if (firstView != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(firstView);
            if (viewHolder instanceof ProductDetailHolder) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSizeLinearLayout_Y = firstView.getHeight() - (firstView.getTop() + mHorizontalScrollView.getBottom() + 600);
                        recyclerView.smoothScrollBy(0, firstView.getTop() + mHorizontalScrollView.getBottom() + 600);
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
                                animatorSet.playSequentially(ObjectAnimator.ofFloat(mSizeLinearLayout, "translationX",
                                        0f, 20f, -20f, 15f, -15f, 6f, -6f, 0f).setDuration(1500));
                                animatorSet.start();
                            }
                        }, 300);
                    }
                }, 100);
            } else {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollBy(0, firstView.getTop() - mSizeLinearLayout_Y);
                        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
                        animatorSet.playSequentially(ObjectAnimator.ofFloat(mSizeLinearLayout, "translationX",
                                0f, 20f, -20f, 15f, -15f, 6f, -6f, 0f).setDuration(1500));
                        animatorSet.start();
                        animateHorizontalScrollView(recyclerView);
                    }
                }, 100);
            }
        }
    }

    /**
     * Scrolls by the card's top plus the reviews container's top plus one screen height. On a
     * 1920px tall screen with tops 0 and 1800 that is 3720px. mContext must be a
     * ProductDetailActivity.
     */
    public void scrollToReviews(final RecyclerView recyclerView) {
        final View firstView = recyclerView.getChildAt(0);
        if (firstView != null) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((ProductDetailActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    recyclerView.smoothScrollBy(0, firstView.getTop() + mReviewsContainer.getTop() + height);
                }
            }, 100);
        }
    }

    /**
     * Same two-step scroll and shake as animateHorizontalScrollView, aimed at the pincode row. It
     * uses an 800px offset below the pincode field and keeps its offset in
     * mCheckCodLinearLayout_Y.
     */
    public void animateCodView(final RecyclerView recyclerView) {
        final View firstView = recyclerView.getChildAt(0);
        if (firstView != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(firstView);
            if (viewHolder instanceof ProductDetailHolder) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCheckCodLinearLayout_Y = firstView.getHeight() - (firstView.getTop() + mTxtCheckCod.getBottom() + 800);
                        recyclerView.smoothScrollBy(0, firstView.getTop() + mTxtCheckCod.getBottom() + 800);
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
                                animatorSet.playSequentially(ObjectAnimator.ofFloat(mCheckCodLinearLayout, "translationX",
                                        0f, 20f, -20f, 15f, -15f, 6f, -6f, 0f).setDuration(1500));
                                animatorSet.start();
                            }
                        }, 300);
                    }
                }, 100);
            } else {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollBy(0, firstView.getTop() - mCheckCodLinearLayout_Y);
                        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
                        animatorSet.playSequentially(ObjectAnimator.ofFloat(mCheckCodLinearLayout, "translationX",
                                0f, 20f, -20f, 15f, -15f, 6f, -6f, 0f).setDuration(1500));
                        animatorSet.start();
                        animateCodView(recyclerView);
                    }
                }, 100);
            }
        }
    }

    /**
     * One handler for every ripple given this adapter as listener, with the view id picking the
     * action. Only the three header links fill the bundle, and each opens a listing or designer
     * screen with "Product Detail" as the source.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        Bundle bundle = new Bundle();
        switch (rippleView.getId()) {
            case R.id.quickCodRippleView:
            case R.id.quickCodOrderButtonRippleView:
                EventManager.log("Quick Cod clicked");
                mFragment.onQuickCodClicked();
                break;

            case R.id.addToCartRippleView:
                mFragment.onAddToCartClicked();
                break;

            case R.id.buyNowRippleView:
                mFragment.onBuyNowClicked();
                break;

            // Shows the bottom spinner and asks the listener to load similar products again.
            case R.id.retry_button_ripple_container:
                showBottomProgress();
                mProductDetailListener.loadSimilarProducts();
                break;

            // Passes the large URL of the image now shown; with 3 images and pager item 7 that is
            // image 1.
            case R.id.designerNameRippleContainer:
                mProductDetailListener.onDesignerNameClicked(mImages.get(
                        mProductImageViewPager.getCurrentItem() %
                                mImages.size())
                        .getSizes()
                        .getLarge());

                break;

            case R.id.orderOnWhatsappRippleContainer:
                onOrderOnWhatsappClicked();
                break;

            case R.id.rating_ripple_container:
                mProductDetailListener.onRatingContainerClicked(mProductDetail, mRatingBar.getRating());
                break;

            case R.id.check_cod_ripple_view:
                checkForCOD();
                break;
            // Opens a listing filtered by the offer's key and value, titled with the offer type;
            // the value is passed as a string.
            case R.id.similarProductsByOfferRippleView:
                Intent intent=new Intent(mContext, ProductListingActivity.class);
                bundle.putString("key",mProductDetail.getProductOffer().getKey());
                bundle.putString("value", "" + mProductDetail.getProductOffer().getValue());
                bundle.putString("title", mProductDetail.getProductOffer().getType());
                bundle.putString("Source", "Product Detail");
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
            // Uses the first category, so getCategories must hold at least one. The filter key is
            // "category_parent_id" and the title is the product type.
            case R.id.similarProductsByCategoryRippleView:
                EventManager.log("Similar Products by Category Clicked "+mProductDetail.getCategories().get(0).getName());
                Intent intent1 = new Intent(mContext, ProductListingActivity.class);
                bundle.putString("key", "category_parent_id");
                bundle.putString("value", "" + mProductDetail.getCategories().get(0).getId());
                bundle.putString("title", mProductDetail.getType());
                bundle.putString("Source", "Product Detail");
                intent1.putExtras(bundle);
                mContext.startActivity(intent1);
                break;
            // Opens the designer screen with the designer's id and name, then tags the click.
            case R.id.similarProductsByDesignerRippleView:
                bundle.putString("designer_id", String.valueOf(mProductDetail.getDesigner().getId()));
                bundle.putString("designer_name", mProductDetail.getDesigner().getName());
                bundle.putString("Source", "Product Detail");

                Intent intent2 = new Intent(mContext, DesignerActivity.class);
                intent2.putExtras(bundle);

                mContext.startActivity(intent2);

                tagDesignerClicked();
                break;
        }
    }
    /**
     * Swaps the bottom row from no-internet to the progress spinner.
     */
    private void showBottomProgress() {
        mAnimationSet.reset();
        mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(noInternetBottomLL));
        mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(progressWheelBottomLL));
    }

    /**
     * Sharing needs the contacts written first; until then, the listener is asked to write them.
     * The click is tagged either way.
     */
    private void onOrderOnWhatsappClicked() {
        if(mAppSharedPrefs.syneraContactsAdded()) {
            shareProductInfoOnWhatsapp();
        } else {
            mProductDetailListener.writeSyneraContacts();
        }

        tagOrderOnWhatsappClicked();
    }

    private void tagOrderOnWhatsappClicked() {
        EventManager.log("Order on whatsapp clicked "+mProductDetail.getId().toString());
        HashMap<String,String> map = new HashMap<>();
        map.put(EventManager.getEmailIdKey(), EventManager.getEmailIdValue());
        map.put("Product Id",mProductDetail.getId().toString());
        map.put("Product Title",mProductDetail.getTitle().toString());
        map.put("Product Type",mProductDetail.getType().toString());
        map.put("Product Image Url", mImages.get(mProductImageViewPager.getCurrentItem() %
                mImages.size()).getSizes().getLarge());
        if(!priceNull) {
            map.put("Product Price", strSymbol.concat(mProductDetail.getPrice().toString()));
        }
        else{
            map.put("Product Price","Error");
        }
        map.put("Product Discount Price", strSymbol.concat(mProductDetail.getDiscountPrice().toString()));
        map.put("Product Discount Percent", mProductDetail.getDiscountPercent().toString());
        map.put("Product Designer", mProductDetail.getDesigner().getName().toString());
        map.put("Product Category",mProductDetail.getCategoryName());
        map.put("Designer Id", String.valueOf(mProductDetail.getDesigner().getId()));
        EventManager.tagEvent("Order on whatsapp in product detail clicked", map);
    }

    /**
     * Shares only once the current large image is in Fresco's disk cache. The text carries the
     * product symbol, the whole-number discount price and the share URL.
     */
    public void shareProductInfoOnWhatsapp() {
        File imageFile = getCurrentImageFile();
        if (imageFile != null) {
            shareImageOnWhatsapp(imageFile,
                    "Hi, I'm looking to buy this product for " +
                            mProductDetail.getSymbol() + " " +
                            mProductDetail.getDiscountPrice().intValue() + ". " +
                            mProductDetail.getDesignShareUrl());
        } else {
            Toast.makeText(mContext, "Wait for the image to load", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the current large image up in Fresco's main disk cache, using the encoded cache key
     * the pipeline derives for that URI. A miss returns null, and a hit is cast to
     * FileBinaryResource to get its file.
     */
    private File getCurrentImageFile() {
        int currentItem = mProductImageViewPager.getCurrentItem();
        int imagePosition = currentItem % mImages.size();
        String large = mImages.get(imagePosition).getSizes().getLarge();

        Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(large));
        ImageRequest imageRequest = ImageRequest.fromUri(uri);
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);

        BinaryResource binaryResource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
        return binaryResource != null ? ((FileBinaryResource) binaryResource).getFile() : null;
    }

    /**
     * Builds an ACTION_SEND intent restricted to the com.whatsapp package. The attached stream
     * comes from Utils.getLocalBitmapUri for the current page's image view, which is found by its
     * tag; the cached file only decides the MIME type. If the tagged view is not itself an
     * ImageView, its productImageView child is used. A failure to start the activity is caught and
     * shown as a toast.
     */
    public void shareImageOnWhatsapp(File pictureFile, String text) {
        int currentItem = mProductImageViewPager.getCurrentItem();
        View view = mProductImageViewPager.findViewWithTag(currentItem);

        ImageView currentImageView = null;

        if(view instanceof ImageView) {
            currentImageView = (ImageView) view;
        } else {
            currentImageView = (ImageView) view.findViewById(R.id.productImageView);
        }

        int imagePosition = currentItem % mImages.size();
        String url = mImages.get(imagePosition).getSizes().getLarge();
        Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(url));
        Uri imageUri = Utils.getLocalBitmapUri(currentImageView, uri);

        Intent intent = new Intent();
        intent.setPackage("com.whatsapp");
        String imagePath = pictureFile.getAbsolutePath();
        intent.setAction(Intent.ACTION_SEND);

        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }

        intent.putExtra(Intent.EXTRA_TEXT, text);

        // The type comes from the characters after the last dot, so "a.jpg" is sent as JPEG
        // and anything else as PNG.
        if (imagePath.substring(imagePath.lastIndexOf(".") + 1).equalsIgnoreCase("jpg")) {
            intent.setType("image/JPEG");
        } else {
            intent.setType("image/PNG");
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mContext.startActivity(intent);
            Toast.makeText(mContext, "Search and select Storefront on Whatsapp to forward the message.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Whatsapp not installed.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Accepts a pincode of exactly 6 characters after trimming, such as "123456", and rejects
     * "12345" with the invalid-pincode snackbar. A valid pincode cancels a pending check and is
     * saved for prefill; the keyboard is hidden, the COD progress shown and the GET sent. The
     * start time is taken right after queueing.
     */
    private void checkForCOD() {
        String strPinCode = mTxtCheckCod.getText().toString();
        if (!(strPinCode.trim().equalsIgnoreCase("")) && strPinCode.trim().length() == 6) {
            if (mCodAsync != null) {
                mCodAsync.cancel(true);
            }

            mAppSharedPrefs.setPincode(strPinCode);

            Utils.hideSoftKeyboard(mContext, mTxtCheckCod);
            mProgressWheelCod.setVisibility(View.VISIBLE);
            mTxtAvailable.setVisibility(View.GONE);

            mCodAsync = new CodAsync(this);

            Request request = null;
            String url = "https://api.shop.example/api/v1//designs/" + mProductDetail.getId() + "/cod?pincode=" + strPinCode;

            HashMap<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("Device-ID", NetworkUtil.getDeviceId(mContext));
            requestHeaders.put("Token", mContext.getString(R.string.token));
            requestHeaders.put("app_source", NetworkUtil.getSource());
            requestHeaders.put("app_version", NetworkUtil.getAppVersion());
            request = new Request.RequestBuilder(url, Request.RequestTypeEnum.GET)
                    .setHeaders(requestHeaders)
                    .build();

            mCodAsync.executeTask(new Request[] { request });
            mAppSharedPrefs.setUserPincode(strPinCode);
            mStartTime = System.currentTimeMillis();
        } else {
            Utils.hideSoftKeyboard(mContext, mTxtCheckCod);
            mTxtAvailable.setVisibility(View.GONE);
            Utils.showSnackbar(mContext.getString(R.string.invalid_pincode), (ProductDetailActivity) mContext);
        }
        
    }

    /**
     * Returns the raw pager index, not reduced modulo the image count as the image lookups here
     * do.
     */
    public int getCurrentItemInViewPager() {
        return mProductImageViewPager.getCurrentItem();
    }

    /**
     * Pages are looked up by a tag equal to their pager position.
     */
    public View getViewPagerViewAt(int currentItem) {
        return mProductImageViewPager.findViewWithTag(currentItem);
    }

    public int getSizeLinearHeight() {
        return mSizeLinearLayout_Y;
    }

    /**
     * Uses the same offset formula as animateHorizontalScrollView, with a height and top given by
     * the caller. Height 3000, top -200 and a scroll view bottom of 1200 give 3000 - 1600 = 1400.
     */
    public void calculateSizeLLHeight(int height, int top) {
        mSizeLinearLayout_Y = height - (mHorizontalScrollView.getBottom() + top + 600);
    }

    /**
     * Marks the list empty, hides a header title that was already created, and rebinds position 1,
     * which getItemViewType now makes a header.
     */
    public void hideSimilarProductsView() {
        mSimilarProductsEmpty = true;

        if (similarProductsHeaderTextView != null) {
            similarProductsHeaderTextView.setVisibility(View.GONE);
        }

        notifyItemChanged(1);
    }

    /**
     * Only resets the shared animation set.
     */
    public void showNoIntenetForSimilarProducts() {
        mAnimationSet.reset();
    }

    /**
     * Returns the detail card's scroll_ll layout.
     */
    public View getTabsRL() {
        return mScrollLL;
    }

    /**
     * Cancels any running countdown first. The promotion message and countdown show only when the
     * campaign timer flag is on and the product's end time is in the future. The counter ticks
     * every second with text from Utils.getTimeRemaining, colored by whole hours left: above 12
     * green, 7 to 12 orange, 6 or less red. For 30,000,000ms left that is 30,000s, 500min, 8h, so
     * orange.
     */
    private void startTimer(ProductDetail productDetail) {

        removeTimer();

        if (mFirebaseRemoteConfig.getBoolean(EventManager.CAMPAIGN_TIMER)) {
            Long promotionOfferEnds = productDetail.getPromotionOfferEndTime();

            if (promotionOfferEnds != null) {

                Long currentMills = System.currentTimeMillis();

                mCountDownTimerTextView.setText(FirebaseRemoteConfigSingleton.getInstance().getString(EventManager.PROMOTION_MESSAGE));

                if (promotionOfferEnds - currentMills > 0) {
                    Logger.d(TAG, "Promotion Offer ends: " + String.valueOf(promotionOfferEnds - currentMills));

                    Long seconds = (promotionOfferEnds - currentMills) / 1000;
                    Long minutes = seconds / 60;
                    Long hours = minutes / 60;
                    Long days = hours / 24;

                    Logger.d(TAG, "Time remaining: " + mTimeRemaining);

                    mProductDetailTimer = new CountDownTimer(promotionOfferEnds - currentMills, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            Long seconds = millisUntilFinished / 1000;
                            Long minutes = seconds / 60;
                            Long hours = minutes / 60;

                        mTimeRemaining = Utils.getTimeRemaining(millisUntilFinished);

                            mCountDownTimerTextViewCounter.setText(" " + mTimeRemaining);

                            if (hours > 12) {
                                mCountDownTimerTextViewCounter.setTextColor(mCountDownTimerTextViewCounter.getContext().getResources().getColor(R.color.green_color));
                            } else if (hours <= 12 && hours > 6) {
                                mCountDownTimerTextViewCounter.setTextColor(mCountDownTimerTextViewCounter.getContext().getResources().getColor(R.color.orange));
                            } else if (hours <= 6) {
                                mCountDownTimerTextViewCounter.setTextColor(mCountDownTimerTextViewCounter.getContext().getResources().getColor(R.color.red_wishlist));
                            }

                        }

                        public void onFinish() {
                            mCountDownTimerTextViewCounter.setText(mCountDownTimerTextViewCounter.getContext().getString(R.string.deal_ended));
                        }
                    }.start();

                } else {
                    mCountDownTimerTextViewCounter.setVisibility(View.GONE);
                    mCountDownTimerTextView.setVisibility(View.GONE);
                }
            } else {
                mCountDownTimerTextViewCounter.setVisibility(View.GONE);
                mCountDownTimerTextView.setVisibility(View.GONE);
            }
        } else {
            mCountDownTimerTextViewCounter.setVisibility(View.GONE);
            mCountDownTimerTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels and drops the countdown, so a later startTimer starts with no timer running.
     */
    private void removeTimer() {
        if (mProductDetailTimer != null) {
            mProductDetailTimer.cancel();
            mProductDetailTimer = null;
        }
    }

    /**
     * Stops the countdown and cancels a wishlist task that is not yet cancelled.
     */
    public void onFragmentDestroy() {
        removeTimer();
        if (mModifyWishlistAsync != null && !mModifyWishlistAsync.isCancelled()) {
            mModifyWishlistAsync.cancel(true);
            mModifyWishlistAsync = null;
        }
    }

    /**
     * Unlike a usual holder it keeps no views of its own. The constructor writes every view into
     * adapter fields, so the adapter always works on the most recently created detail card.
     */
    public class ProductDetailHolder extends RecyclerView.ViewHolder {
        public ProductDetailHolder(View itemView) {
            super(itemView);

            mProductOfferTextView = (TextView) itemView.findViewById(R.id.productOfferTextView);
            mOfferInfoImageView = (ImageView) itemView.findViewById(R.id.offerInfoImageView);
            mCheckCodLinearLayout = (LinearLayout) itemView.findViewById(R.id.pincodeLL);
            mWishlistToggleButton = (ToggleButton) itemView.findViewById(R.id.wishlistIcon);
            mWishListTextView = (TextView) itemView.findViewById(R.id.wishlistTextView);
            mScrollLL = (LinearLayout) itemView.findViewById(R.id.scroll_ll);
            mRatingContainerRippleView = (RippleView) itemView.findViewById(R.id.rating_ripple_container);
            mDesignerRL = (RelativeLayout) itemView.findViewById(R.id.designerRL);
            mDesignerRatingContainer = (RelativeLayout) itemView.findViewById(R.id.designerRatingContainer);
            mDesignerReviewCount = (TextView) itemView.findViewById(R.id.designerReviewCount);
            mOrderOnWhatsAppRippleContainer = (RippleView) itemView.findViewById(R.id.orderOnWhatsappRippleContainer);
            mQuickCodOrderButtonRippleView = (RippleView) itemView.findViewById(R.id.quickCodOrderButtonRippleView);
            mProductName = (TextView) itemView.findViewById(R.id.productNameTextView);
            mDesignerRatingTextView = (TextView) itemView.findViewById(R.id.designerRating);
            mDesigerName = (TextView) itemView.findViewById(R.id.designerNameTextView);
            mCheckCodRippleView = (RippleView) itemView.findViewById(R.id.check_cod_ripple_view);
            mainSelectSizeLayout = (RelativeLayout) itemView.findViewById(R.id.main_select_sizeLinearLayout);
            mProductPrice = (TextView) itemView.findViewById(R.id.priceTextView);
            mProductOriginalPrice = (TextView) itemView.findViewById(R.id.originalPriceTextView);
            mProductDiscountRate = (TextView) itemView.findViewById(R.id.priceDiscountTextView);
            mShippingChargesInfoTextView= (TextView) itemView.findViewById(R.id.shippingChargesInfoTextView);
            mTxtCheckCod = (EditText) itemView.findViewById(R.id.txtCheckCod);
            mTxtAvailable = (TextView) itemView.findViewById(R.id.txtAvailable);
            // Hidden until a COD answer arrives.
            mTxtAvailable.setVisibility(View.GONE);
            mProgressWheelCod = (RelativeLayout) itemView.findViewById(R.id.progressWheelCod);
            mSizeLinearLayout = (LinearLayout) itemView.findViewById(R.id.select_sizeLinearLayout);
            // These start as template views; showProductSizeInfo repoints the fields at the
            // inflated circles.
            mHorizontalCircleLayout = (LinearLayout) itemView.findViewById(R.id.horizentol_main_layout);
            mProductSizeTextView = (TextView) itemView.findViewById(R.id.sizeTextView);
            addonLinearLayout = (LinearLayout) itemView.findViewById(R.id.main_addon_layout);
            addonProdTime=(TextView)itemView.findViewById(R.id.addon_prod_time);
            addonTotalPrice=(TextView)itemView.findViewById(R.id.addon_total_price);

            mViewPager = (ProductDetailSpecificationViewPager) itemView.findViewById(R.id.viewPager);
            mTabLayout = (TabLayout) itemView.findViewById(R.id.tabs);
            mConnectionContainer = (RelativeLayout) itemView.findViewById(R.id.connectionContainer);
            mProgressWheelLL = (LinearLayout) itemView.findViewById(R.id.progressWheelLL);
            // initTabViews later repoints mProgressWheel at the tab area's wheel.
            mProgressWheel = (MaterialProgressBar) itemView.findViewById(R.id.progressWheel);
            mProgressWheel.setColorSchemeResources(R.color.progress_wheel_color);
            mProductImageViewPager = (InfiniteViewPager) itemView.findViewById(R.id.productImageViewPager);
            mInfiniteCirclePageIndicator = (LinearLayout) itemView.findViewById(R.id.indicator);

            mRatingBar = (RatingBar) itemView.findViewById(R.id.product_rating);
            mRatingStats = (TextView) itemView.findViewById(R.id.rating_stats);
            mProductDetailSV = (LinearLayout) itemView.findViewById(R.id.productDetailLL);
            mVariantSizeChart = (TextView) itemView.findViewById(R.id.size_chart);
            mHorizontalScrollView = (HorizontalScrollView) itemView.findViewById(R.id.horizontalScrollView);
            mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
            mTabsRLL = (RelativeLayout) itemView.findViewById(R.id.tabsRL);
            mDesignerNameRippleContainer = (RippleView) itemView.findViewById(R.id.designerNameRippleContainer);
            mOptionButtonsRL = (RelativeLayout) itemView.findViewById(R.id.optionButtonsRL);
            mAddToCartRippleView = (RippleView) itemView.findViewById(R.id.addToCartRippleView);
            mBuyNowRippleView = (RippleView) itemView.findViewById(R.id.buyNowRippleView);
            mQuickCodRippleView = (RippleView)itemView.findViewById(R.id.quickCodRippleView);
            mOutOfStockButton = (Button) itemView.findViewById(R.id.outOfStockButton);
            mCountDownTimerTextView = (TextView) itemView.findViewById(R.id.countDownTimerTextView);
            mCountDownTimerTextViewCounter = (TextView) itemView.findViewById(R.id.countDownTimerTextViewCounter);
            mEstimatedDeliveryDate = (TextView) itemView.findViewById(R.id.estimatedDeliveryDate);
            mOffersRL = (RelativeLayout) itemView.findViewById(R.id.offersRL);
            mAvailableOffersRL = (RelativeLayout) itemView.findViewById(R.id.availableOffersRL);
            mOffersLL = (LinearLayout) itemView.findViewById(R.id.offersLL);
            mRatingsRL = (RelativeLayout) itemView.findViewById(R.id.ratingsRL);
            mProductRatingContainer = (LinearLayout) itemView.findViewById(R.id.productRatingContainer);
            mProductRating = (TextView) itemView.findViewById(R.id.productRating);
            mStarImageView = (ImageView) itemView.findViewById(R.id.starImageView);
            mBasedOnText = (TextView) itemView.findViewById(R.id.based_on_textview);
            mReviewOpinion=(TextView) itemView.findViewById(R.id.review_opinion);
            mReviewsContainer=(RelativeLayout)itemView.findViewById(R.id.reviews_container);
            mReviewsLL=(LinearLayout) itemView.findViewById(R.id.part_reviews_LL);
            mMoreReviewText=(TextView) itemView.findViewById(R.id.more_reviews);
        }

    }

    /**
     * Also writes its views into adapter fields, which hideProgressView, showBottomProgress and
     * the bind use.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);

            progressWheelBottomLL = (LinearLayout) itemView.findViewById(R.id.progressWheelLL);
            progressWheelBottom = (MaterialProgressBar) itemView.findViewById(R.id.progressWheel);
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            noInternetBottomLL = (LinearLayout) itemView.findViewById(R.id.noInternetLL);
            retryButtonRippleView = (RippleView) itemView.findViewById(R.id.retry_button_ripple_container);
        }
    }

    /**
     * Holds its views itself, so each similar card keeps its own.
     */
    private class SimilarProductsHolder extends RecyclerView.ViewHolder {

        private TextView blockTextView;

        private WrapContentDraweeView blockImageview;

        private TextView blockDesignerTextView;

        private TextView txtPrice;

        private TextView txtPriceDiscounted;

        private TextView txtDiscount;

        public LinearLayout mProductRatingContainer;

        public ImageView mStarImageViewSimilar;

        public TextView mProductRating;

        private RippleView rippleView;

        private RatingBar ratingBar;

        private TextView mBuy1Get1FreeTextView;

        public ImageView mSyneraCertifiedImageView;

        public SimilarProductsHolder(View itemView) {
            super(itemView);

            mBuy1Get1FreeTextView = (TextView) itemView.findViewById(R.id.productOfferTextView);
            blockTextView = (TextView) itemView.findViewById(R.id.searchResultTextView);
            blockImageview = (WrapContentDraweeView) itemView.findViewById(R.id.searchResultImageView);
            blockDesignerTextView = (TextView) itemView.findViewById(R.id.searchResultDesignerTextView);
            txtPrice = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            txtPriceDiscounted = (TextView) itemView.findViewById(R.id.originalPriceTextView);
            txtDiscount = (TextView) itemView.findViewById(R.id.discountTextView);
            mProductRatingContainer = (LinearLayout) itemView.findViewById(R.id.productRatingContainer);
            mProductRating=(TextView) itemView.findViewById(R.id.productRating);
            ratingBar = (RatingBar) itemView.findViewById(R.id.product_rating);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            mSyneraCertifiedImageView = (ImageView) itemView.findViewById(R.id.syneraCertifiedImageView);
            mStarImageViewSimilar=(ImageView)itemView.findViewById(R.id.starImageView);
        }

    }

    /**
     * Stores the header title in the adapter field similarProductsHeaderTextView, so
     * hideSimilarProductsView and the bind can hide it.
     */
    private class SimilarProductHeader extends RecyclerView.ViewHolder {

        private TextView productsByOfferTV;
        private RippleView similarProductsByOfferRippleView;
        private RippleView similarProductsByCategoryRippleView;
        private RippleView similarProductsByDesignerRippleView;
        private TextView productsByCategoryTV;
        private TextView productsByDesignerTV;
        
        public SimilarProductHeader(View itemView) {

            super(itemView);

            productsByOfferTV =(TextView) itemView.findViewById(R.id.similarProductsByOfferTV);
            similarProductsByOfferRippleView = (RippleView) itemView.findViewById(R.id.similarProductsByOfferRippleView);
            similarProductsHeaderTextView = (TextView) itemView.findViewById(R.id.similarProductsHeaderTV);
            similarProductsByCategoryRippleView = (RippleView) itemView.findViewById(R.id.similarProductsByCategoryRippleView);
            similarProductsByDesignerRippleView = (RippleView) itemView.findViewById(R.id.similarProductsByDesignerRippleView);
            productsByCategoryTV = (TextView) itemView.findViewById(R.id.similarProductsByCategoryTV);
            productsByDesignerTV = (TextView) itemView.findViewById(R.id.similarProductsByDesignerTV);
        }
    }

}
