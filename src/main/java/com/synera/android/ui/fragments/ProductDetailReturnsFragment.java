/*
 * Builds the policy tab from the returns text in the given TabDetails; a null TabDetails passes
 * null, which the base class shows as not available.
 */
package com.synera.android.ui.fragments;

import com.synera.android.models.productDetail.TabDetails;

/**
 * The product detail's Returns tab.
 */
public class ProductDetailReturnsFragment extends ProductDetailPolicyFragment {

    public static ProductDetailReturnsFragment newInstance(TabDetails tabDetails) {
        ProductDetailReturnsFragment fragment = new ProductDetailReturnsFragment();
        fragment.setArguments(policyArguments(tabDetails != null ? tabDetails.getReturns() : null));
        return fragment;
    }
}
