/*
 * Renders a RecyclerView list of pending return orders, one card per DesignerOrder, and sends the
 * card's button and ripple events to a PendingReturnsClickListener. onBindViewHolder picks what
 * the card shows from each order's flags and tracking fields, then setProductImages rebuilds the
 * strip of line item images for that order. The adapter shares its order list with the caller and
 * looks orders up by position both when binding and when a click arrives. ProductViewHolder is an
 * inner class, so its click handler reads the adapter's list and listener directly.
 */
package com.synera.android.ui.adapters;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.OrderReturns.DesignerOrder;
import com.synera.android.models.OrderReturns.LineItem;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list passed in is the only data source; item count and every lookup by position read it
 * directly.
 */
public class PendingReturnsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Prefix for the debug log, the crash reports and the Crashlytics breadcrumbs written by this
     * adapter.
     */
    private static final String TAG = PendingReturnsAdapter.class.getSimpleName();
    /**
     * Each adapter instance keeps the listener it was constructed with.
     */
    private PendingReturnsClickListener mPendingReturnsClickListener;
    /**
     * The constructor replaces this initial empty list with the caller's list.
     */
    private List<DesignerOrder> mDesignerOrdersList = new ArrayList<>();
    /**
     * Sent unchanged as the bankDetailsPresent argument of onSaveButtonClicked.
     */
    Boolean bankDetailsPresent = false;

    Integer returnId;
    String strSymbol;

    /**
     * The list reference is kept rather than copied, so changes the caller makes to it show up
     * here once the RecyclerView is told to rebind.
     */
    public PendingReturnsAdapter(List<DesignerOrder> designerOrdersList, PendingReturnsClickListener pendingReturnsClickListener) {
        mPendingReturnsClickListener = pendingReturnsClickListener;
        this.mDesignerOrdersList = designerOrdersList;
    }

    /**
     * Every row uses the same layout and the same holder type, whatever the view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_order_return_information, parent, false);
        RecyclerView.ViewHolder viewHolder = new ProductViewHolder(view);
        return viewHolder;
    }

    /**
     * Every widget state that one branch changes is reset by the other branches, because a
     * recycled holder keeps whatever the previous order left on it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            // Everything from here on runs inside the try, so a failure partway through is logged
            // and leaves the row only partly bound.
            DesignerOrder order = mDesignerOrdersList.get(position);

            // A null or whitespace-only order id hides the label instead of showing an empty
            // "Order Number : ".
            if (order.getOrderId() != null && !order.getOrderId().trim().isEmpty()) {
                ((ProductViewHolder) holder).mOrderIdTextView.setVisibility(View.VISIBLE);
                ((ProductViewHolder) holder).mOrderIdTextView.setText("Order Number : " + mDesignerOrdersList.get(position).getOrderId());
            } else {
                ((ProductViewHolder) holder).mOrderIdTextView.setVisibility(View.GONE);
            }

            // A null or blank return state falls back to "Waiting for Approval".
            if (order.getReturnState() != null && !order.getReturnState().trim().isEmpty()) {

                ((ProductViewHolder) holder).mshowErrorInfo.setText(order.getReturnState());

            } else {
                ((ProductViewHolder) holder).mshowErrorInfo.setText("Waiting for Approval");
            }

            // Checked before getFillTrackingDetails, so an order that needs bank info never gets
            // editable tracking fields, even when both flags are true. In that case any tracking
            // details already saved are shown read-only, and the save button is hidden.
            if (order.getRequireBankInfo() != null && order.getRequireBankInfo()) {

                ((ProductViewHolder) holder).mAddBankDetailsButton.setVisibility(View.VISIBLE);

                // Both company and number must be non-blank to count as filled; with only one of
                // them set, the tracking section stays hidden.
                if (order.getReturnTrackingCompany() != null && !order.getReturnTrackingCompany().trim().isEmpty() && order.getReturnTrackingNumber() != null && !order.getReturnTrackingNumber().trim().isEmpty()) {

                    //Has filled shipping information

                    ((ProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mCourierCompanyEditText.setText(order.getReturnTrackingCompany());
                    ((ProductViewHolder) holder).mTrackingNumberEditText.setText(order.getReturnTrackingNumber());
                    ((ProductViewHolder) holder).mCourierCompanyEditText.setEnabled(false);
                    ((ProductViewHolder) holder).mTrackingNumberEditText.setEnabled(false);

                } else //Shipping information not filled
                {

                    ((ProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.GONE);
                    ((ProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.GONE);
                    ((ProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.GONE);
                }
                ((ProductViewHolder) holder).mSaveInformationButton.setVisibility(View.GONE);
            } else if (order.getFillTrackingDetails() != null && order.getFillTrackingDetails()) {

                ((ProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.VISIBLE);
                ((ProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.VISIBLE);
                ((ProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.VISIBLE);

                // Example: fillTrackingDetails true, with company "X" and a blank number, counts
                // as not filled. Both fields are cleared, made editable and shown beside the save
                // button.
                if (order.getReturnTrackingCompany() != null && !order.getReturnTrackingCompany().trim().isEmpty() && order.getReturnTrackingNumber() != null && !order.getReturnTrackingNumber().trim().isEmpty()) {
                    ((ProductViewHolder) holder).mCourierCompanyEditText.setText(order.getReturnTrackingCompany());
                    ((ProductViewHolder) holder).mTrackingNumberEditText.setText(order.getReturnTrackingNumber());
                } else {
                    ((ProductViewHolder) holder).mCourierCompanyEditText.setText("");
                    ((ProductViewHolder) holder).mTrackingNumberEditText.setText("");
                }
                ((ProductViewHolder) holder).mCourierCompanyEditText.setEnabled(true);
                ((ProductViewHolder) holder).mTrackingNumberEditText.setEnabled(true);
                ((ProductViewHolder) holder).mSaveInformationButton.setVisibility(View.VISIBLE);

            } else {

                ((ProductViewHolder) holder).mAddBankDetailsButton.setVisibility(View.GONE);

                // With neither flag set, saved tracking details are shown read-only, and otherwise
                // the whole tracking section is hidden.
                if (order.getReturnTrackingCompany() != null && !order.getReturnTrackingCompany().trim().isEmpty() && order.getReturnTrackingNumber() != null && !order.getReturnTrackingNumber().trim().isEmpty()) {
                    //Has filled shipping information
                    ((ProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) holder).mCourierCompanyEditText.setText(order.getReturnTrackingCompany());
                    ((ProductViewHolder) holder).mTrackingNumberEditText.setText(order.getReturnTrackingNumber());
                    ((ProductViewHolder) holder).mCourierCompanyEditText.setEnabled(false);
                    ((ProductViewHolder) holder).mTrackingNumberEditText.setEnabled(false);
                } //Shipping information not filled
                else {
                    ((ProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.GONE);
                    ((ProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.GONE);
                    ((ProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.GONE);
                }
                ((ProductViewHolder) holder).mSaveInformationButton.setVisibility(View.GONE);
            }

            // A null line item list counts as no items, so the image strip is emptied.
            int lineItemSize = order.getLineItems() != null ? order.getLineItems().size() : 0;
            // Both the size and the position are passed so that setProductImages can read each
            // line item from the same order again.
            setProductImages((ProductViewHolder) holder, lineItemSize, position);

            // This sets the bank details button again after the branches; the fillTrackingDetails
            // branch never sets it, so without this a recycled holder would keep the previous
            // order's visibility.
            if (order.getRequireBankInfo() != null && order.getRequireBankInfo()) {
                ((ProductViewHolder) holder).mAddBankDetailsButton.setVisibility(View.VISIBLE);
            } else {
                ((ProductViewHolder) holder).mAddBankDetailsButton.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any exception is swallowed after being printed, logged and reported, so one bad
            // order does not crash the list.
            e.printStackTrace();
            Logger.d("debuglogging", TAG + " : onBindViewHolder() : exception : " + e.toString());
            CrashReportManager.logException(TAG + " : onBindViewHolder() : exception\n" + e.toString());
        }
    }

    /**
     * This adds one child view per line item, in list order. The strip is emptied first so a
     * recycled holder never shows another order's items. A null price or currency symbol is
     * shown as an empty string.
     */
    private void setProductImages(ProductViewHolder holder, int lineItemSize, int position) {

        // The strip is a plain LinearLayout rebuilt on every bind; its child views are not
        // recycled.
        LinearLayout ll = holder.mImagesLL;

        //remove all the views when view holder is reused
        ll.removeAllViews();

        // lineItemSize comes from onBindViewHolder, which passes zero when getLineItems() returns
        // null, so getLineItems() is only dereferenced here when it is non-null.
        for (int i = 0; i < lineItemSize; i++) {

            View view = LayoutInflater.from(ll.getContext()).inflate(R.layout.hsv_item_order_image, ll, false);

            WrapContentDraweeView imageView = (WrapContentDraweeView) view.findViewById(R.id.productImageView);
            TextView txtProductName = (TextView) view.findViewById(R.id.txtProductName);
            TextView txtProductPrice = (TextView) view.findViewById(R.id.txtProductPrice);

            // The item is read again from the adapter list by position rather than passed in.
            LineItem lineItemObject = mDesignerOrdersList.get(position).getLineItems().get(i);

            String strProductName = lineItemObject.getTitle();
            // A non-null price is shown through its toString().
            String strProductPrice = lineItemObject.getPrice() != null ? lineItemObject.getPrice().toString() : "";

            String imageUrl = getImageUrl(position, i);

            // Example: symbol "€" and price 40 give "€ 40". If both are null, the label is a
            // single space.
            String currencySymbol = lineItemObject.getCurrencySymbol() != null ? lineItemObject.getCurrencySymbol().toString() : "";

            //save information in Crashlytics, in case the app will crash
            Crashlytics.log(TAG + " " + Utils.addHttpSchemeIfMissing(imageUrl));

            imageView.getContext();
            txtProductName.setText(strProductName);
            txtProductPrice.setText(currencySymbol + " " + strProductPrice);

            // The same normalised URL that was logged just above is parsed and loaded into the
            // drawee view.
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(imageUrl));
            imageView.setCallingClass(TAG);  // set the calling class just to log things in Crashlytics, if needed
            imageView.setImageURI(uri);
            ll.addView(view);

        }
    }

    /**
     * Reads the small image URL of line item i in the order at position. Any exception on the way,
     * such as a null sizes object, is reported to CrashReportManager, and the initial "" is
     * returned instead.
     */
    private String getImageUrl(int position, int i) {

        String strImageUrl = "";
        try {
            strImageUrl =  mDesignerOrdersList.get(position).getLineItems().get(i).getSizes().getSmallM();
        } catch (Exception e) {
            String message = "Error in pending returns image";
            CrashReportManager.logException(TAG + " : getImageUrl() : " + message + "\n" + e.toString());
        }

        return strImageUrl;
    }

    private void setLineItemVariants(RecyclerView.ViewHolder holders, int position) {

    }

    /**
     * The size is read from the shared list on each call, so it follows that list's current
     * contents.
     */
    @Override
    public int getItemCount() {
        return mDesignerOrdersList.size();
    }

    /**
     * An inner class, so its handlers reach the adapter's list, listener and bankDetailsPresent
     * directly.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mOrderIdTextView, mShippingDetailsTextView, mshowErrorInfo;
        public EditText mCourierCompanyEditText, mTrackingNumberEditText;
        public Button mSaveInformationButton, mHelpButton, mAddBankDetailsButton;
        public RadioGroup mChoiceRadioGroup;
        public RadioButton mRefundRadioButton, mReplacementRadioButton, mCouponRadioButton;
        public WrapContentDraweeView mImgProduct;
        public TextView mTxtTitle;
        public TextView mCurrentPriceTextView;
        public TextView mTxtDesigner;
        public RippleView mrippleView;
        public TextView mTxtQuantity;
        public TextView mTxtTotal;
        public TextView mAddons;
        public LinearLayout mLineItemAddonsLL;
        public LinearLayout mImagesLL;
        public LinearLayout mVariantsLL;

        /**
         * Looks up every child view once and wires up the three buttons and the ripple view.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);
            mOrderIdTextView = (TextView) itemView.findViewById(R.id.order_id_textview);
            mCourierCompanyEditText = (EditText) itemView.findViewById(R.id.courierCompanyEditText);
            mTrackingNumberEditText = (EditText) itemView.findViewById(R.id.trackingNumberEditText);
            mSaveInformationButton = (Button) itemView.findViewById(R.id.saveInformationButton);
            // The save, help and bank details buttons share the single onClick below, which tells
            // them apart by view id.
            mSaveInformationButton.setOnClickListener(this);
            mHelpButton = (Button) itemView.findViewById(R.id.helpButton);
            mHelpButton.setOnClickListener(this);
            mAddBankDetailsButton = (Button) itemView.findViewById(R.id.add_bank_details_button);
            mAddBankDetailsButton.setOnClickListener(this);
            mChoiceRadioGroup = (RadioGroup) itemView.findViewById(R.id.choiceRadioGroup);
            mRefundRadioButton = (RadioButton) itemView.findViewById(R.id.refundRadioButton);
            mReplacementRadioButton = (RadioButton) itemView.findViewById(R.id.replacementRadioButton);
            mCouponRadioButton = (RadioButton) itemView.findViewById(R.id.couponRadioButton);
            mImagesLL = (LinearLayout) itemView.findViewById(R.id.imagesLL);

            mrippleView = (RippleView) itemView.findViewById(R.id.products_rippleview);
            // Unlike the buttons, this fires when the ripple animation finishes, not on the tap
            // itself.
            mrippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    // The position is sent without a NO_POSITION check, so the listener may
                    // receive -1 if the row is being removed.
                    mPendingReturnsClickListener.onProductsClicked(rippleView, getAdapterPosition());

                }
            });

            mTxtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            mTxtDesigner = (TextView) itemView.findViewById(R.id.txtDesigner);
            mCurrentPriceTextView = (TextView) itemView.findViewById(R.id.currentPriceTextView);
            mTxtQuantity = (TextView) itemView.findViewById(R.id.txtQuantity);
            mTxtTotal = (TextView) itemView.findViewById(R.id.txtTotal);
            mImgProduct = (WrapContentDraweeView) itemView.findViewById(R.id.imgProduct);
            mAddons = (TextView) itemView.findViewById(R.id.txtAddons);
            mLineItemAddonsLL = (LinearLayout) itemView.findViewById(R.id.lineItemAddonsLL);
            mVariantsLL = (LinearLayout) itemView.findViewById(R.id.variantsLL);
            mShippingDetailsTextView = (TextView) itemView.findViewById(R.id.shipping_details_textview);
            mshowErrorInfo = (TextView) itemView.findViewById(R.id.showErrorInfo);

        }

        /**
         * Both text fields are read on every click, whichever button was pressed.
         */
        @Override
        public void onClick(View v) {

            // The save and bank cases index mDesignerOrdersList with this position, so they skip
            // a click whose position is RecyclerView.NO_POSITION.
            int position = getAdapterPosition();
            // Text is taken at click time and trimmed, so the listener gets what the user typed,
            // without leading or trailing spaces.
            String strCourierCompany = mCourierCompanyEditText.getText().toString().trim();
            String strTrackingNumber = mTrackingNumberEditText.getText().toString().trim();
            // The choice is always "Default"; the radio buttons are not read anywhere in this
            // adapter.
            String strChoice = "Default";

            switch (v.getId()) {
                case R.id.saveInformationButton:
                    if (position == RecyclerView.NO_POSITION) {
                        break;
                    }
                    mPendingReturnsClickListener.onSaveButtonClicked(position, strCourierCompany, strTrackingNumber, strChoice, bankDetailsPresent, String.valueOf(mDesignerOrdersList.get(position).getReturnDesignerOrderId()));
                    break;
                // The help case needs no order from the list and forwards the position as it is.
                case R.id.helpButton:
                    mPendingReturnsClickListener.onHelpButtonClicked(position, strCourierCompany, strTrackingNumber, strChoice);
                    break;
                case R.id.add_bank_details_button:
                    if (position == RecyclerView.NO_POSITION) {
                        break;
                    }
                    // The listener gets the return id as a string, under the parameter name
                    // orderId.
                    String orderId = String.valueOf(mDesignerOrdersList.get(position).getReturnId());
                    mPendingReturnsClickListener.onAddBankDetailsButtonClicked(orderId);
                    break;

            }


        }
    }

    /**
     * Implemented by the screen hosting the list. Each callback gets either the adapter position
     * or values already read from the row's order and fields.
     */
    public interface PendingReturnsClickListener {

        /**
         * Receives the trimmed courier and tracking text, the fixed choice string, the
         * bankDetailsPresent field and the order's return designer order id as a string.
         */
        void onSaveButtonClicked(int position, String strCourierCompany, String strTrackingNumber, String choice, Boolean bankDetailsPresent, String orderId);

        void onHelpButtonClicked(int position, String strCourierCompany, String strTrackingNumber, String strChoice);

        /**
         * Receives the ripple view and an adapter position that has not been checked.
         */
        void onProductsClicked(View rippleView, int adapterPosition);

        /**
         * Receives only the return id as a string, with no position.
         */
        void onAddBankDetailsButtonClicked(String orderId);
    }
}
