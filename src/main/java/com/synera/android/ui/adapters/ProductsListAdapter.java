/*
 * Turns a list of order line items into cards showing an image, a certification badge, the title,
 * quantity, price, addons, total and variant options. onBindViewHolder reads the LineItem at a
 * position and fills the fixed fields directly. It passes the variable-length addon and variant
 * lists to two helpers that rebuild child TextViews inside containers of the recycled row. Each
 * holder waits for its ripple animation to finish and then passes its position to the
 * ProductClickListener given to the constructor. The list is kept by reference, not copied.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.OrderReturns.LineItem;
import com.synera.android.models.OrderReturns.LineItemAddon;
import com.synera.android.models.OrderReturns.OptionTypeValue;
import com.synera.android.models.OrderReturns.Variant;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ProductsListAdapter extends RecyclerView.Adapter<ProductsListAdapter.ProductViewHolder> {
    private final String TAG = ProductsListAdapter.class.getSimpleName();
    private ArrayList<LineItem> mProductsList;
    private ProductClickListener mProductClickListener;

    public ProductsListAdapter(ArrayList<LineItem> productsList, ProductClickListener productClickListener) {

        // Calling size() here means a null list throws NullPointerException when the adapter is
        // constructed.
        Logger.d("debuglogging", TAG + " : ProductsListAdapter() : products list size : " + productsList.size());
        this.mProductsList = productsList;
        this.mProductClickListener = productClickListener;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the row itself; the
        // holder then looks up all child views once.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_track_orders, parent, false);
        ProductViewHolder productViewHolder = new ProductViewHolder(view);
        return productViewHolder;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // Any exception while binding, such as a missing sizes object, skips every
        // later step for this row. The exception is then logged and reported instead of crashing
        // the list.
        try {
            LineItem mProduct = mProductsList.get(position);

            // The symbol is put in front of the price, addon and amount text as it is; a null
            // symbol prints as the word null in those strings.
            String strSymbol=mProduct.getCurrencySymbol();
            String strTitle = "";
            String strDesigner;
            String strQuantity;
            String strSubTotal = "";
            String strTotal = "";

            if (mProduct.getTitle() != null) {
                strTitle = mProduct.getTitle();
            }

            // The designer text is set only for a non-blank name; otherwise the view keeps
            // whatever text it was last given.
            if (mProduct.getDesignerName() != null && !mProduct.getDesignerName().trim().isEmpty()) {
                strDesigner = mProduct.getDesignerName();
                holder.mDesigner.setText(strDesigner);
            }

            if (String.valueOf(mProduct.getQuantity()) != null) {
                strQuantity = String.valueOf(mProduct.getQuantity());
            } else {
                strQuantity = "";
            }
            if (String.valueOf(mProduct.getPrice()) != null) {
                strSubTotal = String.valueOf(mProduct.getPrice());
            }
            // A null total leaves strTotal empty, which later hides the amount row.
            if (mProduct.getTotal() != null) {
                strTotal = String.valueOf(mProduct.getTotal());
            }

            Context context = holder.mProductImage.getContext();
            // The image URL comes from the small size variant and gets an http scheme when it
            // lacks one before it is parsed.
            String strProductImageUrl = mProductsList.get(position).getSizes().getSmallM();
            // Logged as a breadcrumb before the image loads, so a later crash report carries the
            // URL of the row being bound.
            Crashlytics.log(TAG + " " + Utils.addHttpSchemeIfMissing(strProductImageUrl));

            // The badge visibility is set in both branches because a recycled row may still show
            // the previous item's badge.
            if (mProduct.getSyneraCertified() == true) {
                holder.mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
                holder.mSyneraCertifiedImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.synera_certified));

            } else {
                holder.mSyneraCertifiedImageView.setVisibility(View.GONE);
            }

            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(strProductImageUrl));
            holder.mProductImage.setCallingClass(TAG);
            holder.mProductImage.setImageURI(uri);


            // Title and amount are set back to VISIBLE when present, which undoes a GONE left by
            // an earlier item on the same recycled row.
            if (!strTitle.isEmpty()) {
                holder.mTitle.setText(strTitle);
                holder.mTitle.setVisibility(View.VISIBLE);
            } else {
                holder.mTitle.setVisibility(View.GONE);
            }


            holder.mDesigner.setVisibility(View.GONE);

            if (!strQuantity.isEmpty()) {
                holder.mQuantity.setText("Quantity: " + strQuantity);
            } else {
                holder.mQuantity.setVisibility(View.GONE);
            }


            if (!strSubTotal.equalsIgnoreCase("")) {
                // With symbol "$" and a price whose string form is "25.0", this reads "Price: $
                // 25.0".
                holder.mSubTotal.setText("Price: "+strSymbol+" " + strSubTotal);
            } else {
                holder.mSubTotal.setVisibility(View.GONE);
            }

            // A missing addon list hides the addon header and container.
            setLineItemAddons(holder, position,strSymbol);

            if (!strTotal.isEmpty()) {
                holder.mTotal.setText("Amount: "+strSymbol+" " + strTotal);
                holder.mTotal.setVisibility(View.VISIBLE);
            } else {
                holder.mTotal.setVisibility(View.GONE);
            }

            // Variant rows are rebuilt only when a variant exists; the helper can still hide the
            // container if its option list is empty or missing.
            if (mProduct.getVariant() != null) {
                holder.mVariantLL.setVisibility(View.VISIBLE);
                setLineItemVariants(holder, position);
            } else {
                holder.mVariantLL.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Logged locally and sent through CrashReportManager; the row keeps whatever views
            // were set before the failure.
            Logger.d("debuglogging", TAG + " : onBindViewHolder() : exception : " + e.toString());
            CrashReportManager.logException(TAG + " : onBindViewHolder() : exception\n" + e.toString());
        }
    }

    /**
     * Builds one TextView per addon. The container is cleared first so a recycled row does not
     * keep the previous item's addons. An empty or missing list hides both the addon header and
     * its container.
     */
    private void setLineItemAddons(ProductViewHolder holder, int position, String strSymbol) {
        Logger.d("debuglogging", TAG + " : setLineItemAddons()");
        List<LineItemAddon> lineItemAddon = mProductsList.get(position).getLineItemAddons();
        // A null addon list counts as zero, so it takes the hide branch instead of throwing.
        int size = lineItemAddon == null ? 0 : lineItemAddon.size();
        String strAddonName;
        String strAddonPrice;

        if (size > 0) {
            LinearLayout ll = holder.mLineItemAddonLL;
            ll.removeAllViews();
            holder.mAddons.setVisibility(View.VISIBLE);
            ll.setVisibility(View.VISIBLE);

            for (int i = 0; i < size; i++) {
                strAddonName = lineItemAddon.get(i).getName();
                strAddonPrice = lineItemAddon.get(i).getSnapshotPrice();
                TextView txtAddons = new TextView(ll.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Five dp of top spacing, converted to pixels for the current screen density,
                // separates the generated lines.
                lp.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                txtAddons.setLayoutParams(lp);
                // Name and price go on two lines; for name "Gift wrap", symbol "$" and snapshot
                // price "50", the text is "Gift wrap:" followed by "$ 50".
                txtAddons.setText(strAddonName + ": \n"+strSymbol + " " + strAddonPrice);
                ll.addView(txtAddons);
            }

        } else {
            holder.mAddons.setVisibility(View.GONE);
            holder.mLineItemAddonLL.setVisibility(View.GONE);
        }
    }

    private void setLineItemVariants(ProductViewHolder holder, int position) {
        try {
            Variant variant = mProductsList.get(position).getVariant();
            // A null option list throws here and lands in the catch, which hides the container and
            // reports the error.
            List<OptionTypeValue> optionValues = variant.getOptionTypeValues();
            int size = optionValues.size();
            String strName;
            String strOptionType;

            if (size > 0) {
                LinearLayout variantLL = holder.mVariantLL;
                // Cleared first so that option lines from an item bound earlier to this row don't
                // pile up.
                variantLL.removeAllViews();

                for (int i = 0; i < size; i++) {
                    strName = optionValues.get(i).getPName();
                    strOptionType = optionValues.get(i).getOptionType();
                    TextView txtVariant = new TextView(variantLL.getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                    txtVariant.setLayoutParams(lp);
                    // Each option shows as type then value; option type "Size" with name "M" gives
                    // "Size: M".
                    txtVariant.setText(strOptionType + ": " + strName);
                    variantLL.addView(txtVariant);
                }

            } else {
                // An empty list hides the container that onBindViewHolder has just made visible.
                holder.mVariantLL.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Logger.d("debuglogging", TAG + " : setLineItemVariants() : exception : " + e.toString());
            holder.mVariantLL.setVisibility(View.GONE);
            // The same message goes to both Crashlytics and Firebase crash reporting, and the
            // exception stops here instead of reaching onBindViewHolder's catch.
            Crashlytics.logException(new Throwable(TAG + " Variant issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Variant issue\n" + e.toString()));
        }
    }

    @Override
    public int getItemCount() {
        return mProductsList.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        TextView mTitle, mDesigner, mQuantity, mSubTotal, mTotal, mAddons;
        WrapContentDraweeView mProductImage;
        ImageView mSyneraCertifiedImageView;
        LinearLayout mLineItemAddonLL, mVariantLL;
        RippleView mProductRippleView;

        /**
         * Views are looked up once per holder and reused for every item bound to it.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            mDesigner = (TextView) itemView.findViewById(R.id.txtDesigner);
            mQuantity = (TextView) itemView.findViewById(R.id.txtQuantity);
            mSubTotal = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            mTotal = (TextView) itemView.findViewById(R.id.txtTotal);
            mProductImage = (WrapContentDraweeView) itemView.findViewById(R.id.imgProduct);
            mLineItemAddonLL = (LinearLayout) itemView.findViewById(R.id.lineItemAddonsLL);
            mAddons = (TextView) itemView.findViewById(R.id.txtAddons);
            mVariantLL = (LinearLayout) itemView.findViewById(R.id.variantsLL);
            mProductRippleView = (RippleView) itemView.findViewById(R.id.productRippleView);
            mSyneraCertifiedImageView = (ImageView) itemView.findViewById(R.id.syneraCertifiedImageView);


            // The ripple view is optional in the layout; without it the row has no click handling.
            if (mProductRippleView != null) {
                mProductRippleView.setOnRippleCompleteListener(this);
            }
        }

        @Override
        public void onComplete(RippleView rippleView) {
            // Reports the holder's layout position only after the ripple animation finishes, using
            // where the row sits at that moment rather than at bind time.
            mProductClickListener.onProductClicked(this.getPosition());
        }
    }

    /**
     * Implemented by the screen that hosts the list, to react to a tapped line item.
     */
    public interface ProductClickListener {

        public void onProductClicked(int position);

    }
}
