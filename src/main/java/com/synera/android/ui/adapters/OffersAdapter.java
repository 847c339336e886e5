/*
 * Shows a list of offers in a RecyclerView, plus one trailing footer row that holds a progress
 * wheel and a no-internet panel with a retry button. getItemCount reserves the footer slot until
 * lastPage() sets mAllPagesShown, and getItemViewType turns any position at or past the list size
 * into that footer. The footer's views are cached in adapter fields when the footer is created and
 * bound, so hideProgress, showProgress and lastPage can animate them; those three leave the footer
 * alone until it has been created. Taps are forwarded to OfferClickListener: retry taps come
 * through the adapter's own onComplete, and offer taps come through each OfferViewHolder's
 * onComplete.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.synera.android.R;
import com.synera.android.Utils.AnimationUtil;
import com.synera.android.Utils.FrescoUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.models.offers.DesignerOffers;
import com.synera.android.models.offers.Offer;
import com.synera.android.ui.widgets.MaterialProgressBar;
import com.synera.android.ui.widgets.MaterialProgressDrawable;

import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RippleView.OnRippleCompleteListener {
    /**
     * Each adapter instance keeps the listener passed to its own constructor.
     */
    OfferClickListener mOfferClickListener;
    /**
     * Passed as the tag to every Fresco controller this adapter builds.
     */
    private final String TAG = OffersAdapter.class.getSimpleName();
    DesignerOffers mDesignerOffers;
    List<Offer> mOffers;
    /**
     * Once true, getItemCount stops counting the footer slot, so the footer row disappears after
     * the next notify.
     */
    Boolean mAllPagesShown = false;
    /**
     * Keeps lastPage() from calling notifyDataSetChanged more than once, however often it is
     * called.
     */
    Boolean mLastPageNotified = false;
    /**
     * Footer views are cached here so the progress methods can reach them outside of binding; they
     * stay null until a footer has been created.
     */
    LinearLayout mProgressWheelBottomLL;
    MaterialProgressBar mProgressWheelBottom;
    LinearLayout mNoInternetBottom;
    RippleView retryButtonRippleView;
    /**
     * One shared set is reset before each new group of fade animations; constructed with false, so
     * each added animation keeps its own interpolator.
     */
    AnimationSet mAnimationSet;
    private Context mContext;

    /**
     * Stores the offers list reference as given, so items the caller adds to that list are shown
     * after a notify call.
     */
    public OffersAdapter(DesignerOffers designerOffers, List<Offer> offers, Context context, OfferClickListener offerClickListener) {
        mDesignerOffers = designerOffers;
        mOffers = offers;
        mContext = context;
        mOfferClickListener = offerClickListener;
        mAnimationSet = new AnimationSet(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPES.Normal:
                View offerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_offer, parent, false);
                viewHolder = new OfferViewHolder(offerView);
                break;
            case VIEW_TYPES.Footer:
                View noInternetView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.include_no_internet, parent, false);
                // The no-internet panel starts hidden, so a new footer shows only the progress
                // wheel until hideProgress fades the panel in.
                mNoInternetBottom = (LinearLayout) noInternetView.findViewById(R.id.noInternetLL);
                mNoInternetBottom.setVisibility(View.GONE);
                mProgressWheelBottomLL = (LinearLayout) noInternetView.findViewById(R.id.progressWheelLL);
                mProgressWheelBottom = (MaterialProgressBar) noInternetView.findViewById(R.id.progressWheel);
                mProgressWheelBottom.setColorSchemeResources(R.color.progress_wheel_color);
                retryButtonRippleView = (RippleView) noInternetView.findViewById(R.id.retry_button_ripple_container);
                // Retry taps are routed to this adapter's onComplete, which asks the listener to
                // reload.
                retryButtonRippleView.setOnRippleCompleteListener(this);
                viewHolder = new ProgressViewHolder(noInternetView);
                break;
            default:
                View defaultView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_offer, parent, false);
                viewHolder = new OfferViewHolder(defaultView);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 offers and more pages pending, getItemCount is 6, so position 5 is the footer and
        // positions 0 to 4 are offers.
        if (position >= mOffers.size())
            return VIEW_TYPES.Footer;
        else
            return VIEW_TYPES.Normal;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OfferViewHolder) {
            // Guards against the footer position reaching an offer holder, since there is no offer
            // at that index.
            if (position < mOffers.size()) {


                // A non-empty coupon code selects the coupon layout with a copy button; a null or
                // empty code selects the percentage-off layout with a countdown.
                if (mOffers.get(position).getCode() != null && !mOffers.get(position).getCode().equals("")) {
                    // In the designer app the photo and discount views are hidden and the name
                    // field carries the description instead.
                    if (Utils.isDesignerApp(mContext)) {
                        ((OfferViewHolder) holder).mDesignerImageView.setVisibility(View.GONE);
                        ((OfferViewHolder) holder).mDiscountTextView.setVisibility(View.GONE);
                        ((OfferViewHolder) holder).mDesignerNameTextView.setText(mOffers.get(position).getDescription());
                    } else {
                        if (mOffers.get(position).getDesignerPhoto() != null
                                && !mOffers.get(position).getDesignerPhoto().equals("")) {
                            // The scheme is added before parsing so a photo URL stored without one
                            // still loads.
                            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(mOffers.get(position).getDesignerPhoto()));
                            ((OfferViewHolder) holder).mDesignerImageView
                                    .setController(FrescoUtils.getDraweeController(((OfferViewHolder) holder).mDesignerImageView, uri, TAG));
                        } else
                            ((OfferViewHolder) holder).mDesignerImageView.setVisibility(View.GONE);

                        ((OfferViewHolder) holder).mDesignerNameTextView.setText(mOffers.get(position).getDesignerName());
                        ((OfferViewHolder) holder).mDiscountTextView.setText(mOffers.get(position).getDescription());
                    }
                    ((OfferViewHolder) holder).mCouponCodeTextView.setText("Coupon Code: " + mOffers.get(position).getCode());
                    ((OfferViewHolder) holder).mCouponCodeTextView.setVisibility(View.VISIBLE);
                    ((OfferViewHolder) holder).mCopyButtonRippleView.setVisibility(View.VISIBLE);
                    ((OfferViewHolder) holder).mCountDownTimerTextView.setText("Expires on: " + mOffers.get(position).getExpiresOn());
                    ((OfferViewHolder) holder).mCopyButtonRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        // The final position captured at bind time is used, and the code is read
                        // from the list when the button is tapped.
                        @Override
                        public void onComplete(RippleView rippleView) {
                            Utils.setClipboard(mContext, mOffers.get(position).getCode());
                            Toast.makeText(mContext, "Coupon Code Copied", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    if (Utils.isDesignerApp(mContext)) {
                        ((OfferViewHolder) holder).mDesignerImageView.setVisibility(View.GONE);
                        ((OfferViewHolder) holder).mDiscountTextView.setVisibility(View.GONE);
                        // The percent sign is passed as a format argument rather than written into
                        // the string resource.
                        String percentOff = mContext.getResources().getString(R.string.offer_discount, mOffers.get(position).getPercentOff(),
                                "%");
                        ((OfferViewHolder) holder).mDesignerNameTextView.setText(percentOff);
                        ((OfferViewHolder) holder).mDesignerNameTextView.setGravity(Gravity.CENTER);
                        ((OfferViewHolder) holder).mCountDownTimerTextView.setGravity(Gravity.CENTER);

                    } else {
                        // The percentage branch applies rounding params before loading the photo;
                        // the coupon branch does not.
                        Uri uri = Uri.parse(Utils
                                .addHttpSchemeIfMissing(mOffers.get(position).getDesignerPhoto()));
                        ((OfferViewHolder) holder).mDesignerImageView.getHierarchy().setRoundingParams(FrescoUtils.getRoundingParams());
                        ((OfferViewHolder) holder).mDesignerImageView
                                .setController(FrescoUtils.getDraweeController(((OfferViewHolder) holder).mDesignerImageView, uri, TAG));

                        // This branch reads the name through getDesingerName, while the coupon
                        // branch uses getDesignerName.
                        String designerName = mOffers.get(position).getDesingerName();
                        ((OfferViewHolder) holder).mDesignerNameTextView.setText(designerName);
                        String percentOff = mContext.getResources().getString(R.string.offer_discount, mOffers.get(position).getPercentOff(),
                                "%");
                        ((OfferViewHolder) holder).mDiscountTextView.setText(percentOff);
                    }
                    ((OfferViewHolder) holder).mCouponCodeTextView.setVisibility(View.GONE);

                    // hours and days are the time left, truncated by integer division; for
                    // example, 50 hours left gives days 2, and 47 hours left gives days 1 with
                    // hours 47.
                    Long endsMills = mOffers.get(position).getEndDate();
                    Long seconds = endsMills / 1000;
                    Long minutes = seconds / 60;
                    Long hours = (endsMills - System.currentTimeMillis()) / 3600000;
                    Long days = (endsMills - System.currentTimeMillis()) / 86400000;

                    ((OfferViewHolder) holder).mCountDownTimerTextView.setTextColor(mContext.getResources().getColor(R.color.green_color));

                    ((OfferViewHolder) holder).mCountDownTimerTextView.setVisibility(View.GONE);
                    // The countdown view is hidden and cleared while the new text and colour are
                    // chosen, so a recycled row does not briefly show its old text.
                    String endsIn = "";
                    ((OfferViewHolder) holder).mCountDownTimerTextView.setText(endsIn);
                    Context newContext = ((OfferViewHolder) holder).mCountDownTimerTextView.getContext();

                    // More than 30 days away shows an absolute date in dd/MMM/yyyy form instead of
                    // a count.
                    if (days > 30) {
                        endsIn = "Ends on: " + Utils.getDate(endsMills, "dd/MMM/yyyy");
                    } else if (days <= 30 && days >= 2) {
                        endsIn = "Ends in: " + days + " days";
                    } else if (endsMills > System.currentTimeMillis()) {
                        // Under two days but not yet ended: more than 12 hours is green, 7 to 12
                        // hours is orange, and 6 or fewer is red; 6.9 hours truncates to 6 and
                        // shows red.
                        if (hours > 12) {
                            ((OfferViewHolder) holder).mCountDownTimerTextView
                                    .setTextColor(newContext.getResources().getColor(R.color.green_color));
                        } else if (hours <= 12 && hours > 6) {
                            ((OfferViewHolder) holder).mCountDownTimerTextView
                                    .setTextColor(newContext.getResources().getColor(R.color.orange));
                        } else if (hours <= 6) {
                            ((OfferViewHolder) holder).mCountDownTimerTextView
                                    .setTextColor(newContext.getResources().getColor(R.color.red_wishlist));
                        }
                        // With under an hour left, hours is 0, so the text reads "Ends in: 0
                        // hours".
                        endsIn = "Ends in: " + hours + " hours";
                    } else {
                        ((OfferViewHolder) holder).mCountDownTimerTextView.setTextColor(mContext.getResources().getColor(R.color.red_wishlist));
                        ((OfferViewHolder) holder).mCountDownTimerTextView.setText("Offer Ended");
                        // When the end time is not after the current time, the days count is at
                        // most 0 and this branch shows the ended state in red.
                        endsIn = "Offer Ended";
                    }

                    ((OfferViewHolder) holder).mCountDownTimerTextView.setVisibility(View.VISIBLE);
                    ((OfferViewHolder) holder).mCountDownTimerTextView.setText(endsIn);
                    ((OfferViewHolder) holder).mCopyButtonRippleView.setVisibility(View.GONE);

                }


            }
        } else if (holder instanceof ProgressViewHolder) {
            // Rebinding refreshes the cached footer fields from whichever footer holder is being
            // bound, and installs a new progress drawable each time.
            mProgressWheelBottomLL = ((ProgressViewHolder) holder).progressWheelBottomLL;
            mProgressWheelBottom = ((ProgressViewHolder) holder).progressWheelBottom;
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(
                    mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(progressDrawable);
            retryButtonRippleView = ((ProgressViewHolder) holder).retryButtonRippleView;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 offers gives 11 rows while more pages may follow, and 10 after lastPage().
        return mAllPagesShown ? mOffers.size() : (mOffers.size() + 1);
    }

    /**
     * Swaps the spinner for the no-internet panel by adding a fade-in for the panel and a fade-out
     * for the spinner.
     */
    public void hideProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mNoInternetBottom));
            mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mProgressWheelBottomLL));
        }
    }

    /**
     * Swaps back to the spinner with a new progress drawable, fading the no-internet panel out
     * only if it is currently visible.
     */
    public void showProgress() {
        if (mProgressWheelBottomLL != null && mNoInternetBottom != null) {
            mAnimationSet.reset();
            MaterialProgressDrawable progressDrawable = new MaterialProgressDrawable(
                    mProgressWheelBottomLL.getContext(), mProgressWheelBottomLL);
            mProgressWheelBottom.setImageDrawable(progressDrawable);
            mAnimationSet.addAnimation(AnimationUtil.createFadeInAnimation(mProgressWheelBottomLL));
            if (mNoInternetBottom.getVisibility() == View.VISIBLE)
                mAnimationSet.addAnimation(AnimationUtil.createFadeOutAnimation(mNoInternetBottom));
        }
    }

    /**
     * Marks the end of paging so the footer slot is dropped from the count, and fades out whatever
     * the footer is still showing.
     */
    public void lastPage() {
        mAllPagesShown = true;
        if (!mLastPageNotified) {
            // The item count has just shrunk by one, so the RecyclerView must be told to re-query
            // it.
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

    @Override
    public void onComplete(RippleView rippleView) {
        // Reports retry taps from the footer's retry button.
        mOfferClickListener.onRetryBottomClicked();
    }

    public void onFragmentDestroy() {
        // Releases the listener reference when the hosting fragment is destroyed.
        if (mOfferClickListener != null) mOfferClickListener = null;
    }

    /**
     * Looks up the same footer view IDs that onCreateViewHolder reads, so onBindViewHolder can
     * re-cache them from a recycled footer.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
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
     * Holds one offer row's views and reports taps on the whole row.
     */
    public class OfferViewHolder extends RecyclerView.ViewHolder
            implements RippleView.OnRippleCompleteListener {
        RippleView mOfferRippleView;
        SimpleDraweeView mDesignerImageView;
        TextView mDesignerNameTextView;
        TextView mCouponCodeTextView;
        TextView mDiscountTextView;
        TextView mCountDownTimerTextView;
        RippleView mCopyButtonRippleView;

        public OfferViewHolder(View itemView) {
            super(itemView);
            mOfferRippleView = (RippleView) itemView.findViewById(R.id.offerRippleView);
            mDesignerImageView = (SimpleDraweeView) itemView.findViewById(R.id.designerImageView);
            mDesignerNameTextView = (TextView) itemView.findViewById(R.id.designerNameTextView);
            mCouponCodeTextView = (TextView) itemView.findViewById(R.id.couponCodeTextView);
            mDiscountTextView = (TextView) itemView.findViewById(R.id.discountTextView);
            mCountDownTimerTextView = (TextView) itemView.findViewById(R.id.countDownTimerTextView);
            mCopyButtonRippleView = (RippleView) itemView.findViewById(R.id.copyButtonRippleView);
            // The row tap is wired only when the layout contains offerRippleView.
            if (mOfferRippleView != null)
                mOfferRippleView.setOnRippleCompleteListener(this);

        }

        @Override
        public void onComplete(RippleView rippleView) {
            // Reports the holder's current position, so the listener indexes into the same offers
            // list.
            mOfferClickListener.onOfferClicked(getPosition());
        }
    }

    /**
     * Values returned by getItemViewType and matched in onCreateViewHolder.
     */
    private class VIEW_TYPES {
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    /**
     * Implemented by the host to react to offer taps and to retry requests from the footer.
     */
    public interface OfferClickListener {
        void onOfferClicked(Integer integer);

        void onRetryBottomClicked();
    }
}
