/*
 * Shows one order line item in a dialog, with its image, title, designer, return status, add-ons,
 * variant options, price, quantity and total. The item comes from the constructor or, after the
 * fragment is recreated, from saved state under the key "product" in onCreate. onViewCreated then
 * fills the views, or shows a toast and dismisses the dialog when no item is present.
 * initProductDetails finds every view and works out the currency symbol before binding, because
 * the add-on, price and total texts all use that symbol.
 */
package com.synera.android.ui.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synera.android.R;
import com.synera.android.Utils.DensityUtils;
import com.synera.android.Utils.Utils;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.models.orders.LineItem;
import com.synera.android.models.orders.LineItemAddon;
import com.synera.android.models.orders.OptionTypeValue;
import com.synera.android.models.orders.Variant;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.widgets.WrapContentDraweeView;

import java.util.List;

public class ProductDialogFragment extends DialogFragment {

    /**
     * Used as the prefix of log messages and passed to the image view as its calling class.
     */
    private String TAG = ProductDialogFragment.class.getSimpleName();

    /**
     * Set in onViewCreated; initProductDetails looks up every child view through it, so it must be
     * set before initViews runs.
     */
    private View mView;
    private Context mContext;
    private String mCurrencySymbol = "";

    private LinearLayout mAddOnsLayout;
    private LinearLayout mVariantsLayout;

    private WrapContentDraweeView mProductImageView;
    private ImageView mSyneraCertifiedImageView;
    private TextView mTitleTextView;
    private TextView mDesignerTextView;
    private TextView mQuantityTextView;
    private TextView mPriceTextView;
    private TextView mTotalTextView;
    private TextView mAddOnsTextView;
    private TextView mNonReturnableReasonTextView;

    private LineItem mProduct;

    /**
     * When the system recreates the fragment it uses this no-argument constructor, so mProduct
     * stays null until onCreate reads it back from saved state.
     */
    public ProductDialogFragment() {
    }

    public ProductDialogFragment(LineItem product) {
        mProduct = product;
    }

