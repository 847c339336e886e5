/*
 * Shows the line items of an order as selectable images for a return. Binding stores the row's
 * position in its holder and loads the small image. For returnable items it shows a checkbox that
 * mirrors the item's checked flag; non-returnable items are dimmed to half opacity and have no
 * checkbox. Checkbox changes, from a tap on the box or on the image, go to the
 * ProductSelectionListener with the position from the last bind. A long press reports the adapter
 * position.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.orders.DesignerOrder;
import com.synera.android.models.orders.LineItem;
import com.synera.android.models.orders.OrderDetails;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.ArrayList;

public class ReturnSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = ReturnSelectionAdapter.class.getSimpleName();

    /**
     * Static, so all instances of this adapter share it; onButtonClicked does nothing while it is
     * null.
     */
    private static ProductViewHolder selectedViewHolder;
    /**
     * This belongs to the adapter instance, and the inner holders reach it through their adapter.
     */
    private ProductSelectionListener mProductSelectionListener;
    /**
     * Holds the checkbox state read by the most recent onProductClicked call.
     */
    private boolean remove = false;
    private ArrayList<LineItem> mReturnableProductsList;
    OrderDetails mOrderDetails;
    DesignerOrder mDesignerOrder;
    int intDesignerOrderPosition;
    Context context;

    public ReturnSelectionAdapter(ArrayList<LineItem> lineItems, OrderDetails orderDetails, int designerOrderPosition, Context context, ProductSelectionListener productSelectionListener) {
        this.mReturnableProductsList = lineItems;
        this.mOrderDetails = orderDetails;
        this.intDesignerOrderPosition = designerOrderPosition;
        this.context = context;
        this.mProductSelectionListener = productSelectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_items_return, parent, false);
        RecyclerView.ViewHolder viewHolder = new ProductViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductViewHolder) {
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            // Updated on every bind because holders are recycled; the checked-change listener
            // reports this value.
            productViewHolder.position = position;
            String mProductImageUrl = mReturnableProductsList.get(position).getSizes().getSmallM();
            mReturnableProductsList.get(position).getSizes().getLarge();

            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(mProductImageUrl));

            productViewHolder.mProductImage.setCallingClass("RETURNS");
            productViewHolder.mProductImage.setImageURI(uri);

            if (mReturnableProductsList.get(position).getReturnable() == true) {
                productViewHolder.mCheckBox.setVisibility(View.VISIBLE);
                // setChecked notifies the listener set in the constructor when the state changes,
                // so binding a recycled row can itself report onProductSelected for this position.
                productViewHolder.mCheckBox.setChecked(mReturnableProductsList.get(position).getChecked());
                // Full opacity is restored here because a recycled row may still be dimmed from a
                // non-returnable item.
                productViewHolder.mProductImage.setAlpha(1.0f);
            } else {
                // Only the box is hidden; its checked state stays as the earlier item left it.
                productViewHolder.mCheckBox.setVisibility(View.GONE);
                productViewHolder.mProductImage.setAlpha((float) 0.5);
            }
        }
    }

    /**
     * Tags the box with the position and sends its clicks to onProductClicked with that same
     * position.
     */
    private void setCheckBoxListener(final RecyclerView.ViewHolder holder, int position) {
        final int pos = position;
        ((ProductViewHolder) holder).mCheckBox.setTag(new Integer(position));
        ((ProductViewHolder) holder).mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductClicked(holder, pos);
            }
        });
    }

    /**
     * Flips the check state of the shared holder, which in turn fires that holder's checked-change
     * listener.
     */
    public static void onButtonClicked() {
        if (selectedViewHolder == null) {
            return;
        }
        if (selectedViewHolder.mCheckBox.isChecked()) {
            selectedViewHolder.mCheckBox.setChecked(false);
        } else {
            selectedViewHolder.mCheckBox.setChecked(true);
        }
    }

    /**
     * Reads the position from the box's tag, saves the box state in remove, stores the opposite
     * value on the item, and passes the tag position and remove to the listener.
     */
    private void onProductClicked(RecyclerView.ViewHolder holder, int position) {
        int clickPosition = (Integer) ((ProductViewHolder) holder).mCheckBox.getTag();
        remove = ((ProductViewHolder) holder).mCheckBox.isChecked();
        mReturnableProductsList.get(position).setChecked(!remove);
        mProductSelectionListener.onProductSelected(clickPosition, remove);
    }

    @Override
    public int getItemCount() {
        return mReturnableProductsList.size();
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder {
        WrapContentDraweeView mProductImage;
        CheckBox mCheckBox;
        int position;

        public ProductViewHolder(final View view) {
            super(view);
            mProductImage = (WrapContentDraweeView) view.findViewById(R.id.imgProduct);

            // mCheckBox is assigned below but is read only when a click happens, after the
            // constructor has finished; toggling it fires the checked-change listener.
            mProductImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                }
            });

            mCheckBox = (CheckBox) view.findViewById(R.id.selectProductRadioButton);
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mProductSelectionListener.onProductSelected(position, isChecked);
                }
            });
            mProductImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so releasing it can also
                    // deliver the image click and toggle the checkbox.
                    mProductSelectionListener.onProductLongClicked(getAdapterPosition());
                    return false;
                }
            });
        }
    }

    public interface ProductSelectionListener {
        void onProductSelected(int position, Boolean isChecked);
        void onProductLongClicked(int position);
        void onProductClicked(Integer position);
    }
}
