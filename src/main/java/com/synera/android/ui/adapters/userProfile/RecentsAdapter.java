/*
 * Shows a list of recently viewed designs as product cards in a staggered grid, followed by one
 * full-width footer cell while more pages may still arrive. The constructor starts a Firebase
 * Remote Config fetch. Each bind then reads that config to choose the rating style and the image
 * size. The footer's progress wheel, no-internet panel and retry ripple are stored in adapter
 * fields so the hosting fragment can call showProgress, hideProgress and lastPage to fade them.
 * Retry and card taps go to the RecentsClickListener until onFragmentDestroy clears it.
 */
package com.synera.android.ui.adapters.userProfile;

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
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.managers.EventManager;
import com.synera.android.models.Recents.Design;
import com.synera.android.network.FirebaseRemoteConfigSingleton;
import com.synera.android.ui.fragments.userProfileFragments.RecentProductFragment;
import com.synera.android.ui.holder.ProgressViewHolder;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class RecentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RippleView.OnRippleCompleteListener {

    /**
     * Passed to the image view as its calling class, and used as the prefix of the crash reports
     * built in getImageUrl.
     */
    private static String TAG = RecentsAdapter.class.getSimpleName();
    /**
     * Fires when the footer's retry ripple finishes, because onCreateViewHolder registers this
     * adapter as that ripple's listener.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        if (mRecentsClickListener != null) {
            mRecentsClickListener.onRetryButton();
        }
    }

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    /**
     * Highest position bound so far. It starts at -1 so that position 0 counts as new on its first
     * bind.
     */
    int mHighestPosition = -1;
    Tracker mTracker;
    List<Design> mProductListing;
    /**
     * Holds the currency hex code passed to the constructor, not its strCurrencyCode argument. It
     * is compared with "20B9" to decide whether prices are shown without decimals.
     */
    String strCurrencyCode;
    String strSymbol;
    /**
     * Reused for every footer fade: each footer method resets it before adding new animations.
     */
    AnimationSet mAnimationSet;
    /**
     * One Product instance reused for every impression: sendProductImpressionDataToGA overwrites
     * its fields each time.
     */
    Product mProduct;
    HitBuilders.EventBuilder mHitBuilder;
    /**
     * While false, getItemCount reserves one extra slot for the footer. lastPage sets it to true.
     */
    Boolean mAllPagesShown = false;
    /**
     * Makes sure lastPage calls notifyDataSetChanged only on its first call.
     */
    Boolean mLastPageNotified = false;
    private Context mContext;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Refreshed from remote config on every bind. True selects the text rating badge and false
     * selects the RatingBar.
     */
    private Boolean mDisplayNewRatings = true;
    private RecentsClickListener mRecentsClickListener;
    /**
     * References to the footer's views, kept on the adapter so the progress methods can reach
     * them. They stay null until a footer has been created, which is why those methods check for
     * null first.
     */
    RippleView retryButtonRippleView;
    MaterialProgressBar mProgressWheelBottom;
    LinearLayout mProgressWheelBottomLL;
    LinearLayout mNoInternetBottom;


    /**
     * The listener must be a RecentProductFragment attached to an activity, because it is cast to
     * that type and its activity is read. Any other listener type throws ClassCastException. The
     * currency symbol comes from Utils.getCurrencySymbol using all three currency arguments.
     */
    public RecentsAdapter(Context context, List<Design> productListing, RecentsClickListener recentsClickListener, String currencyHexCode,
                          String strCurrencyCode, String strCurrencySymbol) {
        mProductListing = productListing;
        mRecentsClickListener = recentsClickListener;
        this.strCurrencyCode = currencyHexCode;
        mContext = context;
        strSymbol = Utils.getCurrencySymbol(currencyHexCode, strCurrencySymbol, strCurrencyCode);
        mAnimationSet = new AnimationSet(false);
        Synera application = (Synera) (((RecentProductFragment) recentsClickListener).getActivity().getApplication());
        mProduct = new Product();
        mFirebaseRemoteConfig = FirebaseRemoteConfigSingleton.getInstance();
        // The fetch runs asynchronously with the cache expiry stored in shared preferences. Binds
        // that happen before it completes read the values that were already active.
        mFirebaseRemoteConfig.fetch(new SharedPreferencesManager(Synera.getAppContext()).getFirebaseRemoteConfigCacheExpiry())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Fetched values become active only after a successful fetch. From then
                        // on, getBoolean and getString in later binds return them, and a failed
                        // fetch leaves the old values in place.
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                        }
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        // Any view type other than Footer, including unknown ones, inflates a product card.
        switch (viewType) {
            case VIEW_TYPES.Normal:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item_search_result, viewGroup, false);
                viewHolder = new ProductViewHolder(view);
                break;
            case VIEW_TYPES.Footer:
                // The footer layout holds a progress wheel and a no-internet panel. The panel
                // starts hidden, so a new footer shows only the progress wheel.
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.include_no_internet, viewGroup, false);
                mNoInternetBottom = (LinearLayout) view.findViewById(R.id.noInternetLL);
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = (MaterialProgressBar) view.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                retryButtonRippleView = (RippleView) view.findViewById(R.id.retry_button_ripple_container);
                retryButtonRippleView.setOnRippleCompleteListener(this);
                // Casting to StaggeredGridLayoutManager.LayoutParams requires the RecyclerView to
                // use a staggered grid. Full span stretches the footer across every column instead
                // of leaving it in a single one.
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                lp.setFullSpan(true);
                view.setLayoutParams(lp);
                viewHolder = new ProgressViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item_search_result, viewGroup, false);
                viewHolder = new ProductViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The flag is re-read on each bind, so a newly activated remote config affects cards as
        // soon as they are rebound.
        mDisplayNewRatings = mFirebaseRemoteConfig.getBoolean(Utils.getFirebaseRemoteConfigKey("display_new_rating"));
        if (holder instanceof ProgressViewHolder) {
            // A rebound footer may be a recycled holder, so the adapter fields are pointed at this
            // holder's views. A fresh progress drawable is also installed. The no-internet panel
            // reference is only ever set in onCreateViewHolder.
            mProgressWheelBottomLL = (((ProgressViewHolder) holder).progressWheelBottomLL);
            mProgressWheelBottom = (((ProgressViewHolder) holder).progressWheelBottom);
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            lp.setFullSpan(true);
            holder.itemView.setLayoutParams(lp);
            MaterialProgressDrawable drawable = new MaterialProgressDrawable(mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(drawable);
            retryButtonRippleView = ((ProgressViewHolder) holder).retryButtonRippleView;
        } else if (holder instanceof ProductViewHolder) {
            // This check skips binding if the position is outside the current list.
            if (position <= mProductListing.size() - 1) {
                Design result = mProductListing.get(position);
                // Only one rating style is shown per card. When the flag is true the badge
                // container is visible, and when it is false the RatingBar is visible.
                if (mDisplayNewRatings) {
                    ((ProductViewHolder) holder).mProductRatingContainer.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mRatingBar.setVisibility(View.GONE);
                } else {
                    ((ProductViewHolder) holder).mRatingBar.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mProductRatingContainer.setVisibility(View.GONE);
                }
                // The badge text and tint are filled on every bind, even when the badge is hidden.
                showRatings(result.getRating(), (ProductViewHolder) holder, result.getTotalReview());
                // The RatingBar is shown only for a non-null, non-zero rating while new ratings
                // are off. For example, a rating of 4.2 with the flag false shows 4.2 stars. This
                // overrides the visibility set just above.
                if (result.getRating() != null && result.getRating() != 0 && !mDisplayNewRatings) {
                    ((ProductViewHolder) holder).mRatingBar.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mRatingBar.setRating(Float.parseFloat(result.getRating().toString()));
                } else {
                    ((ProductViewHolder) holder).mRatingBar.setVisibility(View.GONE);
                }
                // Can return an empty string when the design's size data fails to resolve; see
                // getImageUrl.
                String photoUrl = getImageUrl(position);
                String blockName = result.getTitle();
                String blockDesignerName = result.getDesigner();

                Double strPrice = result.getPrice();
                Double strPriceDiscounted = result.getDiscountPrice();
                // The offer label is shown only when the offer exists and its message is non-null
                // and not empty.
                if (result.getProductOffer() != null && result.getProductOffer().getMsg() != null && !result.getProductOffer().getMsg().equals("")) {
                    ((ProductViewHolder) holder).mProductOfferTextView.setText(result.getProductOffer().getMsg());
                    ((ProductViewHolder) holder).mProductOfferTextView.setVisibility(View.VISIBLE);
                } else {
                    ((ProductViewHolder) holder).mProductOfferTextView.setVisibility(View.GONE);
                }
                Context context = ((ProductViewHolder) holder).mCountDownTimerTextViewCounter.getContext();
                // The drawable is set again on every bind, so a recycled card always shows the
                // badge image when it is certified.
                if (mProductListing.get(position).getSyneraCertified()) {
                    ((ProductViewHolder) holder).mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mSyneraCertifiedImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.synera_certified));
                } else {
                    ((ProductViewHolder) holder).mSyneraCertifiedImageView.setVisibility(View.GONE);
                }

                // Adds an http scheme if the URL lacks one before parsing it for the image view.
                Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(photoUrl));
                ((ProductViewHolder) holder).blockImageview.setCallingClass(TAG);
                ((ProductViewHolder) holder).blockImageview.setImageURI(uri);

                ((ProductViewHolder) holder).mCountDownTimerTextView.setVisibility(View.GONE);
                ((ProductViewHolder) holder).mCountDownTimerTextViewCounter.setVisibility(View.GONE);
                // Send each impression only once, the first time a position is reached
                if (position > mHighestPosition) {
                    sendProductImpressionDataToGA(position);
                    //set highest position
                    mHighestPosition = position;
                }

                // Fields are set to an empty string instead of being left alone, so a recycled
                // card never keeps the previous design's text.
                if (TextUtils.isEmpty(blockName)) {

                    ((ProductViewHolder) holder).blockTextView.setText("");

                } else {
                    ((ProductViewHolder) holder).blockTextView.setText(blockName);

                }

                // The designer name is prefixed with "By ", for example "By Anna"; a missing name
                // clears the field.
                if (TextUtils.isEmpty(blockDesignerName)) {
                    ((ProductViewHolder) holder).blockDesignerTextView.setText("");

                } else {
                    ((ProductViewHolder) holder).blockDesignerTextView.setText("By " + blockDesignerName);
                }
                // Both prices must be present. If either one is null, the price text is cleared,
                // while the strike-through and discount views keep whatever visibility they had
                // before.
                if (strPrice == null || strPriceDiscounted == null) {
                    ((ProductViewHolder) holder).txtPrice.setText("");
                } else {
                    // txtPrice shows the discounted price. With the "20B9" code the value is
                    // truncated, so 799.9 shows as "799". Otherwise the Double is printed as is,
                    // so 799.0 shows as "799.0".
                    if (strCurrencyCode.equalsIgnoreCase("20B9")) {
                        ((ProductViewHolder) holder).txtPrice.setText(strSymbol + " " + String.valueOf(strPriceDiscounted.intValue()));
                    } else {
                        ((ProductViewHolder) holder).txtPrice.setText(strSymbol + " " + strPriceDiscounted);
                    }


                    Double intDiscount = result.getDiscountPercent();
                    // Double.compare returns 0 only when both prices are exactly equal. In that
                    // case the crossed-out price and the discount label are hidden.
                    int comparisionResult = Double.compare(strPrice, strPriceDiscounted);
                    if (comparisionResult != 0 && String.valueOf(strPriceDiscounted) != null) {
                        ((ProductViewHolder) holder).txtPriceDiscounted.setVisibility(View.VISIBLE);
                        ((ProductViewHolder) holder).txtDiscount.setVisibility(View.VISIBLE);
                        // txtPriceDiscounted receives the original price and is struck through.
                        // For price 999.0, discount price 799.0 and a discount percent of 20.02
                        // with "20B9", it shows "999" and "20% Off".
                        if (strCurrencyCode.equalsIgnoreCase("20B9")) {
                            ((ProductViewHolder) holder).txtPriceDiscounted.setText(strSymbol + " " + String.valueOf(strPrice.intValue()));
                            ((ProductViewHolder) holder).txtDiscount.setText(String.valueOf(intDiscount.intValue()) + "% Off");
                        } else {
                            ((ProductViewHolder) holder).txtPriceDiscounted.setText(strSymbol + " " + strPrice);
                            ((ProductViewHolder) holder).txtDiscount.setText(String.valueOf(intDiscount) + "% Off");
                        }
                        ((ProductViewHolder) holder).txtPriceDiscounted.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        ((ProductViewHolder) holder).txtPriceDiscounted.setVisibility(View.GONE);
                        ((ProductViewHolder) holder).txtDiscount.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Fills the badge text, the star visibility and the badge background tint.
     */
    private void showRatings(Float rating, ProductViewHolder holder, Integer totalReviews) {
        // Without reviews or a rating, the badge reads "New" with no star and a green tint.
        if (totalReviews == null || totalReviews == 0 || rating == null) {
            holder.mProductRating.setText("New");
            holder.mStarImageView.setVisibility(View.GONE);
            Drawable productRatingBackground = holder.mProductRatingContainer.getBackground();
            productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.mStarImageView.setVisibility(View.VISIBLE);
            // The rating is rounded to one decimal, for example 3.47 to 3.5. Locale.US makes the
            // decimal separator a dot so that Float.valueOf can parse the text back.
            Float f = Float.valueOf(new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US)).format(rating));
            holder.mProductRating.setText(String.valueOf(f));
            Drawable productRatingBackground = holder.mProductRatingContainer.getBackground();
            // Red covers values up to 2.0, orange covers up to 3.5 and green covers up to 5.0, so
            // 3.5 is orange and 3.6 is green. A rounded value of 0 or above 5 matches no branch
            // and leaves the current tint.
            if (f > 0.0 && f <= 2.0) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_red), PorterDuff.Mode.SRC_ATOP);
            } else if (f > 2.0 && f <= 3.5) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_orange), PorterDuff.Mode.SRC_ATOP);
            } else if (f > 3.5 && f <= 5.0) {
                productRatingBackground.setColorFilter(mContext.getResources().getColor(R.color.rating_green), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Fills the shared mProduct with the design's id and title and custom dimension 3 set to
     * "Recents Listing". It then builds a new EventBuilder holding that product as both a product
     * and an impression in the "Recents Listing" list.
     */
    private void sendProductImpressionDataToGA(int position) {
        mProduct.setId(String.valueOf(mProductListing.get(position).getId())).setName(mProductListing.get(position).getTitle()).setCustomDimension(3, "Recents Listing");
        mHitBuilder = new HitBuilders.EventBuilder();
        mHitBuilder.addProduct(mProduct);
        mHitBuilder.addImpression(mProduct, "Recents Listing");
    }


    /**
     * The remote config value IMAGE_QUALITY_LISTING picks the size. "large", "small" and
     * "original" map to the size with that name, and "medium" or any other value maps to
     * getSmallM. The comparison ignores case.
     */
    private String getImageUrl(int position) {
        String strImageUrl = "";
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
            // Any exception in the lookup, such as missing size data, is reported to three crash
            // reporters together with the design serialized as JSON by Gson. The method then
            // returns the empty string.
            Design design = mProductListing.get(position);
            Gson gson = new Gson();
            String message = gson.toJson(design);
            CrashReportManager.logException(1, TAG, message, e);
            Crashlytics.logException(new Throwable(TAG + " Image url issue\n" + message + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Image url issue\n" + message + "\n" + e.toString()));
        }
        return strImageUrl;
    }

    /**
     * Does nothing until a footer exists. Otherwise it queues a fade-in of the no-internet panel
     * and a fade-out of the progress wheel.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * Installs a fresh progress drawable and queues a fade-in of the progress wheel. The
     * no-internet panel is faded out only if it is currently visible.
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
     * Removes the footer slot from getItemCount, then fades out whatever footer views are showing.
     */
    public void lastPage() {
        mAllPagesShown = true;
        // The full refresh runs once, so repeated calls as the last page is reported do not rebind
        // the whole list each time.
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

    @Override
    public int getItemCount() {
        // With 10 designs and more pages pending, the count is 11 and position 10 is the footer.
        // After lastPage the count is 10.
        return !mAllPagesShown ? (mProductListing.size() + 1) : mProductListing.size();
    }

    /**
     * Every position past the last design is the footer, and every other position is a product
     * card.
     */
    @Override
    public int getItemViewType(int position) {
        return (position >= mProductListing.size())
                ? VIEW_TYPES.Footer : VIEW_TYPES.Normal;
    }

    /**
     * Drops the listener, so ripples that finish after the fragment is gone do nothing.
     */
    public void onFragmentDestroy() {
        if (mRecentsClickListener != null) {
            mRecentsClickListener = null;
        }

        if (mTracker != null) {
            mTracker = null;
        }
    }

    /**
     * Implemented by the hosting fragment, which the constructor requires to be a
     * RecentProductFragment.
     */
    public interface RecentsClickListener {
        public void onRecentProductClicked(View view, int position);
        public void onRetryButton();
    }


    /**
     * Holds the views of one product card and reports taps on the card's ripple to the adapter's
     * listener.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        public TextView mProductOfferTextView;
        public TextView blockTextView;
        public TextView blockDesignerTextView;
        public WrapContentDraweeView blockImageview;
        public TextView txtPrice;
        public TextView txtPriceDiscounted;
        public TextView txtDiscount;
        public RippleView rippleView;
        public TextView mCountDownTimerTextViewCounter;
        public TextView mCountDownTimerTextView;
        RatingBar mRatingBar;
        public TextView mProductRating;
        public LinearLayout mProductRatingContainer;
        public ImageView mSyneraCertifiedImageView;
        public ImageView mStarImageView;


        /**
         * Views are looked up once per holder and reused on every bind. The ripple listener is
         * registered only if the layout contains a ripple view.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);
            mProductOfferTextView = (TextView) itemView.findViewById(R.id.productOfferTextView);
            blockTextView = (TextView) itemView.findViewById(R.id.searchResultTextView);
            blockImageview = (WrapContentDraweeView) itemView.findViewById(R.id.searchResultImageView);
            blockDesignerTextView = (TextView) itemView.findViewById(R.id.searchResultDesignerTextView);
            txtPrice = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            txtPriceDiscounted = (TextView) itemView.findViewById(R.id.originalPriceTextView);
            txtDiscount = (TextView) itemView.findViewById(R.id.discountTextView);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.product_rating);
            mProductRatingContainer = (LinearLayout) itemView.findViewById(R.id.productRatingContainer);
            mProductRating = (TextView) itemView.findViewById(R.id.productRating);
            mCountDownTimerTextViewCounter = (TextView) itemView.findViewById(R.id.countDownTimerTextViewCounter);
            mCountDownTimerTextView = (TextView) itemView.findViewById(R.id.countDownTimerTextView);
            mSyneraCertifiedImageView = (ImageView) itemView.findViewById(R.id.syneraCertifiedImageView);
            mStarImageView = (ImageView) itemView.findViewById(R.id.starImageView);
            if (rippleView != null) {
                rippleView.setOnRippleCompleteListener(this);
            }
        }

        /**
         * Uses getPosition to report the holder's position at the moment the ripple finishes, and
         * does nothing once the listener has been cleared.
         */
        @Override
        public void onComplete(RippleView rippleView) {
            if (mRecentsClickListener != null) {
                mRecentsClickListener.onRecentProductClicked(rippleView, getPosition());
            }
        }
    }
}