    @Override
    public void onAttach(Context context) {
        // Kept for the error toast and for loading the certified badge drawable.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("debuglogging", TAG + " : onCreate()");
        super.onCreate(savedInstanceState);
        // The bundle is read only when no product is already set, so a product given to the
        // constructor takes priority over saved state.
        if (mProduct == null && savedInstanceState != null) {
            mProduct = savedInstanceState.getParcelable("product");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or a recreated dialog finds no product and
        // dismisses itself.
        outState.putParcelable("product", mProduct);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // Copies the current window attributes first so that only the width and the animation
        // change.
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmlp.windowAnimations = R.style.SlideUpDownDialog;
        dialog.getWindow().setAttributes(wmlp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_item_track_orders, container, false);
        // Lets a tap outside the dialog cancel it.
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;

        // Without a product there is nothing to bind, so the user sees a toast and the dialog
        // closes instead.
        if (mProduct != null) {
            initViews();
        } else {
            Toast.makeText(mContext, "Some error occured", Toast.LENGTH_LONG).show();
            dismiss();
        }
    }

    private void initViews() {
        initProductDetails();
    }

    private void initProductDetails() {
        //Product views
        mNonReturnableReasonTextView = (TextView) mView
                .findViewById(R.id.non_returnable_textview);
        mProductImageView = (WrapContentDraweeView) mView.findViewById(R.id.imgProduct);
        mSyneraCertifiedImageView = (ImageView) mView.findViewById(R.id.syneraCertifiedImageView);
        mTitleTextView = (TextView) mView.findViewById(R.id.txtTitle);
        mDesignerTextView = (TextView) mView.findViewById(R.id.txtDesigner);
        mQuantityTextView = (TextView) mView.findViewById(R.id.txtQuantity);
        mPriceTextView = (TextView) mView.findViewById(R.id.currentPriceTextView);
        mTotalTextView = (TextView) mView.findViewById(R.id.txtTotal);
        mAddOnsTextView = (TextView) mView.findViewById(R.id.txtAddons);
        mAddOnsLayout = (LinearLayout) mView.findViewById(R.id.lineItemAddonsLL);
        mVariantsLayout = (LinearLayout) mView.findViewById(R.id.variantsLL);

        // Worked out once here and reused by the add-on rows, the price and the total below.
        mCurrencySymbol = Utils.getCurrencySymbol(mProduct.getHexSymbol(),
                mProduct.getStrCurrencySymbol(), mProduct.getCurrencySymbol());

        // The reason is shown only when returnable is explicitly false and the reason is not
        // blank. A null returnable value hides the view, just as true does.
        if (mProduct.getReturnable() != null && !mProduct.getReturnable()) {
            if (mProduct.getNonReturnableReason() != null &&
                    !mProduct.getNonReturnableReason().trim().equals("")) {
                mNonReturnableReasonTextView.setVisibility(View.VISIBLE);
                mNonReturnableReasonTextView.setText(mProduct.getNonReturnableReason().trim());
            } else {
                mNonReturnableReasonTextView.setVisibility(View.GONE);
            }
        } else {
            mNonReturnableReasonTextView.setVisibility(View.GONE);
        }

        // Image loading is attempted only when a small size URL exists. Any exception is logged
        // and the image view is left as it was.
        if (mProduct.getSizes() != null && mProduct.getSizes().getSmallM() != null) {

            try {
                String productImageUri = getImageUrl(mProduct.getSizes().getSmallM());
                // The string passed in is whatever getImageUrl returns; a scheme is added if it
                // lacks one before it is parsed into a Uri.
                Uri uri = Uri.parse(Utils.addHttpSchemeIfMissing(productImageUri));
                mProductImageView.setCallingClass(TAG);
                mProductImageView.setImageURI(uri);
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : initProductDetails() : exception : "
                        + e.toString());
            }
        }

        // Without a context the badge drawable cannot be loaded, so the badge is hidden.
        if (mContext != null && mProduct.getSyneraCertified()) {
            mSyneraCertifiedImageView.setVisibility(View.VISIBLE);
            mSyneraCertifiedImageView.setImageDrawable(
                    mContext.getResources().getDrawable(R.drawable.synera_certified));
        } else {
            mSyneraCertifiedImageView.setVisibility(View.GONE);
        }

        // Blank or null titles and designer names fall back to a fixed "Not Available" text.
        if (mProduct.getTitle() != null && !mProduct.getTitle().trim().equals("")) {
            mTitleTextView.setText(mProduct.getTitle().trim());
        } else {
            mTitleTextView.setText("Title: Not Available");
        }

        if (mProduct.getDesignerName() != null &&
                !mProduct.getDesignerName().trim().equals("")) {
            mDesignerTextView.setText("Designer: " + mProduct.getDesignerName().trim());
        } else {
            mDesignerTextView.setText("Designer: Not Available");
        }

        String strAddonName;
        String strAddonPrice;
        String strVariantName;
        String strVariantType;

        if (mProduct.getLineItemAddons() != null) {
            List<LineItemAddon> addOnsList = mProduct.getLineItemAddons();

            if (addOnsList.size() > 0) {
                // Old rows are cleared first, so binding the same view again does not duplicate
                // them.
                mAddOnsLayout.removeAllViews();
                mAddOnsTextView.setVisibility(View.VISIBLE);
                mAddOnsLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < addOnsList.size(); i++) {
                    strAddonName = addOnsList.get(i).getName();
                    strAddonPrice = addOnsList.get(i).getSnapshotPrice();

                    TextView txtAddons = new TextView(mAddOnsLayout.getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each row gets a top margin of 5 dp, converted to pixels by DensityUtils.
                    lp.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                    txtAddons.setLayoutParams(lp);
                    // The name and the price sit on two lines with a space after the symbol. For
                    // example, name "Gift wrap", price "50" and symbol "$" give "Gift wrap: "
                    // followed by "$ 50" on the next line.
                    txtAddons.setText(strAddonName + ": \n" + mCurrencySymbol + " " + strAddonPrice);

                    mAddOnsLayout.addView(txtAddons);
                }
            } else {
                mAddOnsTextView.setVisibility(View.GONE);
                mAddOnsLayout.setVisibility(View.GONE);
            }
        } else {
            mAddOnsTextView.setVisibility(View.GONE);
            mAddOnsLayout.setVisibility(View.GONE);
        }

        if (mProduct.getVariant() != null) {

            try {
                // The layout is made visible before the list is read. A null option list makes
                // size() throw, and the catch below hides the layout again.
                mVariantsLayout.setVisibility(View.VISIBLE);

                Variant variant = mProduct.getVariant();
                List<OptionTypeValue> variantsList = variant.getOptionTypeValues();

                if (variantsList.size() > 0) {
                    mVariantsLayout.removeAllViews();

                    for (int i = 0; i < variantsList.size(); i++) {
                        strVariantName = variantsList.get(i).getPName();
                        strVariantType = variantsList.get(i).getOptionType();

                        TextView txtVariant = new TextView(mVariantsLayout.getContext());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, DensityUtils.getPxFromDp(5), 0, 0);
                        txtVariant.setLayoutParams(lp);
                        // Each option shows its type and then its name, for example "Size: M".
                        txtVariant.setText(strVariantType + ": " + strVariantName);

                        mVariantsLayout.addView(txtVariant);
                    }
                } else {
                    mVariantsLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Logger.d("debuglogging", TAG + " : setLineItemVariants() : exception : "
                        + e.toString());
                mVariantsLayout.setVisibility(View.GONE);
            }
        } else {
            mVariantsLayout.setVisibility(View.GONE);
        }

        if (mProduct.getPrice() != null) {
            // Here the symbol is joined to the value with no space, so "$" and 1200 give "Price:
            // $1200". The total below uses the same form.
            mPriceTextView.setText("Price: " + mCurrencySymbol + mProduct.getPrice());
        } else {
            mPriceTextView.setText("Price: Not Available");
        }

        if (mProduct.getQuantity() != null) {
            // Quantity is shown without a currency symbol.
            mQuantityTextView.setText("Quantity: " + mProduct.getQuantity());
        } else {
            mQuantityTextView.setText("Quantity: Not Available");
        }

        if (mProduct.getTotal() != null) {
            mTotalTextView.setText("Total: " + mCurrencySymbol + mProduct.getTotal());
        } else {
            mTotalTextView.setText("Total: Not Available");
        }
    }

    /**
     * Logs the URL it is given and returns a string for initProductDetails to load.
     */
    private String getImageUrl(String strImageUrl) {
        String temp;
        try {
            Logger.i(TAG, strImageUrl);
            temp = strImageUrl.replace(".jpg", "_m.jpg");
            Logger.i(TAG, temp);
        } catch (Exception e) {
            String message = "Error in returns image";
            CrashReportManager
                    .logException(TAG + " : " + message + "\n" + e);
        }
        return strImageUrl;
    }

    private void initCloseButton() {

    }
}
