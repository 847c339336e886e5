/*
 * Shows the line items of one return from an order-returns model as RecyclerView rows. The
 * constructor fixes which return is shown. Every lookup takes the return at that index, then its
 * first designer order, then the line item at the adapter position. onBindViewHolder resolves a
 * currency symbol into the shared strSymbol field and fills the row's text and image views. It
 * then hands addon and variant rows to two helpers that build TextViews at runtime. When a row's
 * layout has a ripple view, its completion callback sends the row position to the listener given
 * at construction.
 */
package com.synera.android.ui.adapters;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.OrderReturns.DesignerOrder;
import com.synera.android.models.OrderReturns.LineItem;
import com.synera.android.models.OrderReturns.LineItemAddon;
import com.synera.android.models.OrderReturns.OptionTypeValue;
import com.synera.android.models.OrderReturns.OrderReturns;
import com.synera.android.models.OrderReturns.Return;
import com.synera.android.models.OrderReturns.Variant;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class OrderDetailsReturnsAdapter extends RecyclerView.Adapter<OrderDetailsReturnsAdapter.OrderDetailsReturnsViewHolder> {
    /**
     * Source of every row. Each bind and each getItemCount call reads through it at call time
     * instead of keeping its own copy of the line items.
     */
    OrderReturns mOrderReturns;
    String TAG = OrderDetailsReturnsAdapter.class.getSimpleName();
    /**
     * Read only by the error reporting in onBindViewHolder, where Gson turns it into JSON as
     * context for the report.
     */
    DesignerOrder mDesignerOrder;
    /**
     * Index into getReturns() that picks the one return this adapter lists. It is set once by the
     * constructor and used by every lookup.
     */
    int intDesignerOrderPosition;
    /**
     * Set on each bind and then read by setLineItemAddons, so the bind and its helper share it. It
     * holds the symbol of whichever row was bound last.
     */
    String strSymbol;
    private ReturnOrderProductClickListener mReturnOrderProductClickListener;


    /**
     * Stores the model, the return index and the listener without checking them, so a bad index
     * only shows up later, when getItemCount or a bind does its lookups.
     */
    public OrderDetailsReturnsAdapter(OrderReturns orderReturns, int position, ReturnOrderProductClickListener returnOrderProductClickListener) {
        mOrderReturns = orderReturns;
        intDesignerOrderPosition = position;
        mReturnOrderProductClickListener = returnOrderProductClickListener;
    }

    @Override
    public OrderDetailsReturnsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, because RecyclerView attaches the
        // row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_track_orders, parent, false);
        OrderDetailsReturnsViewHolder orderDetailsReturnsViewHolder = new OrderDetailsReturnsViewHolder(view);
        return orderDetailsReturnsViewHolder;
    }

    @Override
    public void onBindViewHolder(OrderDetailsReturnsViewHolder holder, final int position) {
        try {
            try {
                // Parses the return's hex symbol as a base-16 code point: for example "41" becomes
                // 65, which gives the one-character string "A". A null or malformed value makes
                // parseInt throw, which sends control to the fallback below.
                strSymbol = String.valueOf(Character.toChars((char) Integer.parseInt((mOrderReturns.getReturns().get(intDesignerOrderPosition)).getHexSymbol(), 16)));
            } catch (Exception e0) {
                // A failure in this fallback skips the rest of the binding and is reported below
                CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e0);
                Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e0.toString()));
                FirebaseCrash.report(new Exception(TAG + " Currency issue\n" + e0.toString()));

                // The fallback uses the string symbol when it is non-null and non-empty, and
                // otherwise takes the plain currency symbol as it is.
                String strCurrencySymbol = (mOrderReturns.getReturns().get(intDesignerOrderPosition)).getStringSymbol();
                if (strCurrencySymbol != null && !TextUtils.isEmpty(strCurrencySymbol)) {
                    strSymbol = strCurrencySymbol;
                } else {
                    strSymbol = (mOrderReturns.getReturns().get(intDesignerOrderPosition)).getCurrencySymbol();

                }
            }
            String strTitle = "";
            // A null title becomes the empty string, and the check further down hides the title
            // view for that case.
            strTitle = (mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position)).getTitle() != null ? (mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position)).getTitle() : "";
            String strDesignerName = "";
            strDesignerName = (mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position)).getDesignerName() != null ? (mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position)).getDesignerName() : "";
            String strQuantity = "";
            strQuantity = String.valueOf((mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position)).getQuantity()) != null ? String.valueOf((mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position)).getQuantity()) : "";
            String strSubTotal = "";
            strSubTotal = String.valueOf((mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position)).getPrice()) != null ? String.valueOf((mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position)).getPrice()) : "";
            String strTotal = "";
            strTotal = String.valueOf((mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position)).getTotal()) != null ? String.valueOf((mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position)).getTotal()) : "";
            holder.mProductImage.getContext();
            // The image URL comes from the item's small size entry. If getSizes() returns null,
            // this line throws and the outer catch ends the bind, leaving the rest of the row
            // unset.
            String strProductImageUrl = (mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position)).getSizes().getSmallM();
            // Logs the exact URL about to be loaded as a Crashlytics breadcrumb, after the missing
            // scheme has been added.
            Crashlytics.log(TAG + " " + Utils.addHttpSchemeIfMissing(strProductImageUrl));
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(strProductImageUrl));
            holder.mProductImage.setCallingClass(TAG);
            holder.mProductImage.setImageURI(uri);
            // The title is made visible again in the non-empty branch because RecyclerView reuses
            // holders, and a holder bound earlier with GONE would otherwise stay hidden.
            if (!strTitle.equalsIgnoreCase("")) {
                holder.mTitle.setText(strTitle);
                holder.mTitle.setVisibility(View.VISIBLE);
            } else {
                holder.mTitle.setVisibility(View.GONE);
            }
            if (!strDesignerName.equalsIgnoreCase("")) {
                holder.mDesigner.setVisibility(View.GONE);
            } else {
                holder.mDesigner.setVisibility(View.GONE);
            }
            if (!strQuantity.equalsIgnoreCase("")) {
                // For example, a quantity of 2 shows as "Quantity: 2".
                holder.mQuantity.setText("Quantity: " + strQuantity);
            } else {
                holder.mQuantity.setVisibility(View.GONE);
            }
            if (!strSubTotal.equalsIgnoreCase("")) {
                // With symbol "A" and a price whose text is 10.0, this reads "Price: A 10.0".
                holder.mSubTotal.setText("Price: " + strSymbol + " " + strSubTotal);
            } else {
                holder.mSubTotal.setVisibility(View.GONE);
            }
            // Addon lines repeat strSymbol, so the symbol must be resolved first. A missing addon
            // list hides the addon views.
            setLineItemAddons(holder, position);
            if (!strTotal.equalsIgnoreCase("")) {
                holder.mTotal.setText("Amount: " + strSymbol + " " + strTotal);
            } else {
                holder.mTotal.setVisibility(View.GONE);
            }
            // A line item with no variant hides the variant layout. Otherwise the helper rebuilds
            // that layout's children from the variant's option values.
            if ((mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position)).getVariant() != null) {
                holder.mVariantLL.setVisibility(View.VISIBLE);
                setLineItemVariants(holder, position);
            } else {
                holder.mVariantLL.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Gson gson = new Gson();
            CrashReportManager.logException(1, TAG, gson.toJson(mDesignerOrder).toString(), e);
            Crashlytics.logException(new Throwable(TAG + " " + gson.toJson(mDesignerOrder) + "\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " " + gson.toJson(mDesignerOrder) + "\n" + e.toString()));
        }

    }

    /**
     * Fills the variant layout with one TextView per option type value, reading "optionType:
     * name", for example "Size: M", each with a 5 dp top margin. An empty list or any exception
     * hides the layout. Because this method catches its own errors, a broken variant cannot abort
     * the bind that called it.
     */
    private void setLineItemVariants(OrderDetailsReturnsViewHolder holder, int position) {
        try {
            Variant variant = (mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position)).getVariant();
            List<OptionTypeValue> optionTypeValues = variant.getOptionTypeValues();
            int intLineItemVariantsLength = optionTypeValues.size();
            if (intLineItemVariantsLength > 0) {
                LinearLayout layout = holder.mVariantLL;
                // Clears the child views left from a previous bind of this recycled holder, so
                // variant lines do not build up over repeated binds.
                layout.removeAllViews();
                for (int j = 0; j < intLineItemVariantsLength; j++) {
                    String strName = optionTypeValues.get(j).getPName();
                    String strOptionType = optionTypeValues.get(j).getOptionType();

                    TextView txtVariant = new TextView(layout.getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                    txtVariant.setLayoutParams(lp);
                    txtVariant.setText(strOptionType + ": " + strName);

                    layout.addView(txtVariant);
                }
            } else {
                holder.mVariantLL.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.mVariantLL.setVisibility(View.GONE);
            Crashlytics.logException(new Throwable(TAG + " Variant issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Variant issue\n" + e.toString()));
        }
    }

    /**
     * Lists each addon as its name, then, on a new line, strSymbol and the snapshot price, for
     * example "Gift wrap: " followed by "A 50" on the next line. This method has no catch of its
     * own, so an exception here goes up to onBindViewHolder's outer handler, and the total and
     * variant steps are skipped for that row.
     */
    private void setLineItemAddons(OrderDetailsReturnsViewHolder holder, int position) {
        List<LineItemAddon> lineItemAddons = (mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().get(position)).getLineItemAddons();
        int intLineItemLength = lineItemAddons == null ? 0 : lineItemAddons.size();
        if (intLineItemLength > 0) {
            LinearLayout layout = holder.mLineItemAddonLL;
            // Both addon views are made visible on this branch because a recycled holder may have
            // had them hidden by an earlier item that had no addons.
            holder.mAddons.setVisibility(View.VISIBLE);
            holder.mLineItemAddonLL.setVisibility(View.VISIBLE);
            // Removes the addon rows from a previous bind before adding new ones, so rows never
            // pile up when a holder is reused.
            layout.removeAllViews();
            for (int j = 0; j < intLineItemLength; j++) {
                String strAddonName = lineItemAddons.get(j).getName();
                String strAddonPrice = lineItemAddons.get(j).getSnapshotPrice();

                TextView txtAddons = new TextView(layout.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                txtAddons.setLayoutParams(lp);
                txtAddons.setText(strAddonName + ": \n" + strSymbol + " " + strAddonPrice);
                layout.addView(txtAddons);
            }
        } else {
            holder.mAddons.setVisibility(View.GONE);
            holder.mLineItemAddonLL.setVisibility(View.GONE);
        }

    }


    @Override
    public int getItemCount() {
        // The count follows the same path as binding: the return at the fixed index, its first
        // designer order, then its line items. An empty designer-order list makes get(0) throw
        // here.
        return mOrderReturns.getReturns().get(intDesignerOrderPosition).getDesignerOrders().get(0).getLineItems().size();
    }

    /**
     * Called when a row's ripple animation finishes, with that row's adapter position.
     */
    public interface ReturnOrderProductClickListener {
        void setOnReturnProductClicked(Integer position);
    }


    /**
     * Declared as an inner class rather than a static one, so onComplete can reach the adapter's
     * listener field.
     */
    public class OrderDetailsReturnsViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener {
        TextView mTitle, mDesigner, mQuantity, mSubTotal, mTotal, mAddons;
        WrapContentDraweeView mProductImage;
        RippleView mProductRippleView;
        LinearLayout mLineItemAddonLL, mVariantLL;
        ImageView mSyneraCertifiedImageView;

        public OrderDetailsReturnsViewHolder(View itemView) {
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
            // The ripple view is looked up as optional. A layout without it has no tap callback,
            // and the row simply does not report taps.
            if (mProductRippleView != null) {
                mProductRippleView.setOnRippleCompleteListener(this);
            }

        }

        @Override
        public void onComplete(RippleView rippleView) {
            // Forwards the holder's current position, read at tap time, to the listener given at
            // construction.
            mReturnOrderProductClickListener.setOnReturnProductClicked(getPosition());
        }
    }
}
