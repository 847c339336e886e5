/*
 * Binds Design objects from the caller's list to card holders. Prices are formatted with the
 * symbol set through setCurrencySymbol; it starts empty and is read at bind time, so it must be
 * set before binding or the list refreshed afterwards. Each holder registers itself once, on
 * creation, as its ripple's listener. When the ripple completes, it reports its current adapter
 * position to the DesignClickListener, which the caller uses to index its own list. Every text and
 * visibility is set on each bind because holders are recycled.
 */
package com.synera.android.ui.adapters;

import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.searchResults.Design;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The cards of a list of designs (grid_item_search_result): image, title, designer, the price to
 * pay with the struck-out price and discount when they differ, the offer, the certified badge and
 * the rating. A card's tap is reported once its ripple ends.
 */
public class DesignsAdapter extends RecyclerView.Adapter<DesignsAdapter.DesignViewHolder> {
    private static final String TAG = DesignsAdapter.class.getSimpleName();
    private final List<Design> mDesigns;
    private final DesignClickListener mDesignClickListener;
    /**
     * Until setCurrencySymbol is called, prices show a leading space and no symbol.
     */
    private String mCurrencySymbol = "";

    public DesignsAdapter(List<Design> designs, DesignClickListener designClickListener) {
        mDesigns = designs;
        mDesignClickListener = designClickListener;
    }

    public void setCurrencySymbol(String currencySymbol) {
        mCurrencySymbol = currencySymbol;
    }

    @Override
    public DesignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DesignViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(DesignViewHolder holder, int position) {
        Design design = mDesigns.get(position);
        holder.mTitle.setText(design.getTitle());
        holder.mDesigner.setText(design.getDesigner() == null ? "" : "By " + design.getDesigner());
        holder.mPrice.setText(price(design.getDiscountPrice()));
        // Any difference between the two prices counts as a discount. For example, 2000 against
        // 1500 shows the struck-out 2000 and the percent badge, while 1500 against 1500 hides
        // both.
        boolean discounted = Double.compare(design.getPrice(), design.getDiscountPrice()) != 0;
        holder.mOriginalPrice.setVisibility(discounted ? View.VISIBLE : View.GONE);
        holder.mDiscount.setVisibility(discounted ? View.VISIBLE : View.GONE);
        if (discounted) {
            holder.mOriginalPrice.setText(price(design.getPrice()));
            // The strike flag is OR-ed into the existing paint flags; on the other path the view
            // is hidden, so the flag stays out of sight.
            holder.mOriginalPrice.setPaintFlags(holder.mOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The percent comes from the design rather than from the two prices, and intValue
            // truncates it: 33.9 shows "33% Off".
            holder.mDiscount.setText(design.getDiscountPercent().intValue() + "% Off");
        }
        // An offer shows only when both the offer object and its message are present.
        boolean offer = design.getProductOffer() != null && design.getProductOffer().getMsg() != null;
        holder.mOffer.setVisibility(offer ? View.VISIBLE : View.GONE);
        holder.mOffer.setText(offer ? design.getProductOffer().getMsg() : "");
        holder.mCertified.setVisibility(Boolean.TRUE.equals(design.getSyneraCertified()) ? View.VISIBLE : View.GONE);
        holder.mCertified.setImageResource(R.drawable.synera_certified);
        // A rating shows only with a positive review count. A rating of 4.0 with zero reviews
        // still reads "New" without a star.
        boolean rated = design.getRating() != null && design.getTotalReview() != null && design.getTotalReview() > 0;
        holder.mRating.setText(rated ? String.valueOf(design.getRating()) : "New");
        holder.mStar.setVisibility(rated ? View.VISIBLE : View.GONE);
        if (design.getSizes() != null) {
            holder.mImage.setCallingClass(TAG);
            holder.mImage.setImageURI(Uri.parse(Utils.addHttpSchemeIfMissing(design.getSizes().getSmallM())));
        } else {
            // Clearing the controller drops the image a recycled holder was still showing.
            holder.mImage.setController(null);
        }
    }

    /**
     * The "#.##" pattern keeps at most two decimals and drops trailing zeros: 1500.0 gives "1500",
     * 1499.5 gives "1499.5", and 99.999 rounds to "100".
     */
    private String price(Double price) {
        return mCurrencySymbol + " " + new DecimalFormat("#.##").format(price);
    }

    @Override
    public int getItemCount() {
        return mDesigns.size();
    }

    public interface DesignClickListener {
        void onDesignClicked(int position);
    }

    public class DesignViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        TextView mTitle, mDesigner, mPrice, mOriginalPrice, mDiscount, mOffer, mRating;
        WrapContentDraweeView mImage;
        ImageView mCertified, mStar;

        DesignViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.searchResultTextView);
            mDesigner = (TextView) itemView.findViewById(R.id.searchResultDesignerTextView);
            mPrice = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            mOriginalPrice = (TextView) itemView.findViewById(R.id.originalPriceTextView);
            mDiscount = (TextView) itemView.findViewById(R.id.discountTextView);
            mOffer = (TextView) itemView.findViewById(R.id.productOfferTextView);
            mRating = (TextView) itemView.findViewById(R.id.productRating);
            mImage = (WrapContentDraweeView) itemView.findViewById(R.id.searchResultImageView);
            mCertified = (ImageView) itemView.findViewById(R.id.syneraCertifiedImageView);
            mStar = (ImageView) itemView.findViewById(R.id.starImageView);
            ((RippleView) itemView.findViewById(R.id.rippleView)).setOnRippleCompleteListener(this);
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // The position is NO_POSITION when the ripple ends after the item has been removed or
            // before layout; such taps are dropped.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                mDesignClickListener.onDesignClicked(getAdapterPosition());
            }
        }
    }
}
