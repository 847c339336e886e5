/*
 * newInstance stores the ProductDetail as Gson JSON in the argument Bundle, and onCreateView
 * parses it back each time the view is built. addRow inflates one key/value row per specification
 * and appends them in a fixed order: id, type, category, designer. The description view is hidden
 * when there is no description, so the tab can show rows only, text only, or both.
 */
package com.synera.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.models.productDetail.ProductDetail;

/**
 * The product detail's Specification tab: the product's id, type, category and designer, one row
 * each (rows without a value are left out), then its description.
 */
public class ProductDetailSpecificationFragment extends Fragment {
    private static final String PRODUCT_DETAIL = "productDetail";

    public static ProductDetailSpecificationFragment newInstance(ProductDetail productDetail) {
        ProductDetailSpecificationFragment fragment = new ProductDetailSpecificationFragment();
        Bundle bundle = new Bundle();
        // Stored as JSON text in the arguments and parsed back in onCreateView, so the model
        // travels only as a string.
        bundle.putString(PRODUCT_DETAIL, new Gson().toJson(productDetail));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_detail_specification, container, false);
        ProductDetail productDetail = new Gson().fromJson(getArguments().getString(PRODUCT_DETAIL), ProductDetail.class);
        LinearLayout specificationsLL = (LinearLayout) view.findViewById(R.id.specificationsLL);
        // The id is checked apart from the others because the specifications object itself may be
        // null, and String.valueOf would turn a null id into the text "null", which addRow would
        // not skip.
        if (productDetail.getSpecifications() != null && productDetail.getSpecifications().getProductId() != null) {
            addRow(inflater, specificationsLL, "Product ID", String.valueOf(productDetail.getSpecifications().getProductId()));
        }
        addRow(inflater, specificationsLL, "Type", productDetail.getType());
        addRow(inflater, specificationsLL, "Category", productDetail.getCategoryName());
        // A missing designer gives a null value, which addRow skips, so no Designer row appears.
        addRow(inflater, specificationsLL, "Designer", productDetail.getDesigner() != null ? productDetail.getDesigner().getName() : null);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        // Set to GONE rather than to empty text, so the empty view takes no space below the rows.
        if (TextUtils.isEmpty(productDetail.getDescription())) {
            descriptionTextView.setVisibility(View.GONE);
        } else {
            descriptionTextView.setText(productDetail.getDescription());
        }
        return view;
    }

    private void addRow(LayoutInflater inflater, LinearLayout specificationsLL, String key, String value) {
        // Null or empty values add no row; for example, an empty type means no Type row.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // The row is inflated with attachToRoot false and then added explicitly, so it gets layout
        // params from specificationsLL without being attached twice.
        View row = inflater.inflate(R.layout.addon_item, specificationsLL, false);
        ((TextView) row.findViewById(R.id.addon_key_textview)).setText(key + ": ");
        ((TextView) row.findViewById(R.id.addon_value_textview)).setText(value);
        // Rows appear in call order, for example "Type: " beside its value, below the rows added
        // before it.
        specificationsLL.addView(row);
    }
}
