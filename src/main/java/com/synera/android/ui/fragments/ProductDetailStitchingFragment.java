/*
 * Builds the policy tab from the stitching text in the given TabDetails; a null TabDetails passes
 * null, which the base class shows as not available.
 */
package com.synera.android.ui.fragments;

import com.synera.android.models.productDetail.TabDetails;

/**
 * The product detail's Stitching tab.
 */
public class ProductDetailStitchingFragment extends ProductDetailPolicyFragment {

    public static ProductDetailStitchingFragment newInstance(TabDetails tabDetails) {
        ProductDetailStitchingFragment fragment = new ProductDetailStitchingFragment();
        fragment.setArguments(policyArguments(tabDetails != null ? tabDetails.getStitching() : null));
        return fragment;
    }
}
