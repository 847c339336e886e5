/*
 * Shows a user's wishlist designs in a staggered grid, followed by one full-width footer row for
 * the loading spinner and the no-internet retry panel. The footer exists only while more pages may
 * come, so getItemCount and getItemViewType both depend on mAllPagesShown. Binding fills price,
 * discount, offer, certified badge and rating views from each Design. A Firebase Remote Config
 * flag, fetched in the constructor and re-read on every bind, picks between a rating badge and a
 * star bar. Taps go back to the listener, which must be a UsersWishListFragment: a row tap, a
 * retry tap, and a heart tap (after its animation ends).
 */
package com.synera.android.ui.adapters.userProfile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.synera.android.models.Wishlist.Design;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.ui.fragments.userProfileFragments.UsersWishListFragment;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Handles ripple completion on the footer's retry button and forwards it to the listener as a
 * retry request.
 */
public class UsersWishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {
    /**
     * Prefix for crash reports and the calling-class tag set on each image view; its text comes
     * from WishlistAdapter's simple name.
     */
    private static final String TAG = WishlistAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * strCurrencyCode holds a hex code point as text; strSymbol is the symbol resolved from it in
     * the constructor and placed before every price.
     */
    String strCurrencyCode, strSymbol;
    /**
     * Held by reference, not copied; positions 0 to size-1 map to designs and position size is the
     * footer while it is shown.
     */
    List<Design> mProductListing;


    /**
     * Footer views (mProgressWheelBottomLL through retryButtonRippleView) come from the most
     * recently created or bound footer; they stay null until then, and the progress methods do
     * nothing while they are null.
     */
    private LinearLayout mProgressWheelBottomLL;
    private MaterialProgressBar mProgressWheelBottom;
    private LinearLayout mNoInternetBottom;
    private RippleView retryButtonRippleView;
    /**
     * Shared set that hideProgress, showProgress and lastPage each reset and refill with fade
     * animations.
     */
    AnimationSet mAnimationSet;

    /**
     * Highest row index already reported as an impression; -1 lets row 0 count, so binding 0,1,2
     * then scrolling back to 1 sends nothing new.
     */
    int mHighestPosition = -1;
    /**
     * While false, one extra footer row is counted after the designs.
     */
    Boolean mAllPagesShown = false;
    /**
     * Makes lastPage call notifyDataSetChanged only on its first call.
     */
    Boolean mLastPageNotified = false;

