/*
 * Shows the line items of one designer order in a return-selection list, with a header row at
 * adapter position 0 and line item i at position i + 1. Each bind reads the line item from the
 * shared OrderDetails, fills in title, quantity, price, addons, variants and the certified badge,
 * and sets the checkbox from the item's checked flag. A checkbox click writes the new flag back
 * into that line item and reports it through ProductSelectionListener, so the model, not the
 * views, holds the selection across rebinds. A ripple click reports the row's adapter position. On
 * KitKat and later a click also animates the list, which needs mRecyclerView, set in
 * onAttachedToRecyclerView.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.orders.DesignerOrder;
import com.synera.android.models.orders.LineItem;
import com.synera.android.models.orders.LineItemAddon;
import com.synera.android.models.orders.OptionTypeValue;
import com.synera.android.models.orders.OrderDetails;
import com.synera.android.models.orders.Variant;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsReturnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final String TAG = OrderDetailsReturnAdapter.class.getSimpleName();
    /**
     * Reassigned on every product bind; its only other use is being serialized with Gson into
     * crash reports when binding fails.
     */
    DesignerOrder mDesignerOrder;
    OrderDetails mOrderDetails;
    /**
     * Index into getDesignerOrders() used by every lookup in this adapter, including getItemCount.
     */
    int intDesignerOrderPosition;
    ArrayList<Integer> mProductsPositionsSelectedToReturn = new ArrayList<>();
    /**
     * Each adapter instance keeps its own listener.
     */
    private ProductSelectionListener mProductSelectionListener;
    /**
     * Root for the delayed transition in expandView; stays null until the adapter is attached to a
     * RecyclerView.
     */
    private RecyclerView mRecyclerView;
    /**
     * Direction of the most recent checkbox click: true when the click unchecked the item, false
     * when it checked it. Passed to onProductSelected.
     */
    private boolean remove = false;

    /**
     * The adapter keeps the given OrderDetails and writes checked flags into its line items, so
     * the caller sees selection changes in the same object.
     */
    public OrderDetailsReturnAdapter(OrderDetails orderDetails, int intOrderPosition, ProductSelectionListener productSelectionListener)
    {
        mOrderDetails = orderDetails;
        intDesignerOrderPosition = intOrderPosition;
        mProductSelectionListener = productSelectionListener;
    }

    /**
     * View type 0 gets the header layout with a NoteViewHolder. Type 1 and any other value get the
     * product layout, so unknown types fall back to product rows.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;
        View view;

        // view type values: 0 = header, 1 = normal (see VIEW_TYPES)
        switch (viewType)
        {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_return_orders_header, parent, false);
                viewHolder = new NoteViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_return_orders, parent, false);
                viewHolder = new ProductViewHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_return_orders, parent, false);
                viewHolder = new ProductViewHolder(view);
                break;
        }

        return viewHolder;
    }

    /**
     * Only position 0 is the header. Every later position is a product row whose line item index
     * is position - 1.
     */
    @Override
    public int getItemViewType(int position)
    {
        return position == 0 ? VIEW_TYPES.HEADER : VIEW_TYPES.NORMAL;
    }

    /**
     * onProductClicked receives an adapter position, so the first product arrives as 1.
     * onProductSelected receives a line item index, so the same product arrives as 0.
     */
    public interface ProductSelectionListener
    {
        void onProductClicked(Integer position);

        void onProductSelected(int position, Boolean remove);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        // Shifts past the header: adapter position 3 binds line item 2.
        int innerPosition = position - 1;

        // The header row is bound with no data.
        if (position != 0) // checking header or not
        {
            final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            try
            {
                mDesignerOrder = mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition);
                // A null returnable flag counts as not returnable and hides the checkbox.
                Boolean isReturnable = mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getReturnable();
                if (Boolean.TRUE.equals(isReturnable))
                {
                    productViewHolder.mSelectProductRadioButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    productViewHolder.mSelectProductRadioButton.setVisibility(View.GONE);
                }

                String strCurrencySymbol;
                try
                {
                    // The hex symbol is parsed in base 16 and turned into a character. For example
                    // "24" parses to 36, which gives "$".
                    strCurrencySymbol = String.valueOf(Character.toChars((char) Integer.parseInt(mOrderDetails.getHexSymbol(), 16)));
                }
                catch (Exception e)
                {
                    // Parsing failed, which includes a null or non-hex symbol. The error is logged
                    // to the three reporters, then the code falls back to getStrCurrencySymbol,
                    // and to getCurrencySymbol when that is null or empty.
                    CrashReportManager.logException(1, TAG, "Currency Symbol Encode", e);
                    Crashlytics.logException(new Throwable(TAG + " Currency issue\n" + e.toString()));
                    FirebaseCrash.report(new Exception(TAG + " Currency issue\n" + e.toString()));
                    strCurrencySymbol = mOrderDetails.getStrCurrencySymbol();
                    if (strCurrencySymbol == null || TextUtils.isEmpty(strCurrencySymbol))
                    {
                        strCurrencySymbol = mOrderDetails.getCurrencySymbol();
                    }
                }

                // Title and designer default to "" when the model returns null. The visibility
                // checks below treat "" as missing.
                String strTitle = "";
                if (mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getTitle() != null)
                {
                    strTitle = mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getTitle();
                }
                String strDesigner = "";
                if (mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getDesignerName() != null)
                {
                    strDesigner = mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getDesignerName();
                }
                String strQuantity = "";
                if (String.valueOf(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getQuantity()) != null)
                {
                    strQuantity = String.valueOf(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getQuantity());
                }
                String strSubTotal = "";
                if (String.valueOf(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getPrice()) != null)
                {
                    strSubTotal = String.valueOf(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getPrice());
                }
                String strTotal = "";
                if (String.valueOf(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getTotal()) != null)
                {
                    strTotal = String.valueOf(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getTotal());
                }

                final Context context;
                String strProductImageUrl;
                context = productViewHolder.mProductImage.getContext();
                // The small image URL is used. addHttpSchemeIfMissing runs before Uri.parse so a
                // scheme-less URL still loads.
                strProductImageUrl = mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getSizes().getSmallM();
                // A null certified flag hides the badge, the same as false.
                if (Boolean.TRUE.equals(mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getSyneraCertified()))
                {
                    ((ProductViewHolder) holder).mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mSyneraCertifiedImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.synera_certified));
                }
                else
                {
                    ((ProductViewHolder) holder).mSyneraCertifiedImageView.setVisibility(View.GONE);
                }

                // A null checked flag counts as unchecked. Items start unselected until a checkbox
                // click sets the flag.
                Boolean isChecked = false;
                if (mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getChecked() != null && mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getChecked())
                {
                    isChecked = true;
                }

                Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(strProductImageUrl));
                // The drawee view is told which class is loading it before the URI is set.
                productViewHolder.mProductImage.setCallingClass(TAG);
                productViewHolder.mProductImage.setImageURI(uri);

                if (!strTitle.equalsIgnoreCase(""))
                {
                    productViewHolder.mTitle.setVisibility(View.VISIBLE);
                    productViewHolder.mTitle.setText(strTitle);
                }
                else
                {
                    productViewHolder.mTitle.setVisibility(View.GONE);
                }

                //hides the designer name
                productViewHolder.mDesigner.setVisibility(View.GONE);
                //checks if input is empty or not

                if (!strQuantity.equalsIgnoreCase(""))
                {
                    // Quantity renders as "Quantity: 2". Price and amount render as "Price: " or
                    // "Amount: ", then the currency symbol, a space and the value.
                    productViewHolder.mQuantity.setText("Quantity: " + strQuantity);
                }
                else
                {
                    productViewHolder.mQuantity.setVisibility(View.GONE);
                }

                if (!strSubTotal.equalsIgnoreCase(""))
                {
                    productViewHolder.mSubTotal.setText("Price: " + strCurrencySymbol + " " + strSubTotal);
                }
                else
                {
                    productViewHolder.mSubTotal.setVisibility(View.GONE);
                }

                // Addons are bound between the price and the total. A missing addon list hides
                // the addon views.
                setLineItemAddons(holder, innerPosition);

                if (!strTotal.equalsIgnoreCase(""))
                {
                    productViewHolder.mTotal.setText("Amount: " + strCurrencySymbol + " " + strTotal);
                }
                else
                {
                    productViewHolder.mTotal.setVisibility(View.GONE);
                }

                // setLineItemVariants may hide the variant layout again if the option list is
                // empty or missing.
                if (mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getVariant() != null)
                {
                    productViewHolder.mVariantLL.setVisibility(View.VISIBLE);
                    setLineItemVariants(holder, innerPosition);
                }
                else
                {
                    productViewHolder.mVariantLL.setVisibility(View.GONE);

                }
                // These three lines restore the row from the model flag. The reason layout is
                // shown only when checked, and the row is activated only when unchecked. They
                // match what the click listener sets, so rebinding after a click looks the same.
                productViewHolder.mSelectProductRadioButton.setChecked(isChecked);
                productViewHolder.mreturnReasonLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                productViewHolder.itemView.setActivated(!isChecked);
                // Passes the line item index, not the adapter position, so the listener writes to
                // the right item.
                setCheckBoxListener(holder, innerPosition);
            }

            catch (Exception e)
            {
                e.printStackTrace();
                Gson gson = new Gson();
                CrashReportManager.logException(1, TAG, gson.toJson(mDesignerOrder).toString(), e);
                Crashlytics.logException(new Throwable(TAG + " " + gson.toJson(mDesignerOrder) + "\n" + e.toString()));
                FirebaseCrash.report(new Exception(TAG + " " + gson.toJson(mDesignerOrder) + "\n" + e.toString()));
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that expandView can start a transition on the list.
        mRecyclerView = recyclerView;
    }


    /**
     * Holds the product row views. A completed ripple on the row reports the click.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder implements RippleView.OnRippleCompleteListener
    {
        TextView mTitle;
        TextView mDesigner;
        TextView mQuantity;
        TextView mSubTotal;
        TextView mTotal;
        WrapContentDraweeView mProductImage;
        LinearLayout mLineItemAddonLL;
        TextView mAddons;
        LinearLayout mVariantLL;
        ImageView mSyneraCertifiedImageView;
        RelativeLayout mreturnReasonLayout;
        CheckBox mSelectProductRadioButton;
        RippleView mProductRippleView;

        public ProductViewHolder(View itemView)
        {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            mDesigner = (TextView) itemView.findViewById(R.id.txtDesigner);
            mQuantity = (TextView) itemView.findViewById(R.id.txtQuantity);
            mSubTotal = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            mTotal = (TextView) itemView.findViewById(R.id.txtTotal);
            mProductImage = (WrapContentDraweeView)itemView.findViewById(R.id.imgProduct);
            mLineItemAddonLL = (LinearLayout) itemView.findViewById(R.id.lineItemAddonsLL);
            mAddons = (TextView) itemView.findViewById(R.id.txtAddons);
            mVariantLL = (LinearLayout) itemView.findViewById(R.id.variantsLL);
            mSyneraCertifiedImageView = (ImageView) itemView.findViewById(R.id.syneraCertifiedImageView);
            mreturnReasonLayout = (RelativeLayout) itemView.findViewById(R.id.returnReasonLayout);
            mSelectProductRadioButton = (CheckBox) itemView.findViewById(R.id.selectProductRadioButton);
            mProductRippleView = (RippleView) itemView.findViewById(R.id.productRippleView);
            // If the layout has no ripple view, the row never reports clicks.
            if (mProductRippleView != null)
                mProductRippleView.setOnRippleCompleteListener(this);

        }

        @Override
        public void onComplete(RippleView v)
        {
            // getPosition is the adapter position and includes the header, so it is one more than
            // the line item index.
            mProductSelectionListener.onProductClicked(this.getPosition());
        }
    }

    /**
     * The listener is replaced on every bind, so a recycled holder always acts on the line item it
     * was last bound to. The tag stores the same index as the position parameter.
     */
    private void setCheckBoxListener(final RecyclerView.ViewHolder holder, final int position)
    {
        ((ProductViewHolder) holder).mSelectProductRadioButton.setTag(new Integer(position));
        ((ProductViewHolder) holder).mSelectProductRadioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((ProductViewHolder) holder).mreturnReasonLayout.setVisibility(((ProductViewHolder) holder).mSelectProductRadioButton.isChecked() ? View.VISIBLE : View.GONE);
                ((ProductViewHolder) holder).itemView.setActivated(!((ProductViewHolder) holder).mSelectProductRadioButton.isChecked());
                // Below KitKat there is no transition and no notifyDataSetChanged. The views
                // updated just above are the only change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    expandView();
                }
                Integer clickPosition = (Integer) ((ProductViewHolder) holder).mSelectProductRadioButton.getTag();
                if (((ProductViewHolder) holder).mSelectProductRadioButton.isChecked())
                {
                    remove = false;
                    // Writing the flag into the shared line item is what keeps the selection when
                    // the row is rebound or recycled.
                    mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).setChecked(true);
                }
                else
                {
                    remove = true;
                    mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(position).setChecked(false);
                }
                mProductSelectionListener.onProductSelected(clickPosition, remove);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void expandView()
    {
        // beginDelayedTransition animates the layout change, such as the reason layout appearing,
        // and notifyDataSetChanged rebinds every row from the model.
        TransitionManager.beginDelayedTransition(mRecyclerView);
        notifyDataSetChanged();
    }

    /**
     * Header row holder with the note text and the select-all button, whose clicks are routed to
     * this holder's onClick.
     */
    private class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView mNoteTextView;
        Button mselectAll;

        public NoteViewHolder(View itemView)
        {
            super(itemView);
            mNoteTextView = (TextView) itemView.findViewById(R.id.noteTextView);
            mselectAll = (Button) itemView.findViewById(R.id.selectAll);
            mselectAll.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
        }
    }

    /**
     * @param holder
     * @param innerPosition , Below method is used for displaying variants like Size, Color, Inch, etc under product item in orders Details
     */
    private void setLineItemVariants(RecyclerView.ViewHolder holder, int innerPosition)
    {
        try
        {
            // A null variant or a null option list throws here. The catch below then hides the
            // variant layout.
            Variant variant = mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getVariant();
            List<OptionTypeValue> optionTypeValues = variant.getOptionTypeValues();
            int intVariantCount = optionTypeValues.size();
            if (intVariantCount > 0)
            {
                LinearLayout linearLayout = ((ProductViewHolder) holder).mVariantLL;
                // Holders are recycled, so the views added for the previous item are cleared
                // first. Without this, lines would build up on each bind.
                linearLayout.removeAllViews();
                for (int i = 0; i < intVariantCount; i++)
                {
                    String strPValue = optionTypeValues.get(i).getPName();
                    String strOptionType = optionTypeValues.get(i).getOptionType();

                    TextView textView = new TextView(linearLayout.getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each line gets a 5 dp top margin, converted to pixels.
                    layoutParams.setMargins(0, DensityUtils.getPxFromDp(5.0F), 0, 0);
                    textView.setLayoutParams(layoutParams);
                    // Each option renders as "type: value", for example "Size: M".
                    textView.setText(strOptionType + ": " + strPValue);
                    linearLayout.addView(textView);
                }
            }
            else
            {
                ((ProductViewHolder) holder).mVariantLL.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            ((ProductViewHolder) holder).mVariantLL.setVisibility(View.GONE);

            // Variant failures are reported without being rethrown, so the rest of the row stays
            // bound.
            Crashlytics.logException(new Throwable(TAG + " Variant issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Variant issue\n" + e.toString()));
        }

    }


    /**
     * @param holder
     * @param innerPosition Below method is used for displaying Addons under product item in orders Details
     */
    private void setLineItemAddons(RecyclerView.ViewHolder holder, int innerPosition)
    {
        // This method has no try block. An exception here reaches the catch in onBindViewHolder
        // and skips the rest of that bind.
        List<LineItemAddon> lineItemAddons = mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().get(innerPosition).getLineItemAddons();

        // A null addon list counts as zero addons and hides both addon views.
        int intAddonsCount = lineItemAddons == null ? 0 : lineItemAddons.size();

        if (intAddonsCount > 0)
        {
            ((ProductViewHolder) holder).mAddons.setVisibility(View.VISIBLE);
            ((ProductViewHolder) holder).mLineItemAddonLL.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = ((ProductViewHolder) holder).mLineItemAddonLL;
            // Cleared for the same recycling reason as the variant layout.
            linearLayout.removeAllViews();
            for (int i = 0; i < intAddonsCount; i++)
            {
                String strAddonName = lineItemAddons.get(i).getName();
                String strAddonPrice = lineItemAddons.get(i).getSnapshotPrice();

                TextView textView = new TextView(linearLayout.getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, DensityUtils.getPxFromDp(5.0F), 0, 0);
                textView.setLayoutParams(layoutParams);
                // The name and price go on two lines, for example "Gift wrap: " followed by a line
                // break and the price.
                textView.setText(strAddonName + ": \n" + strAddonPrice);
                linearLayout.addView(textView);
            }
        }
        else
        {
            // to hide Addons
            ((ProductViewHolder) holder).mAddons.setVisibility(View.GONE);
            ((ProductViewHolder) holder).mLineItemAddonLL.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount()
    {
        // Adds one row for the header, so an order with 3 line items shows 4 rows. An invalid
        // designer order index throws here.
        return mOrderDetails.getDesignerOrders().get(intDesignerOrderPosition).getLineItems().size() + 1;
    }

    /**
     * The header and product view type values. onCreateViewHolder switches on the literals 0 and
     * 1, which must match these.
     */
    private static class VIEW_TYPES
    {
        static int HEADER = 0;
        static int NORMAL = 1;
    }
}
