/*
 * Shows a user's wishlist as a staggered grid where adapter position 0 is a full-width share
 * header, positions from 1 map to entries of mProductListing through POSITION_OFFSET, and, while
 * more pages may follow, one extra full-width footer holds a progress wheel and a retry block.
 * Taps go to the host through WishlistProductClickListener: a product ripple opens an item, the
 * heart plays a pulse and then asks for deletion, the footer ripple asks for a retry, and the
 * header overflow asks for sharing. The constructor starts a remote config fetch, and every bind
 * reads that config to pick the rating style and the image size. The host drives the footer with
 * showProgress, hideProgress and lastPage, which act on footer views cached in fields when the
 * footer is created or bound. onFragmentdestroy drops the listener.
 */
package com.synera.android.ui.adapters.userProfile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.synera.android.Synera;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.Wishlist.Design;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.ui.fragments.userProfileFragments.WishlistFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


/**
 * Adapter for the wishlist grid; it also listens for the footer retry ripple.
 */
public class WishlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RippleView.OnRippleCompleteListener {

    private static final String TAG = WishlistAdapter.class.getSimpleName();
    private Context mContext;
    private WishlistProductClickListener mWishlistProductClickListener;
    /**
     * Held by reference, so changes the host makes to its list show up here after a notify call;
     * every index into it is an adapter position minus POSITION_OFFSET.
     */
    List<Design> mProductListing;
    Product mProduct;
    Tracker mTracker;
    HitBuilders.EventBuilder mHitBuilder;

    /**
     * Footer views are cached in fields so showProgress, hideProgress and lastPage can reach them
     * outside a bind; they stay null until a footer row has been created.
     */
    LinearLayout mNoInternetBottom;
    LinearLayout mProgressWheelBottomLL;
    MaterialProgressBar mProgressWheelBottom;
    RippleView retryButtonRippleView;
    /**
     * Deepest product index reported so far as an impression; it starts at -1 so that index 0
     * counts as new.
     */
    int mHighestPosition = -1;
    /**
     * Refreshed from remote config on every bind: true selects the badge-style rating container,
     * false selects the RatingBar.
     */
    private Boolean mDisplayNewRatings = true;

    /**
     * One set shared by all footer state changes; each of them resets it before adding new fades.
     */
    AnimationSet mAnimationSet;
    String strCurrencyHexCode;
    String strSymbol;
    /**
     * Once true, getItemCount leaves out the footer row; mLastPageNotified makes sure the
     * resulting refresh is requested only once.
     */
    Boolean mAllPagesShown = false;
    Boolean mLastPageNotified = false;
    ArrayList<String> shareStrings;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onComplete(RippleView rippleView) {
        // The footer retry ripple is the only one that registers the adapter itself (product rows
        // register their own holder), so a completion here always means retry.
        mWishlistProductClickListener.onRetryButton();
    }

    public interface WishlistProductClickListener {
        public void onWishlistProductClicked(int position);

        public void onWishlistProductDeleteClicked(int position);

        public void onRetryButton();

        public void onShareButton();
    }

