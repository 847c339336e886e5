/*
 * Builds the policy tab from the shipping text in the given TabDetails; a null TabDetails passes
 * null, which the base class shows as not available.
 */
package com.synera.android.ui.fragments;

import com.synera.android.models.productDetail.TabDetails;

/**
 * The product detail's Shipping tab.
 */
public class ProductDetailShippingFragment extends ProductDetailPolicyFragment {

    public static ProductDetailShippingFragment newInstance(TabDetails tabDetails) {
        ProductDetailShippingFragment fragment = new ProductDetailShippingFragment();
        fragment.setArguments(policyArguments(tabDetails != null ? tabDetails.getShipping() : null));
        return fragment;
    }
}
