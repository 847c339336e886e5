/*
 * Builds the policy tab from the payment text in the given TabDetails; a null TabDetails passes
 * null, which the base class shows as not available.
 */
package com.synera.android.ui.fragments;

import com.synera.android.models.productDetail.TabDetails;

/**
 * The product detail's Payment tab.
 */
public class ProductDetailPaymentFragment extends ProductDetailPolicyFragment {

    public static ProductDetailPaymentFragment newInstance(TabDetails tabDetails) {
        ProductDetailPaymentFragment fragment = new ProductDetailPaymentFragment();
        fragment.setArguments(policyArguments(tabDetails != null ? tabDetails.getPayment() : null));
        return fragment;
    }
}
