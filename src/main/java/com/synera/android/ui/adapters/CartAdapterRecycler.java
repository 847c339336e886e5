/*
 * Binds each LineItem to a list_item_quick_cod row held by LineViewHolder. onBindViewHolder picks
 * one currency symbol per line and uses it for the unit price, the subtotal and every add-on
 * price. It then rebuilds the details area from the variant's option values, followed by the
 * add-ons. The list is the caller's own and is only read here, so a caller that changes it must
 * notify the adapter. DataChanged declares the cart-change callbacks; this adapter never calls
 * them itself.
 */
package com.synera.android.ui.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.cart.Cart;
import com.synera.android.models.cart.LineItem;
import com.synera.android.models.cart.PushCart;
import com.synera.android.models.orders.LineItemAddon;
import com.synera.android.models.orders.OptionTypeValue;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

/**
 * The cart's lines in Quick COD's row: the design's picture, title and designer, its size and its
 * add-ons with their prices, the price of one (add-ons included), the line's subtotal and the
 * quantity. A tap on a line opens its design. The screens that change a cart (Quick COD) hear of
 * the changes through DataChanged.
 */
public class CartAdapterRecycler extends RecyclerView.Adapter<CartAdapterRecycler.LineViewHolder> {

    /**
     * The simple class name is passed both as the image view's calling class and as the product
     * screen's "Source" extra.
     */
    private static final String TAG = CartAdapterRecycler.class.getSimpleName();
    private final List<LineItem> mLineItems;

    public CartAdapterRecycler(List<LineItem> lineItems) {
        mLineItems = lineItems;
    }

    @Override
    public LineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_quick_cod, parent, false));
    }

    @Override
    public void onBindViewHolder(LineViewHolder holder, int position) {
        final LineItem lineItem = mLineItems.get(position);
        // One symbol per line, taken from the line's three currency fields by
        // Utils.getCurrencySymbol, prefixes every price on the row.
        String symbol = Utils.getCurrencySymbol(lineItem.getHexSymbol(), lineItem.getStrCurrencySymbol(), lineItem.getSymbol());
        // A line without sizes passes an empty string, not null, to the scheme helper.
        holder.productImageView.setImageURI(Uri.parse(Utils.addHttpSchemeIfMissing(
                lineItem.getSizes() == null ? "" : lineItem.getSizes().getSmallM())));
        holder.titleTextView.setText(lineItem.getTitle());
        holder.designerTextView.setText("by " + lineItem.getDesigner());
        // The text is a space, the symbol, then the value with no gap; the unit price comes from
        // the line's snapshot price.
        holder.priceTextView.setText(" " + symbol + lineItem.getSnapshotPrice());
        holder.subTotalTextView.setText(" " + symbol + lineItem.getTotal());
        holder.quantityTextView.setText(String.valueOf(lineItem.getQuantity()));
        // Rows are recycled, so detail rows left by the line bound here before must be removed
        // before this line's are added.
        holder.detailsLayout.removeAllViews();
        if (lineItem.getVariant() != null) {
            // A variant must carry a non-null option list, because the list is iterated without a
            // check.
            for (OptionTypeValue value : lineItem.getVariant().getOptionTypeValues()) {
                addDetail(holder.detailsLayout, value.getOptionType(), value.getPName());
            }
        }
        if (lineItem.getLineItemAddons() != null) {
            for (LineItemAddon addon : lineItem.getLineItemAddons()) {
                // Add-on rows use the line's own symbol, so all prices in one row share a
                // currency.
                addDetail(holder.detailsLayout, addon.getName(), symbol + addon.getSnapshotPrice());
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own context starts the activity, so the adapter holds no activity
                // reference. The design id is sent as a string.
                v.getContext().startActivity(new Intent(v.getContext(), ProductDetailActivity.class)
                        .putExtra("productId", String.valueOf(lineItem.getDesignId()))
                        .putExtra("productTitle", lineItem.getTitle())
                        .putExtra("listingType", "Cart Listing")
                        .putExtra("Source", TAG));
            }
        });
    }

    /** One "key: value" row, e.g. "Size: M" or "Fall and Pico: ₹150". */
    private static void addDetail(LinearLayout layout, String key, String value) {
        // Inflating against the layout without attaching gives the row LinearLayout parameters;
        // addView then places rows in call order, options before add-ons.
        View row = LayoutInflater.from(layout.getContext()).inflate(R.layout.addon_item, layout, false);
        ((TextView) row.findViewById(R.id.addon_key_textview)).setText(key + ": ");
        ((TextView) row.findViewById(R.id.addon_value_textview)).setText(value);
        layout.addView(row);
    }

    @Override
    public int getItemCount() {
        return mLineItems.size();
    }

    /**
     * Looks up the row's views once per created row so binding never searches the view tree again.
     */
    static class LineViewHolder extends RecyclerView.ViewHolder {
        final WrapContentDraweeView productImageView;
        final TextView titleTextView, designerTextView, priceTextView, subTotalTextView, quantityTextView;
        final LinearLayout detailsLayout;

        LineViewHolder(View itemView) {
            super(itemView);
            productImageView = (WrapContentDraweeView) itemView.findViewById(R.id.productImageView);
            productImageView.setCallingClass(TAG);
            titleTextView = (TextView) itemView.findViewById(R.id.productDescriptionTextView);
            designerTextView = (TextView) itemView.findViewById(R.id.designerTextView);
            priceTextView = (TextView) itemView.findViewById(R.id.priceTextView);
            subTotalTextView = (TextView) itemView.findViewById(R.id.subTotalTextView);
            // The view with id quantitySpinner is used as a TextView that only shows the number.
            quantityTextView = (TextView) itemView.findViewById(R.id.quantitySpinner);
            detailsLayout = (LinearLayout) itemView.findViewById(R.id.variantLayout);
            // The row is Quick COD's: what only that screen does stays hidden.
            itemView.findViewById(R.id.syneraCertifiedImageView).setVisibility(View.GONE);
            itemView.findViewById(R.id.cod_not_available).setVisibility(View.GONE);
            itemView.findViewById(R.id.removeImageButton).setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks a cart screen implements: a quantity change by line id, removal by LineItem or
     * PushCart, moving a line to the wishlist by position, applying a coupon code, and refreshing
     * totals from a Cart.
     */
    public interface DataChanged {
        void updateQuantity(int lineItemId, int quantity);

        void removeItem(LineItem lineItem);

        void removeItem(PushCart lineItem);

        void moveItemToWishList(int position);

        void couponApply(String couponCode);

        void updateFooterData(Cart cartObj);
    }
}
