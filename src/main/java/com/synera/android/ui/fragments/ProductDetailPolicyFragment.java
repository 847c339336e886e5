package com.synera.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synera.android.R;

/**
 * One policy tab of the product detail (shipping, payments, returns, stitching): the policy's text
 * from the shop's design policies, or a note that it is not available.
 */
public class ProductDetailPolicyFragment extends Fragment {
    private static final String POLICY = "policy";

    static Bundle policyArguments(String policy) {
        Bundle bundle = new Bundle();
        bundle.putString(POLICY, policy);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_detail_policy, container, false);
        String policy = getArguments() != null ? getArguments().getString(POLICY) : null;
        ((TextView) view.findViewById(R.id.policyTextView))
                .setText(TextUtils.isEmpty(policy) ? getString(R.string.details_not_available) : policy);
        return view;
    }
}
