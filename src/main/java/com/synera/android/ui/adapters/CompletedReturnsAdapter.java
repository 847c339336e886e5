/*
 * Shows a list of designer orders as rows of completed returns. Each row gets the order number,
 * the return state, read-only courier and tracking fields, and a horizontal strip of product
 * thumbnails with one entry per line item. onCreateViewHolder inflates one row layout, and
 * ProductViewHolder looks up its views once, hides the action buttons, and routes taps on the
 * products area to the listener. onBindViewHolder fills a row from the order at its position, then
 * calls setProductImages, which asks getImageUrl for each thumbnail address. Two further helpers
 * build addon and variant text lines from the separate mOrderReturns model, indexing its returns
 * by the same row position.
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
import com.google.firebase.crash.FirebaseCrash;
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
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

/**
 * Keeps the list it is given by reference, so row count and row content follow whatever that list
 * holds when the RecyclerView asks.
 */
public class CompletedReturnsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each adapter instance keeps its own listener, which only its rows call.
     */
    private CompletedReturnsClickListener mCompletedReturnsClickListener;
    /**
     * Prefixes every log and crash message from this adapter, and is passed to each thumbnail view
     * as its calling class.
     */
    private static final String TAG = CompletedReturnsAdapter.class.getSimpleName();
    /**
     * Model read only by setLineItemAddons and setLineItemVariants, which index its returns with
     * the row position.
     */
    private OrderReturns mOrderReturns;
    private List<DesignerOrder> mDesignerOrdersList;
    /**
     * Placed before each addon price in setLineItemAddons.
     */
    String strSymbol;



    /**
     * The list must be non-null, because getItemCount calls size on it directly.
     */
    public CompletedReturnsAdapter(List<DesignerOrder> designerOrdersList , CompletedReturnsClickListener completedReturnsClickListener){
        mDesignerOrdersList = designerOrdersList;
        mCompletedReturnsClickListener = completedReturnsClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with attachToRoot false so the RecyclerView attaches the row itself; every row
        // uses this one layout, whatever the viewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_return_information, parent, false);

        return new ProductViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An exception part way through stops binding there, so views not yet reached keep
        // whatever a recycled holder last showed.
        try{
            DesignerOrder order = mDesignerOrdersList.get(position);
            // A blank or whitespace-only id hides the label; an id of "A12" shows "Order Number :
            // A12".
            if (order.getOrderId() != null && !order.getOrderId().trim().isEmpty()) {
                Logger.d( "debuglogging" , TAG + " : onBindViewHolder() : order id : " + mDesignerOrdersList.get( position ).getOrderId() );
                ((ProductViewHolder) holder).mOrderIdTextView.setVisibility(View.VISIBLE);
                ((ProductViewHolder) holder).mOrderIdTextView.setText("Order Number : " + (mDesignerOrdersList.get(position).getOrderId()));
            }else {
                ((ProductViewHolder) holder).mOrderIdTextView.setVisibility(View.GONE);
            }

            // The return state text is shown in the error-info view, and that view is hidden when
            // the state is null or blank.
            if (order.getReturnState() != null && !order.getReturnState().trim().isEmpty()){
                ((ProductViewHolder) holder).mshowErrorInfo.setVisibility(View.VISIBLE);
                ((ProductViewHolder) holder).mshowErrorInfo.setText(mDesignerOrdersList.get(position).getReturnState());
            } else {
                ((ProductViewHolder) holder).mshowErrorInfo.setVisibility(View.GONE);
            }

            // Both company and tracking number must be non-blank; if either is missing, the
            // heading and both fields are hidden. When shown, the fields are disabled so they act
            // as read-only text.
            if (order.getReturnTrackingCompany() != null && !order.getReturnTrackingCompany().trim().isEmpty() && order.getReturnTrackingNumber() != null && !order.getReturnTrackingNumber().trim().isEmpty()){
                ((ProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.VISIBLE);
                ((ProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.VISIBLE);
                ((ProductViewHolder) holder).mCourierCompanyEditText.setText(order.getReturnTrackingCompany());
                ((ProductViewHolder) holder).mCourierCompanyEditText.setEnabled(false);
                ((ProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.VISIBLE);
                ((ProductViewHolder) holder).mTrackingNumberEditText.setText(order.getReturnTrackingNumber());
                ((ProductViewHolder) holder).mTrackingNumberEditText.setEnabled(false);
            }else {
                ((ProductViewHolder) holder).mShippingDetailsTextView.setVisibility(View.GONE);
                ((ProductViewHolder) holder).mCourierCompanyEditText.setVisibility(View.GONE);
                ((ProductViewHolder) holder).mTrackingNumberEditText.setVisibility(View.GONE);
            }

            ((ProductViewHolder) holder).mSaveInformationButton.setVisibility(View.GONE);
            // A null line item list counts as no line items, so the old thumbnails are cleared.
            int lineItemSize = order.getLineItems() != null ? order.getLineItems().size() : 0;
            // Runs last, so a failure in the earlier steps skips the thumbnail rebuild for this
            // row.
            setProductImages((ProductViewHolder)holder, lineItemSize, position);

        }catch (Exception e){
            // The failure is printed, written to the debug log and sent to the crash reporter,
            // then the row is left as it stands.
            e.printStackTrace();
            Logger.d( "debuglogging" , TAG + " : onBindViewHolder() : exception : " + e.toString() );
            CrashReportManager.logException(TAG + " : onBindViewHolder() : exception\n" + e.toString());
        }

    }


    /**
     * Reads the addons of the first line item of the first designer order in the return at this
     * position. A non-empty list replaces the container's text views; an empty list hides the
     * addons label and container.
     */
    private void setLineItemAddons(RecyclerView.ViewHolder holder, int position){

        List<LineItemAddon> lineItemAddon = mOrderReturns.getReturns().get(position).getDesignerOrders().get(0).getLineItems().get(0).getLineItemAddons();
        int size = lineItemAddon.size();

        if (size > 0) {

            LinearLayout ll = ((ProductViewHolder)holder).mLineItemAddonsLL;
            ll.removeAllViews();

            for (int i = 0; i < size; i++) {
                String strAddonName = lineItemAddon.get(i).getName();
                String strAddonPrice = String.valueOf(lineItemAddon.get(i).getSnapshotPrice());
                TextView txtAddons = new TextView(ll.getContext());

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Gives each addon line a 5 dp top gap, converted to pixels for the current screen
                // density.
                lp.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                txtAddons.setLayoutParams(lp);

                // For a name "Gift wrap", price 250 and symbol "Rs", the line reads "Gift wrap: "
                // then "Rs 250" on the next line.
                txtAddons.setText(strAddonName + ": \n" + strSymbol + " " + strAddonPrice);
                ll.addView(txtAddons);
            }
        } else {
            ((ProductViewHolder)holder).mAddons.setVisibility(View.GONE);
            ((ProductViewHolder)holder).mLineItemAddonsLL.setVisibility(View.GONE);

        }
    }


    /**
     * Builds one "type: value" line per option value of the first line item's variant. Any
     * exception from the model chain hides the container and is reported, so the row still binds.
     */
    private void setLineItemVariants(RecyclerView.ViewHolder holder, int position){   // Variants section

        try {
            Variant variant = mOrderReturns.getReturns().get(position).getDesignerOrders().get(0).getLineItems().get(0).getVariant();
            List<OptionTypeValue> optionTypeValues = variant.getOptionTypeValues();
            int size = optionTypeValues.size();

            if (size > 0) {

                LinearLayout variantLL = ((ProductViewHolder)holder).mVariantsLL;
                variantLL.removeAllViews();

                for (int i = 0; i < size; i++) {
                    String strName = optionTypeValues.get(i).getPName();
                    String strOptionType = optionTypeValues.get(i).getOptionType();
                    TextView txtVariant = new TextView(variantLL.getContext());

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                    txtVariant.setLayoutParams(lp);

                    // An option type "Size" with value "M" shows as "Size: M".
                    txtVariant.setText(strOptionType + ": " + strName);
                    variantLL.addView(txtVariant);
                }
            } else {
                ((ProductViewHolder)holder).mVariantsLL.setVisibility(View.GONE);
            }
        } catch (Exception e){
            ((ProductViewHolder)holder).mVariantsLL.setVisibility(View.GONE);
            // The same message goes to Crashlytics and to Firebase crash reporting.
            Crashlytics.logException(new Throwable(TAG + " Variants issue\n" + e.toString()));
            FirebaseCrash.report(new Exception(TAG + " Variants issue\n" + e.toString()));
        }
    }

    /**
     * Clears the strip first, so rebinding a recycled row never leaves extra thumbnails. A
     * lineItemSize of 0 leaves the strip empty. A larger value must not exceed the order's line
     * item count, or get(i) throws into the caller's catch.
     */
    private void setProductImages(ProductViewHolder holder, int lineItemSize, int position){

        LinearLayout ll = holder.mImagesLL;
        ll.removeAllViews();


        for (int i = 0; i < lineItemSize; i++){

            View view = LayoutInflater.from(ll.getContext()).inflate(R.layout.hsv_item_order_image, ll, false);
            WrapContentDraweeView imageView = (WrapContentDraweeView) view.findViewById(R.id.productImageView);

            TextView txtProductName = (TextView) view.findViewById(R.id.txtProductName);
            TextView txtProductPrice =(TextView) view.findViewById(R.id.txtProductPrice);


            // Looks the order up again by position rather than taking it from the caller.
            LineItem lineItemObject = mDesignerOrdersList.get(position).getLineItems().get(i);

            String strProductName = lineItemObject.getTitle();
            // A null price or currency symbol is shown as an empty string.
            String strProductPrice = lineItemObject.getPrice() != null ? lineItemObject.getPrice().toString() : "";
            // Yields an empty string when any part of the size lookup fails, so the item is still
            // added with name and price.
            String imageUrl = getImageUrl(position, i);
            String currencySymbol=lineItemObject.getCurrencySymbol() != null ? lineItemObject.getCurrencySymbol().toString() : "";
            // Leaves a breadcrumb in the crash log with the final URL, so a later image failure
            // can be matched to its address.
            Crashlytics.log(TAG + " " + Utils.addHttpSchemeIfMissing(imageUrl));

            imageView.getContext();
            txtProductName.setText(strProductName);
            txtProductPrice.setText(currencySymbol + " " + strProductPrice);

            // Ensures the URL has an http scheme before parsing, so a bare host and path still
            // loads.
            Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(imageUrl));
            // Tags the view with this adapter's name before the image request starts.
            imageView.setCallingClass(TAG);
            imageView.setImageURI(uri);
            ll.addView(view);
        }
    }

    private String getImageUrl(int position, int i){

        String strImageUrl ="";
        try {
            // Uses the smallM size URL of the line item; any null along this chain is caught and
            // logged.
            strImageUrl = mDesignerOrdersList.get(position).getLineItems().get( i ).getSizes().getSmallM();
        } catch (Exception e){
            String message = "Error in completed returns image";
            CrashReportManager.logException(TAG + " : getImageUrl() : " + message + "\n" + e.toString());
        }
        return strImageUrl;
    }

    @Override
    public int getItemCount() {
        // One row per designer order.
        return mDesignerOrdersList.size();
    }


    /**
     * Receives the adapter position of the tapped row.
     */
    public interface CompletedReturnsClickListener{
        void onProductsClicked(int position);
    }

    /**
     * Non-static inner class, so its click handler can reach the adapter's listener.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {

        public TextView mOrderIdTextView;
        public LinearLayout mImagesLL;
        public RippleView mProductsRippleView;
        public TextView mDetailsTextView;
        public TextView mshowErrorInfo;
        public TextView mShippingDetailsTextView;
        public EditText mCourierCompanyEditText;
        public EditText mTrackingNumberEditText;
        public Button mSaveInformationButton;
        public Button mHelpButton;
        public Button mAddBankDetailsButton;
        public RadioGroup mChoiceRadioGroup;
        public RadioButton mRefundRadioButton;
        public RadioButton mReplacementRadioButton;
        public RadioButton mCouponRadioButton;

        public TextView mTxtTitle;
        public TextView mTxtDesigner;
        public TextView mCurrentPriceTextView;
        public TextView mTxtQuantity;
        public TextView mTxtTotal;
        public WrapContentDraweeView mImgProduct;
        public TextView mAddons;
        public LinearLayout mLineItemAddonsLL;
        public LinearLayout mVariantsLL;

        public ProductViewHolder(View itemView) {
            super(itemView);
            mOrderIdTextView = (TextView) itemView.findViewById(R.id.order_id_textview);
            mImagesLL = (LinearLayout) itemView.findViewById(R.id.imagesLL);
            mProductsRippleView = (RippleView) itemView.findViewById(R.id.products_rippleview);
            // Fires only after the ripple animation ends. It passes getAdapterPosition, which is
            // RecyclerView.NO_POSITION when the holder has no current position.
            mProductsRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    mCompletedReturnsClickListener.onProductsClicked(getAdapterPosition());
                }
            });
            mshowErrorInfo = (TextView) itemView.findViewById(R.id.showErrorInfo);
            mShippingDetailsTextView = (TextView) itemView.findViewById(R.id.shipping_details_textview);
            mCourierCompanyEditText=(EditText) itemView.findViewById(R.id.courierCompanyEditText);
            mTrackingNumberEditText=(EditText) itemView.findViewById(R.id.trackingNumberEditText);
            mSaveInformationButton=(Button) itemView.findViewById(R.id.saveInformationButton);
            mHelpButton=(Button) itemView.findViewById(R.id.helpButton);
            mAddBankDetailsButton=(Button) itemView.findViewById(R.id.add_bank_details_button);
            // Hidden once when the holder is created; binding never shows it again.
            mAddBankDetailsButton.setVisibility(View.GONE);
            mChoiceRadioGroup=(RadioGroup) itemView.findViewById(R.id.choiceRadioGroup);
            mRefundRadioButton=(RadioButton) itemView.findViewById(R.id.refundRadioButton);
            mReplacementRadioButton=(RadioButton) itemView.findViewById(R.id.replacementRadioButton);
            mCouponRadioButton=(RadioButton) itemView.findViewById(R.id.couponRadioButton);
            // Hidden here and again on every bind.
            mSaveInformationButton.setVisibility(View.GONE);
            mHelpButton.setVisibility(View.GONE);

            mTxtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            mTxtDesigner = (TextView) itemView.findViewById(R.id.txtDesigner);
            mCurrentPriceTextView =(TextView) itemView.findViewById(R.id.currentPriceTextView);
            mTxtQuantity = (TextView) itemView.findViewById(R.id.txtQuantity);
            mTxtTotal = (TextView) itemView.findViewById(R.id.txtTotal);
            mImgProduct = (WrapContentDraweeView) itemView.findViewById(R.id.imgProduct);
            mAddons = (TextView) itemView.findViewById(R.id.txtAddons);
            mLineItemAddonsLL = (LinearLayout) itemView.findViewById(R.id.lineItemAddonsLL);
            mVariantsLL = (LinearLayout) itemView.findViewById(R.id.variantsLL);
            // Resolves the same id as mShippingDetailsTextView, so both fields refer to one view.
            mDetailsTextView =(TextView) itemView.findViewById(R.id.shipping_details_textview);

        }
    }
}