    /**
     * Refreshed from Remote Config at the start of each bind, so a newly activated value shows on
     * rows bound after activation.
     */
    private Boolean mDisplayNewRatings = true;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Gets row taps, retry taps and delete requests; the constructor also casts it to
     * UsersWishListFragment to reach its activity.
     */
    private WishlistAdapter.WishlistProductClickListener mWishlistProductClickListener;

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private class VIEW_TYPES {

        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    /**
     * strCurrencyCode is parsed as a hex code point, so "20B9" becomes the single character
     * 0x20B9. If parsing fails (null or non-hex text), the failure is reported and
     * strCurrencySymbol is used when non-empty, otherwise symbol.
     */
    public UsersWishListAdapter(Context context, String strCurrencyCode, WishlistAdapter.WishlistProductClickListener wishlistProductClickListener, List<Design> productListing, String strCurrencySymbol, String symbol) {
        mContext = context;
        this.strCurrencyCode = strCurrencyCode;
        this.mWishlistProductClickListener = wishlistProductClickListener;
        this.mProductListing = productListing;

        try {
            strSymbol = String.valueOf(Character.toChars((char) Integer.parseInt(strCurrencyCode, 16)));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Currency issue\n" + e.toString()));

            if (strCurrencySymbol != null && !TextUtils.isEmpty(strCurrencySymbol)) {
                strSymbol = strCurrencySymbol;
            } else {
                strSymbol = symbol;
            }
        }

        // false means each animation added later keeps its own interpolator.
        mAnimationSet = new AnimationSet(false);


        mWishlistProductClickListener = wishlistProductClickListener;
        // Throws unless the listener is a UsersWishListFragment that is attached to an activity.
        Synera application = (Synera) ((UsersWishListFragment) mWishlistProductClickListener).getActivity().getApplication();

        // One Product instance, refilled for every impression.
        mProduct = new Product();

        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();

        // The fetch uses the cache expiry stored in shared preferences; values are activated only
        // after a successful fetch. Until then, getBoolean in onBindViewHolder returns the
        // previously active or default value.
        long cacheExpiration = new SharedPreferencesManager(Synera.getAppContext()).getFirebaseRemoteConfigCacheExpiry();

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                        }
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case VIEW_TYPES.Normal: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_wishlist_result, parent, false);
                viewHolder = new UserWishListViewHolder(v);
                break;
            }
            case VIEW_TYPES.Footer: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_no_internet, parent, false);

                mNoInternetBottom = ((LinearLayout) v.findViewById(R.id.noInternetLL));
                // The retry panel starts hidden so a new footer shows only the progress area.
                mNoInternetBottom.setVisibility(View.GONE);

                mProgressWheelBottomLL = ((LinearLayout) v.findViewById(R.id.progressWheelLL));
                mProgressWheelBottom = (MaterialProgressBar) v.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
                // The ProgressViewHolder built below registers itself on the same ripple; both
                // listeners call onRetryButton, so a retry tap reaches the fragment either way.
                retryButtonRippleView.setOnRippleCompleteListener(this);
                // The cast needs the RecyclerView to use a StaggeredGridLayoutManager; full span
                // stretches the footer across every column.
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();
                lp.setFullSpan(true);
                v.setLayoutParams(lp);
                viewHolder = new UsersWishListAdapter.ProgressViewHolder(v);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        mDisplayNewRatings = mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey("display_new_rating"));
        if (viewHolder instanceof UserWishListViewHolder) {

            final UserWishListViewHolder holder = (UserWishListViewHolder) viewHolder;
            try {

                // Skips binding when position is past the list, such as the footer index.
                if (position <= mProductListing.size() - 1) {
                    final Design design = mProductListing.get(position);

                    // The offer line is shown only for a non-null, non-empty message; otherwise it
                    // is hidden so a recycled row drops an old offer.
                    if (design.getProductOffer() != null && design.getProductOffer().getMsg() != null && !design.getProductOffer().getMsg().equals("")) {
                        holder.mProductOfferTextView.setText(design.getProductOffer().getMsg());
                        holder.mProductOfferTextView.setVisibility(View.VISIBLE);
                    } else {
                        holder.mProductOfferTextView.setVisibility(View.GONE);
                    }

                    // If display new rating is set in Firebase, show the rating badge instead of the rating bar.
                    if (mDisplayNewRatings) {
                        holder.mProductRatingContainer.setVisibility(View.VISIBLE);
                        holder.mRatingBar.setVisibility(View.GONE);
                    } else {
                        holder.mRatingBar.setVisibility(View.VISIBLE);
                        holder.mProductRatingContainer.setVisibility(View.GONE);
                    }
                    // Always fills the badge, even when the star bar style is active and the badge
                    // is hidden.
                    showRatings(design.getRating(), holder,design.getTotalReview());

                    // The star bar needs the old style and a non-null, non-zero rating. With the
                    // flag off and rating 0, the VISIBLE set just above is undone here.
                    if (design.getRating()!= null && design.getRating() != 0f && !mDisplayNewRatings) {
                        holder.mRatingBar.setVisibility(View.VISIBLE);
                        holder.mRatingBar.setRating(Float.parseFloat(design.getRating().toString()));
                    } else {
                        holder.mRatingBar.setVisibility(View.GONE);
                    }

                    // The image URL is empty when the design has no usable size; a scheme is then
                    // added before Uri parsing.
                    String photoUrl = getImageUrl(position);
                    photoUrl = Utils.addHttpSchemeIfMissing(photoUrl);

                    final String blockName = design.getTitle();
                    final String blockDesignerName = design.getDesigner();
                    Double dbPrice = design.getPrice();
                    Double dbDiscountedPrice = design.getDiscountPrice();

                    Uri uri = Uri.parse(photoUrl);
                    holder.blockImageview.setCallingClass(TAG);
                    holder.blockImageview.setImageURI(uri);
                    // This context is used only to load the certified drawable.
                    Context context = holder.mCountDownTimerTextViewCounter.getContext();

                    if (design.getSyneraCertified()) {
                        holder.mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
                        holder.mSyneraCertifiedImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.synera_certified));

                    } else {
                        holder.mSyneraCertifiedImageView.setVisibility(View.GONE);
                    }

                    // Countdown views are always hidden for wishlist rows.
                    holder.mCountDownTimerTextView.setVisibility(View.GONE);
                    holder.mCountDownTimerTextViewCounter.setVisibility(View.GONE);

                    // Each position is reported only the first time the list scrolls past it.
                    if (position > mHighestPosition) {
                        sendProductImpressionDataToGA(position);

                        mHighestPosition = position;
                    }


                    if (!TextUtils.isEmpty(blockName)) {
                        holder.blockTextView.setText(blockName);

                    } else {
                        holder.blockTextView.setText("");
                    }

                    if (!TextUtils.isEmpty(blockDesignerName)) {
                        // The designer name is shown as "By <name>"; a blank name clears the text
                        // so a recycled row shows nothing.
                        holder.blockDesignerTextView.setText("By " + blockDesignerName);
                    } else {
                        holder.blockDesignerTextView.setText("");
                    }
                    // The price line needs both the full and the discounted price; if either is
                    // null it is cleared.
                    if (dbPrice == null || dbDiscountedPrice == null) {
                        holder.txtPrice.setText("");
                    } else {
                        // For code 20B9, prices print as whole numbers through intValue, which
                        // truncates: 1499.99 shows as 1499. Other currencies print the Double as
                        // is, such as 12.5.
                        if (strCurrencyCode.equalsIgnoreCase("20B9")) {
                            holder.txtPrice.setText(strSymbol + " " + String.valueOf(dbDiscountedPrice.intValue()));
                        } else {
                            holder.txtPrice.setText(strSymbol + " " + dbDiscountedPrice);
                        }
                        // The percent comes from the model as is and is not worked out from the
                        // two prices.
                        Double discountPercent = design.getDiscountPercent();

                        // A non-zero result means the two prices differ, which is treated as a
                        // discount: the original price is struck through and the percent label is
                        // shown.
                        int comparisionResult = Double.compare(dbPrice, dbDiscountedPrice);

                        if (comparisionResult != 0 && !TextUtils.isEmpty(String.valueOf(dbDiscountedPrice))) {
                            holder.txtDiscount.setVisibility(View.VISIBLE);
                            holder.txtPriceDiscounted.setVisibility(View.VISIBLE);
                            if (strCurrencyCode.equalsIgnoreCase("20B9")) {
                                holder.txtPriceDiscounted.setText(strSymbol + " " + String.valueOf(dbPrice.intValue()));

                                holder.txtDiscount.setText(discountPercent + "% Off");
                            } else {
                                holder.txtPriceDiscounted.setText(strSymbol + " " + dbPrice);
                                holder.txtDiscount.setText(discountPercent + "% Off");
                            }

                            // Strikes through the original price that is shown next to the
                            // discounted one.
                            holder.txtPriceDiscounted.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                            // wishlist heart top margin handling on the basis of discount present or not
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                            );
                            // The value is passed as the heart's top margin in dp, below
                            // rippleView and aligned right. With a discount, the heart moves up
                            // 55dp when the star bar shows and 30dp when it does not, to sit
                            // beside the extra discount views.
                            int leftMargin;
                            if (design.getRating()!= null && design.getRating() != 0f && holder.mRatingBar.getVisibility() == View.VISIBLE) {
                                leftMargin = -55;
                            } else {
                                leftMargin = -30;
                            }
                            params.setMargins(0, DensityUtils.getPxFromDp(leftMargin), DensityUtils.getPxFromDp(3), 0);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            params.addRule(RelativeLayout.BELOW, R.id.rippleView);
                            holder.imageViewHeart.setLayoutParams(params);

                        } else {
                            // Without a discount the heart moves up less: 35dp when the star bar
                            // shows, 10dp when it does not.
                            holder.txtDiscount.setVisibility(View.GONE);
                            holder.txtPriceDiscounted.setVisibility(View.GONE);
                            // wishlist heart top margin handling on the basis of discount present or not
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                            );
                            int leftMargin;
                            if (design.getRating()!= null && design.getRating() != 0f && holder.mRatingBar.getVisibility() == View.VISIBLE) {
                                leftMargin = -35;
                            } else {
                                leftMargin = -10;
                            }
                            params.setMargins(0, DensityUtils.getPxFromDp(leftMargin), DensityUtils.getPxFromDp(3), 0);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            params.addRule(RelativeLayout.BELOW, R.id.rippleView);
                            holder.imageViewHeart.setLayoutParams(params);

                        }

                    }

                    holder.imageViewHeart.getDrawable().setColorFilter(holder.imageViewHeart.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);

                    // A non-null wishlist id tints the heart red; otherwise it stays white. The
                    // tint is reapplied on every bind because holders are recycled.
                    if (design.getWishlistId() != null) {
                        holder.imageViewHeart.getDrawable().setColorFilter(holder.imageViewHeart.getContext().getResources().getColor(R.color.red_wishlist), PorterDuff.Mode.MULTIPLY);
                    } else {
                        holder.imageViewHeart.getDrawable().setColorFilter(holder.imageViewHeart.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
                    }
                    // The position captured here is the one at bind time, not the row's current
                    // adapter position.
                    holder.imageViewHeart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            animateButton(holder, position);
                        }
                    });

                }
            } catch (Exception e) {
                // Any failure while binding is logged and reported to both crash services, and the
                // row is left partly filled.
                e.printStackTrace();
                Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " \n" + e.toString()));
            }
        } else
            // check for Progress View.
            if (viewHolder instanceof ProgressViewHolder) {

                // The fields point at this holder's views so hideProgress, showProgress and
                // lastPage animate the footer on screen.
                mProgressWheelBottomLL = ((ProgressViewHolder) viewHolder).progressWheelBottomLL;
                mProgressWheelBottom = ((ProgressViewHolder) viewHolder).progressWheelBottom;

                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
                lp.setFullSpan(true);
                viewHolder.itemView.setLayoutParams(lp);

                // A new progress drawable is set on each bind of the footer.
                MaterialProgressDrawable drawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
                mProgressWheelBottom.setImageDrawable(drawable);
                retryButtonRippleView = ((ProgressViewHolder) viewHolder).retryButtonRippleView;
            }
    }

    /**
     * Shows a numeric badge only when there is at least one review and a rating; otherwise it
     * shows "New" on green with no star.
     */
    private void showRatings(Float rating, UserWishListViewHolder holder, Integer totalReviews) {
        if (totalReviews != null && totalReviews != 0 && rating != null) {
            holder.mStarImageView.setVisibility(View.VISIBLE);
            // Rounds to one decimal with US symbols, so the period decimal always parses back with
            // Float.valueOf whatever the device locale is. DecimalFormat rounds half-even, so 4.25
            // becomes "4.2" and 4.26 becomes "4.3".
            DecimalFormat decimalFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
            Float rat = Float.valueOf(decimalFormat.format(rating));
            holder.mProductRating.setText(String.valueOf(rat));

            // setting color according to rating
            Drawable productRatingBackground = holder.mProductRatingContainer.getBackground();
            // Badge colour by rounded rating: (0,2] red, (2,3.5] orange, (3.5,5] green; a value
            // such as 2.0 is red and 3.5 is orange. Other values leave the background filter
            // unchanged.
            if (rat > 0 && rat <= 2) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_red), PorterDuff.Mode.SRC_ATOP);
            } else if (rat > 2 && rat <= 3.5) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_orange), PorterDuff.Mode.SRC_ATOP);
            } else if (rat > 3.5 && rat <= 5) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            // An unreviewed design gets the label "New" and the green background.
            holder.mProductRating.setText("New");
            holder.mStarImageView.setVisibility(View.GONE);
            Drawable productRatingBackground = holder.mProductRatingContainer.getBackground();
            productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);

        }
    }

    /**
     * Returns the "SmallM" size URL, or "" if reading it throws (for example when sizes is null).
     * The failing design is then serialised with Gson and sent to each crash reporter.
     */
    private String getImageUrl(int position) {
        String strImageUrl = "";

        try {


            strImageUrl = mProductListing.get(position).getSizes().getSmallM();

        } catch (Exception e) {
            Design tBlock = mProductListing.get(position);
            Gson gson = new Gson();
            String blockJsonString = gson.toJson(tBlock);

            CrashReportManager.logException(1, TAG, blockJsonString, e);
            Crashlytics.logException(new Throwable(TAG + " Image url issue\n" + blockJsonString + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Image url issue\n" + blockJsonString + "\n" + e.toString()));

        }

        return strImageUrl;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 designs, positions 0 to 9 are Normal and position 10 is Footer.
        return (position < mProductListing.size()) ? VIEW_TYPES.Normal : VIEW_TYPES.Footer;
    }

    @Override
    public int getItemCount() {
        // While more pages may load, there is one extra row for the footer, so an empty list still
        // shows just the footer.
        return mAllPagesShown == false ? mProductListing.size() + 1 : mProductListing.size();
    }

    @Override
    public void onComplete(RippleView rippleView) {
        mWishlistProductClickListener.onRetryButton();
    }

    /**
     * Caches one grid cell's views; a ripple tap on the cell reports the holder's current adapter
     * position. That position can be RecyclerView.NO_POSITION while a layout is pending.
     */
    public class UserWishListViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {

        public TextView mProductOfferTextView;
        public TextView blockTextView;
        public WrapContentDraweeView blockImageview;
        public TextView blockDesignerTextView;
        public TextView txtPrice;
        public TextView txtPriceDiscounted;
        public TextView txtDiscount;
        public RippleView rippleView;
        public LinearLayout deleteLL;
        public ImageView imageViewHeart;
        public LinearLayout mProductRatingContainer;
        public TextView mProductRating;
        RatingBar mRatingBar;

        public TextView mCountDownTimerTextViewCounter;
        public TextView mCountDownTimerTextView;
        public ImageView mSyneraCertifiedImageView;
        public ImageView mStarImageView;

        public UserWishListViewHolder(View itemView) {
            super(itemView);

            mProductOfferTextView = (TextView) itemView.findViewById(R.id.productOfferTextView);
            blockTextView = (TextView) itemView.findViewById(R.id.searchResultTextView);
            blockImageview = (WrapContentDraweeView) itemView.findViewById(R.id.searchResultImageView);
            blockDesignerTextView = (TextView) itemView.findViewById(R.id.searchResultDesignerTextView);
            txtPrice = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            txtPriceDiscounted = (TextView) itemView.findViewById(R.id.originalPriceTextView);
            txtDiscount = (TextView) itemView.findViewById(R.id.discountTextView);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            imageViewHeart = (ImageView) itemView.findViewById(R.id.imageViewHeart);
            mProductRatingContainer = (LinearLayout) itemView.findViewById(R.id.productRatingContainer);
            mProductRating = (TextView) itemView.findViewById(R.id.productRating);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.product_rating);

            Context context = imageViewHeart.getContext();
            // The heart starts tinted white; onBindViewHolder later makes it red for wishlisted
            // designs.
            imageViewHeart.getDrawable().setColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);

            mCountDownTimerTextViewCounter = (TextView) itemView.findViewById(R.id.countDownTimerTextViewCounter);
            mCountDownTimerTextView = (TextView) itemView.findViewById(R.id.countDownTimerTextView);
            mSyneraCertifiedImageView = (ImageView) itemView.findViewById(R.id.syneraCertifiedImageView);
            mStarImageView = (ImageView) itemView.findViewById(R.id.starImageView);

            // The ripple is optional in the layout, so the tap listener is attached only when it
            // exists.
            if (rippleView != null) {
                rippleView.setOnRippleCompleteListener(this);
            }
        }

        @Override
        public void onComplete(RippleView rippleView) {
            mWishlistProductClickListener.onWishlistProductClicked(getAdapterPosition());
        }
    }

    /**
     * Holds the footer's spinner and retry views; a retry tap asks the listener to load again.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        public LinearLayout progressWheelBottomLL;
        public MaterialProgressBar progressWheelBottom;
        public RippleView retryButtonRippleView;

        public ProgressViewHolder(View v) {
            super(v);
            progressWheelBottomLL = ((LinearLayout) v.findViewById(R.id.progressWheelLL));
            progressWheelBottom = (MaterialProgressBar) v.findViewById(R.id.progressWheel);
            progressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
            retryButtonRippleView = (RippleView) v.findViewById(R.id.retry_button_ripple_container);
            retryButtonRippleView.setOnRippleCompleteListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            mWishlistProductClickListener.onRetryButton();
        }
    }


    /**
     * Queues a fade-in of the retry panel and a fade-out of the spinner. It does nothing before a
     * footer has been created.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * Puts a new progress drawable on the spinner and queues its fade-in, and fades out the retry
     * panel only if it is visible. It does nothing before a footer exists.
     */
    public void showProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            MaterialProgressDrawable drawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(drawable);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
        }
    }

    /**
     * Marks the listing complete so getItemCount drops the footer row. It then fades out whatever
     * footer views exist; repeat calls skip the full refresh.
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
            if (mNoInternetBottom.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
        }
    }

    /**
     * The heart tap pulses the heart and animates its tint, then always calls
     * onWishlistProductDeleteClicked with the bind-time position once the pulse ends.
     */
    private void animateButton(final RecyclerView.ViewHolder holder, final int position) {


        final int red = ((UserWishListViewHolder) holder).imageViewHeart.getContext().getResources().getColor(R.color.red_wishlist);

        // Both animators start below, but only the one given an update listener changes the tint:
        // white to red when the design has no wishlist id, red to white when it has one.
        ValueAnimator mColorAnimationWhiteRed = ObjectAnimator.ofFloat(0, 1);
        ValueAnimator mColorAnimationRedWhite = ObjectAnimator.ofFloat(1, 0);

        if (mProductListing.get(position).getWishlistId() == null) {

            ((UserWishListViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(
                    ((UserWishListViewHolder) holder).imageViewHeart.getContext().getResources().getColor(R.color.red_wishlist),
                    PorterDuff.Mode.MULTIPLY);

            mColorAnimationWhiteRed.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame passes the red colour and the animated value (0 to 1) to
                    // Utils.adjustAlpha and applies the result with SRC_ATOP. At exactly 0 the
                    // filter is cleared.
                    float mul = (float) animation.getAnimatedValue();
                    int alphaOrange = Utils.adjustAlpha(red, mul);
                    ((UserWishListViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(alphaOrange, PorterDuff.Mode.SRC_ATOP);
                    if (mul == 0.0) {
                        ((UserWishListViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(null);
                    }
                }
            });
        } else {
            ((UserWishListViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(
                    ((UserWishListViewHolder) holder).imageViewHeart.getContext().getResources().getColor(R.color.white),
                    PorterDuff.Mode.MULTIPLY);


            mColorAnimationRedWhite.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Runs from 1 down to 0, so the last frame clears the filter and leaves the
                    // drawable untinted.
                    float mul = (float) animation.getAnimatedValue();
                    int alphaOrange = Utils.adjustAlpha(red, mul);
                    ((UserWishListViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(alphaOrange, PorterDuff.Mode.SRC_ATOP);
                    if (mul == 0.0) {
                        ((UserWishListViewHolder) holder).imageViewHeart.getDrawable().setColorFilter(null);
                    }
                }
            });
        }
        mColorAnimationRedWhite.setDuration(1000);
        mColorAnimationRedWhite.start();
        mColorAnimationWhiteRed.setDuration(1000);
        mColorAnimationWhiteRed.start();

        AnimatorSet animatorset = new AnimatorSet();

        // Scales the heart 1 to 1.3 and back to 1 on both axes over 1000 ms, matching the tint
        // animation's length.
        animatorset.playTogether(android.animation.ObjectAnimator.ofFloat(((UserWishListViewHolder) holder).imageViewHeart, "scaleY", 1f, 1.3f, 1f).setDuration(1000),
                android.animation.ObjectAnimator.ofFloat(((UserWishListViewHolder) holder).imageViewHeart, "scaleX", 1f, 1.3f, 1f).setDuration(1000));

        animatorset.start();

        // Added right after start but before the animation can end, so onAnimationEnd still fires
        // and sends the delete request.
        animatorset.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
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
     * Rebuilt for each impression and holds the latest product and impression.
     */
    private HitBuilders.EventBuilder mHitBuilder;
    Tracker mTracker;
    /**
     * Reused by every impression call; its id and name are overwritten each time.
     */
    private Product mProduct;

    /**
     * Fills the shared Product with the design's id and title and sets custom dimension 3 to
     * "Wishlist Listing". It then builds a new EventBuilder that holds the product as both a
     * product and an impression in the "Wishlist Listing" list.
     */
    private void sendProductImpressionDataToGA(int i) {

        mProduct
                .setId(String.valueOf(mProductListing.get(i).getId()))
                .setName(mProductListing.get(i).getTitle())
                .setCustomDimension(3, "Wishlist Listing");

        mHitBuilder = new HitBuilders.EventBuilder();
        mHitBuilder.addProduct(mProduct);
        mHitBuilder.addImpression(mProduct, "Wishlist Listing");
    }

}