    /**
     * The symbol is worked out once from the currency hex code and the two extra currency strings,
     * then reused for every price. The listener must be the wishlist fragment itself, already
     * attached to an activity.
     */
    public WishlistAdapter(Context context, List<Design> productListing, String strCurrencyHexCode, WishlistProductClickListener wishlistProductClickListener, String syneraDollarCurrency, String polymorphicSymbol) {
        mContext = context;
        mProductListing = productListing;
        this.strCurrencyHexCode = strCurrencyHexCode;
        strSymbol = Utils.getCurrencySymbol(strCurrencyHexCode, syneraDollarCurrency, polymorphicSymbol);
        mAnimationSet = new AnimationSet(false);
        mWishlistProductClickListener = wishlistProductClickListener;

        // Casts the listener to WishlistFragment and reads its activity, so passing any other
        // listener type, or a detached fragment, throws here.
        Synera application = (Synera) ((WishlistFragment) mWishlistProductClickListener).getActivity().getApplication();

        mProduct = new Product();
        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();
        // Fetches with a cache expiry taken from shared preferences. Values become readable only
        // after activateFetched, so binds that run before the fetch finishes use the values
        // already active or the defaults.
        mFirebaseRemoteConfig.fetch(new SharedPreferencesManager(Synera.getAppContext()).getFirebaseRemoteConfigCacheExpiry())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                        }
                    }
                });
    }


    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; only their
     * distinctness matters.
     */
    private class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Normal = 2;
        public static final int Footer = 3;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // Any unknown view type falls back to a product cell, the same as Normal.
        switch (viewType) {
            case VIEW_TYPES.Header:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_wishlist_header, parent, false);
                viewHolder = new ShareViewHolder(view);
                break;
            case VIEW_TYPES.Normal:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_wishlist_result, parent, false);
                viewHolder = new ProductViewHolder(view);
                break;
            case VIEW_TYPES.Footer:
                // The footer starts with its no-internet block hidden, so only the progress wheel
                // area shows until hideProgress swaps them.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);
                mNoInternetBottom = (LinearLayout) view.findViewById(R.id.noInternetLL);
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                retryButtonRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
                // Completing the retry ripple calls back into onComplete above, which forwards to
                // onRetryButton.
                retryButtonRippleView.setOnRippleCompleteListener(this);
                // The cast needs the RecyclerView to use a StaggeredGridLayoutManager; full span
                // stretches the footer across every column.
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                lp.setFullSpan(true);
                view.setLayoutParams(lp);
                viewHolder = new ProgressViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_wishlist_result, parent, false);
                viewHolder = new ProductViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Read on every bind, so a config value activated after the fetch affects rows bound
        // later, while rows already on screen keep their old style.
        mDisplayNewRatings = mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey("display_new_rating"));

        if (holder instanceof ProductViewHolder) {

            // With the header at position 0, position 3 maps to productIndex 2.
            final int productIndex = position - POSITION_OFFSET;
            boolean productExists = false;

            try {
                // A position past the end of the list leaves the holder untouched. Everything
                // below sits in the try, so any exception is logged and the row stays partly
                // bound.
                if (productIndex <= mProductListing.size() - 1) {
                    productExists = true;
                }

                if (productExists) {

                    final Design design = mProductListing.get(position - POSITION_OFFSET);
                    // The offer banner shows only for a non-null, non-empty message; otherwise it
                    // is hidden so a recycled row does not keep an old offer.
                    if (design.getProductOffer() != null && design.getProductOffer().getMsg() != null && !design.getProductOffer().getMsg().equals("")) {
                        ((ProductViewHolder) holder).mProductOfferTextView.setText(design.getProductOffer().getMsg());
                        ((ProductViewHolder) holder).mProductOfferTextView.setVisibility(View.VISIBLE);
                    } else {
                        ((ProductViewHolder) holder).mProductOfferTextView.setVisibility(View.GONE);
                    }

                    // setting rating visibility
                    if (mDisplayNewRatings) {
                        ((ProductViewHolder) holder).mProductRatingContainer.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) holder).mRatingBar.setVisibility(View.GONE);
                    } else {
                        ((ProductViewHolder) holder).mRatingBar.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) holder).mProductRatingContainer.setVisibility(View.GONE);
                    }

                    // The badge is always filled in, even when hidden. The check below can hide
                    // the RatingBar again in old-style mode when the rating is null or 0.
                    showRatings(design.getRating(), ((ProductViewHolder) holder), design.getTotalReview());
                    if (design.getRating() != null && design.getRating() != 0 && !mDisplayNewRatings) {
                        ((ProductViewHolder) holder).mRatingBar.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) holder).mRatingBar.setRating(Float.parseFloat(design.getRating().toString()));
                    } else {
                        ((ProductViewHolder) holder).mRatingBar.setVisibility(View.GONE);
                    }

                    // Returns an empty string if the size lookup throws; see getImageUrl.
                    String photoUrl = getImageUrl(position - POSITION_OFFSET);
                    photoUrl = Utils.addHttpSchemeIfMissing(photoUrl);

                    String blockName = design.getTitle();
                    String blockDesignerName = design.getDesigner();
                    Double dbPrice = design.getPrice();
                    Double dbDiscountedPrice = design.getDiscountPrice();

                    ((ProductViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(
                            ((ProductViewHolder) holder).imageViewHeart.getContext().getResources().getColor(R.color.red_wishlist),
                            PorterDuff.Mode.MULTIPLY);

                    // The image view is given the calling class tag before the URI is set.
                    Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(photoUrl));

                    ((ProductViewHolder) holder).blockImageview.setCallingClass(TAG);
                    ((ProductViewHolder) holder).blockImageview.setImageURI(uri);


                    // Any view's context works here; it is only used to load the certified
                    // drawable.
                    Context context = ((ProductViewHolder) holder).mCountDownTimerTextViewCounter.getContext();
                    if (design.getSyneraCertified()) {
                        ((ProductViewHolder) holder).mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) holder).mSyneraCertifiedImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.synera_certified));
                    } else {
                        ((ProductViewHolder) holder).mSyneraCertifiedImageView.setVisibility(View.GONE);
                    }

                    ((ProductViewHolder) holder).mCountDownTimerTextView.setVisibility(View.GONE);
                    ((ProductViewHolder) holder).mCountDownTimerTextViewCounter.setVisibility(View.GONE);

                    // Sends impressions only while scrolling deeper: binding indexes 0, 1 and 2
                    // reports each one, and then scrolling back to 1 reports nothing because 1 is
                    // not above mHighestPosition 2.
                    if (position - POSITION_OFFSET > mHighestPosition) {
                        sendProductImpressionDataToGA(position - POSITION_OFFSET);
                        mHighestPosition = position - POSITION_OFFSET;
                    }
                    // Empty values set blank text on purpose so a recycled cell does not show the
                    // previous product's text.
                    if (!TextUtils.isEmpty(blockName))
                        ((ProductViewHolder) holder).blockTextView.setText(blockName);
                    else
                        ((ProductViewHolder) holder).blockTextView.setText("");

                    if (!TextUtils.isEmpty(blockDesignerName))
                        ((ProductViewHolder) holder).blockDesignerTextView.setText("By " + blockDesignerName);
                    else
                        ((ProductViewHolder) holder).blockDesignerTextView.setText("");

                    // Both prices are needed; if either is null the price line is blanked and the
                    // discount views keep whatever visibility they had from an earlier bind.
                    if (dbPrice == null || dbDiscountedPrice == null) {
                        ((ProductViewHolder) holder).txtPrice.setText("");
                    } else {

                        // For currency code 20B9 the price is cut to a whole number, so 499.9
                        // shows as 499; other codes print the Double as is, so 499.9 shows as
                        // 499.9 and 500.0 as 500.0.
                        if (strCurrencyHexCode.equalsIgnoreCase("20B9"))
                            ((ProductViewHolder) holder).txtPrice.setText(strSymbol + " " + String.valueOf(dbDiscountedPrice.intValue()));
                        else
                            ((ProductViewHolder) holder).txtPrice.setText(strSymbol + " " + dbDiscountedPrice);


                        // The percentage comes from the design as given and is not computed from
                        // the two prices.
                        Double discountPercent = design.getDiscountPercent();

                        // A non-zero compare means the original and discounted prices differ; only
                        // then are the struck-through original price and the percent label shown.
                        int comparisionResult = Double.compare(dbPrice, dbDiscountedPrice);
                        if (comparisionResult != 0 && !TextUtils.isEmpty(String.valueOf(dbDiscountedPrice))) {

                            ((ProductViewHolder) holder).txtDiscount.setVisibility(View.VISIBLE);
                            ((ProductViewHolder) holder).txtPriceDiscounted.setVisibility(View.VISIBLE);

                            if (strCurrencyHexCode.equalsIgnoreCase("20B9")) {
                                ((ProductViewHolder) holder).txtPriceDiscounted.setText(strSymbol + " " + String.valueOf(dbPrice.intValue()));
                                ((ProductViewHolder) holder).txtDiscount.setText(discountPercent + "% Off");
                            } else {
                                ((ProductViewHolder) holder).txtPriceDiscounted.setText(strSymbol + " " + dbPrice);
                                ((ProductViewHolder) holder).txtDiscount.setText(discountPercent + "% Off");
                            }
                            ((ProductViewHolder) holder).txtPriceDiscounted.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                            // The heart is placed below the ripple view at the right edge, with a
                            // negative top margin that pulls it back up beside the price row; the
                            // value held in leftMargin becomes the top margin.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            // Default lift is 30 dp for a row with a discount line.
                            int leftMargin = -30;

                            // A visible RatingBar with a non-zero rating takes extra height, so
                            // the heart is lifted 55 dp instead.
                            if (design.getRating() != null && design.getRating() != 0 && ((ProductViewHolder) holder).mRatingBar.getVisibility() == View.VISIBLE) {
                                leftMargin = -55;
                            }

                            params.setMargins(0, DensityUtils.getPxFromDp(leftMargin), DensityUtils.getPxFromDp(3f), 0);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            params.addRule(RelativeLayout.BELOW, R.id.rippleView);
                            ((ProductViewHolder) holder).imageViewHeart.setLayoutParams(params);
                        } else {
                            ((ProductViewHolder) holder).txtDiscount.setVisibility(View.GONE);
                            ((ProductViewHolder) holder).txtPriceDiscounted.setVisibility(View.GONE);

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Without a discount line, the lift is 35 dp when the RatingBar shows
                            // a non-zero rating and 10 dp otherwise.
                            int leftMargin = -35;
                            if (design.getRating() != null && design.getRating() != 0 && ((ProductViewHolder) holder).mRatingBar.getVisibility() == View.VISIBLE) {
                                leftMargin = -35;
                            } else leftMargin = -10;

                            params.setMargins(0, DensityUtils.getPxFromDp(leftMargin), DensityUtils.getPxFromDp(3f), 0);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            params.addRule(RelativeLayout.BELOW, R.id.rippleView);
                            ((ProductViewHolder) holder).imageViewHeart.setLayoutParams(params);

                        }
                    }


                    ((ProductViewHolder) holder).imageViewHeart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index is the one captured when this row was bound, not the one
                            // at click time.
                            animateButton(holder, position - POSITION_OFFSET);
                        }
                    });
                }
            } catch (Exception e) {
                // Failures are printed and reported to both Crashlytics and Firebase Crash with
                // the class tag, and the row keeps whatever state it had.
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            }


        } else if (holder instanceof ProgressViewHolder) {

            // Points the shared footer fields at this holder's views so later showProgress or
            // lastPage calls act on the footer that is bound now. mNoInternetBottom is set only in
            // onCreateViewHolder.
            mProgressWheelBottomLL = ((ProgressViewHolder) holder).progressWheelBottomLL;
            mProgressWheelBottom = ((ProgressViewHolder) holder).progressWheelBottom;
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            lp.setFullSpan(true);
            holder.itemView.setLayoutParams(lp);
            /**
             * Change the full span status of the view holder
             */
            MaterialProgressDrawable drawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            // A fresh progress drawable is built on every footer bind.
            mProgressWheelBottom.setImageDrawable(drawable);
            retryButtonRippleView = ((ProgressViewHolder) holder).retryButtonRippleView;


        } else if (holder instanceof ShareViewHolder) {
            // The header spans all columns, in the same way as the footer.
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            lp.setFullSpan(true);
            holder.itemView.setLayoutParams(lp);
        }
    }

    /**
     * Fills the badge-style rating. With a non-null rating and a non-zero review count it shows
     * the rating to one decimal, with the star, on a coloured background. Otherwise it shows New
     * without a star on the green background.
     */
    private void showRatings(Float rating, ProductViewHolder holder, Integer totalReviews) {

        if (totalReviews != null && totalReviews != 0 && rating != null) {
            holder.mStarImageView.setVisibility(View.VISIBLE);

            // Locale.US makes the formatter use a dot as the decimal mark, which Float.valueOf can
            // parse. For example, 3.46 formats to 3.5, which falls in the orange band, and 3.56
            // formats to 3.6, which falls in the green band.
            DecimalFormat df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
            Float roundedRating = Float.valueOf(df.format(rating));

            holder.mProductRating.setText(String.valueOf(roundedRating));

            Drawable productRatingBackground = holder.mProductRatingContainer.getBackground();

            // Bands are up to 2 for red, up to 3.5 for orange and up to 5 for green. A rounded
            // value of 0 or above 5 matches none of them, so the background keeps the filter from
            // an earlier bind.
            if (roundedRating > 0 && roundedRating <= 2) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_red), PorterDuff.Mode.SRC_ATOP);
            } else if (roundedRating > 2 && roundedRating <= 3.5) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_orange), PorterDuff.Mode.SRC_ATOP);
            } else if (roundedRating > 3.5 && roundedRating <= 5) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            holder.mProductRating.setText("New");
            holder.mStarImageView.setVisibility(View.GONE);
            Drawable productRatingBackground = holder.mProductRatingContainer.getBackground();
            productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Fills the shared mProduct with the design's id and title plus custom dimension 3, then puts
     * it into a new event builder as both a product and an impression under the same list name.
     */
    private void sendProductImpressionDataToGA(int position) {
        mProduct.setId(String.valueOf(mProductListing.get(position).getId()))
                .setName(mProductListing.get(position).getTitle())
                .setCustomDimension(3, "Wishlist Listing");
        mHitBuilder = new HitBuilders.EventBuilder();
        mHitBuilder.addProduct(mProduct);
        mHitBuilder.addImpression(mProduct, "Wishlist Listing");
    }


    // The header occupies adapter position 0
    private static final int POSITION_OFFSET = 1;

    /**
     * With 5 designs and more pages to come this returns 7 (header, 5 products, footer). After
     * lastPage it returns 6, so there is no footer.
     */
    @Override
    public int getItemCount() {
        if (!mAllPagesShown) {
            return mProductListing.size() + 1 + POSITION_OFFSET;
        } else {
            return mProductListing.size() + POSITION_OFFSET;
        }
    }

    /**
     * With 5 designs, position 0 is the header, 1 to 5 are products and 6 is the footer, because 6
     * is at least 5 + 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPES.Header;
        } else if (position >= mProductListing.size() + POSITION_OFFSET) {
            return VIEW_TYPES.Footer;
        } else {
            return VIEW_TYPES.Normal;
        }
    }


    /**
     * Picks the image size named by the remote config key: large, small, original, or the smallM
     * size for medium and for any other value. If the lookup throws (for example on missing
     * sizes), it returns an empty string and reports the design serialized to JSON.
     */
    private String getImageUrl(int position) {
        String strImageUrl;
        try {
            if (mFirebaseRemoteConfig.getString(EventManager.IMAGE_QUALITY_LISTING).equalsIgnoreCase("large")) {
                strImageUrl = mProductListing.get(position).getSizes().getLarge();
            } else if (mFirebaseRemoteConfig.getString(EventManager.IMAGE_QUALITY_LISTING).equalsIgnoreCase("small")) {
                strImageUrl = mProductListing.get(position).getSizes().getSmall();
            } else if (mFirebaseRemoteConfig.getString(EventManager.IMAGE_QUALITY_LISTING).equalsIgnoreCase("original")) {
                strImageUrl = mProductListing.get(position).getSizes().getOriginal();
            } else if (mFirebaseRemoteConfig.getString(EventManager.IMAGE_QUALITY_LISTING).equalsIgnoreCase("medium")) {
                strImageUrl = mProductListing.get(position).getSizes().getSmallM();
            } else {
                strImageUrl = mProductListing.get(position).getSizes().getSmallM();
            }
        } catch (Exception e) {
            strImageUrl = "";
            Design design = mProductListing.get(position);
            Gson gson = new Gson();
            String productObject = gson.toJson(design);
            CrashReportManager.logException(1, TAG, productObject, e);
            Crashlytics.logException(new Throwable(TAG + " Image url issue\n" + productObject + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Image url issue\n" + productObject + "\n" + e.toString()));
        }
        return strImageUrl;
    }


    /**
     * Holder for the header row; only its overflow icon is wired, and a tap asks the host to
     * share.
     */
    public class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout mShowShareDialogLL;
        ImageView mShareOverflow;

        public ShareViewHolder(View itemView) {
            super(itemView);
            mShowShareDialogLL = (LinearLayout) itemView.findViewById(R.id.showShareDialogLL);
            mShareOverflow = (ImageView) itemView.findViewById(R.id.shareOverflow);
            mShareOverflow.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mWishlistProductClickListener.onShareButton();
        }
    }

    /**
     * Holder for one product cell. It tints the heart red once when created, and reports taps on
     * the main ripple view as product clicks.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        public WrapContentDraweeView blockImageview;
        public TextView blockTextView;
        public TextView blockDesignerTextView;
        public TextView txtPrice;
        public TextView txtPriceDiscounted;
        public TextView txtDiscount;
        public TextView mProductRating;
        public LinearLayout mProductRatingContainer;
        public TextView mProductOfferTextView;
        public RippleView rippleView;
        public LinearLayout deleteLL;

        public ImageView imageViewHeart;
        RatingBar mRatingBar;
        public ImageView mStarImageView;

        public ImageView mSyneraCertifiedImageView;

        public TextView mCountDownTimerTextViewCounter;
        public TextView mCountDownTimerTextView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            mProductOfferTextView = (TextView) itemView.findViewById(R.id.productOfferTextView);
            blockTextView = (TextView) itemView.findViewById(R.id.searchResultTextView);
            blockImageview = (WrapContentDraweeView) itemView.findViewById(R.id.searchResultImageView);
            blockDesignerTextView = (TextView) itemView.findViewById(R.id.searchResultDesignerTextView);
            txtPrice = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            txtPriceDiscounted = (TextView) itemView.findViewById(R.id.originalPriceTextView);
            txtDiscount = (TextView) itemView.findViewById(R.id.discountTextView);
            mProductRatingContainer = (LinearLayout) itemView.findViewById(R.id.productRatingContainer);
            mProductRating = (TextView) itemView.findViewById(R.id.productRating);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            imageViewHeart = (ImageView) itemView.findViewById(R.id.imageViewHeart);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.product_rating);
            Context context = imageViewHeart.getContext();
            // The MULTIPLY red tint is the heart's resting look; animateButton changes it for a
            // moment and then restores it.
            imageViewHeart.getDrawable().setColorFilter(context.getResources().getColor(R.color.red_wishlist), PorterDuff.Mode.MULTIPLY);

            mCountDownTimerTextViewCounter = (TextView) itemView.findViewById(R.id.countDownTimerTextViewCounter);
            mCountDownTimerTextView = (TextView) itemView.findViewById(R.id.countDownTimerTextView);
            mSyneraCertifiedImageView = (ImageView) itemView.findViewById(R.id.syneraCertifiedImageView);

            mStarImageView = (ImageView) itemView.findViewById(R.id.starImageView);

            // The ripple is optional in the layout, so the listener is attached only if it is
            // found.
            if (rippleView != null) {
                rippleView.setOnRippleCompleteListener(this);
            }
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // The index is read when the tap completes, so it follows any shifts since binding;
            // adapter position 4 gives index 3. A holder no longer in the adapter gives
            // NO_POSITION, which is -1, so the index becomes -2.
            int position = getAdapterPosition() - POSITION_OFFSET;
            switch (rippleView.getId()) {
                case R.id.rippleView:
                    mWishlistProductClickListener.onWishlistProductClicked(position);
                    break;
            }
        }
    }

    /**
     * Static holder for the footer; it only looks up the progress and retry views, and the adapter
     * wires the retry listener when it inflates the footer.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout progressWheelBottomLL;
        public MaterialProgressBar progressWheelBottom;
        public RippleView retryButtonRippleView;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressWheelBottomLL = (LinearLayout) itemView.findViewById(R.id.progressWheelLL);
            progressWheelBottom = (MaterialProgressBar) itemView.findViewById(R.id.progressWheel);
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            retryButtonRippleView = (RippleView) itemView.findViewById(R.id.retry_button_ripple_container);
        }
    }

    /**
     * Swaps the footer toward the no-internet state by adding a fade-in for the retry block and a
     * fade-out for the progress block. It does nothing until a footer has been created.
     */
    public void hideProgress() {

        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));

        }
    }

    /**
     * Swaps back to loading: a new progress drawable, a fade-in for the wheel, and a fade-out for
     * the no-internet block only if it is currently visible.
     */
    public void showProgress() {

        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            MaterialProgressDrawable drawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(drawable);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }
        }
    }

    /**
     * Marks every page as shown so getItemCount drops the footer. The full refresh runs on the
     * first call only, and later calls just rebuild the fade-outs for whatever footer views are
     * cached.
     */
    public void lastPage() {
        mAllPagesShown = true;
        if (!mLastPageNotified) {
            notifyDataSetChanged();
            mLastPageNotified = true;
        }
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE) {
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
            }

        }
    }


    /**
     * Gives delete feedback on the heart. Over 1000 ms the red SRC_ATOP tint fades as mul goes
     * from 1 to 0 while the icon scales from 1 to 1.3 and back. When the scale set ends, the host
     * is asked to delete the item.
     */
    private void animateButton(final RecyclerView.ViewHolder holder, final int position) {

        final int red = ((ProductViewHolder) holder).imageViewHeart.getContext().getResources().getColor(R.color.red_wishlist);

        ValueAnimator mColorAnimationRedWhite = com.nineoldandroids.animation.ObjectAnimator.ofFloat(1, 0);
        mColorAnimationRedWhite.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float mul = (Float) animation.getAnimatedValue();
                // Passes the red colour and the current fraction to Utils.adjustAlpha and applies
                // the result as the filter for this frame.
                int alphaOrange = Utils.adjustAlpha(red, mul);
                ((ProductViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(alphaOrange, PorterDuff.Mode.SRC_ATOP);
                // The last frame lands on exactly 0; one second later the resting MULTIPLY red
                // tint is put back on the same holder's heart.
                if (mul == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ProductViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(((ProductViewHolder) holder).imageViewHeart.getContext().getResources().getColor(R.color.red_wishlist), PorterDuff.Mode.MULTIPLY);
                        }
                    }, 1000);
                }
            }
        });
        mColorAnimationRedWhite.setDuration(1000);
        mColorAnimationRedWhite.start();

        // Both scale animators share the 1000 ms duration, so they start and finish together with
        // the colour fade.
        AnimatorSet animatorset = new AnimatorSet();
        animatorset.playTogether(
                ObjectAnimator.ofFloat(((ProductViewHolder) holder).imageViewHeart, "scaleY", 1f, 1.3f, 1f).setDuration(1000),
                ObjectAnimator.ofFloat(((ProductViewHolder) holder).imageViewHeart, "scaleX", 1f, 1.3f, 1f).setDuration(1000)
        );
        animatorset.start();
        animatorset.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Deletion is requested only after the pulse finishes, using the index captured
                // when the row was bound.
                mWishlistProductClickListener.onWishlistProductDeleteClicked(position);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Drops the listener so the adapter no longer holds the fragment; callbacks that fire after
     * this find it null.
     */
    public void onFragmentdestroy() {
        if (mWishlistProductClickListener != null) {
            mWishlistProductClickListener = null;
        }
    }
}
