package com.synera.android.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.models.searchResults.Design;
import com.synera.android.models.searchResults.SearchResults;
import com.synera.android.ui.adapters.DesignsAdapter;
import com.synera.android.ui.fragments.userProfileFragments.UserProductsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the shop's designs (a listing, search results, a designer's designs), page by page
 * from the search address with the query it is given ("query" argument); a tapped design opens on
 * the product screen, which learns the list from "listingType". A page that fails after the first
 * offers a retry.
 */
public class DesignsFragment extends UserProductsFragment implements DesignsAdapter.DesignClickListener {
    public static final String SEARCH_URL = "https://api.shop.example/api/v1/search?";

    private final List<Design> mDesigns = new ArrayList<>();
    private final DesignsAdapter mDesignsAdapter = new DesignsAdapter(mDesigns, this);

    /**
     * Shows the designs of a query such as "category_parent_id=1001&min_price=0" in the activity's
     * container, in place of what it showed; emptyText (or null for the usual text) says there
     * are none.
     */
    public static void show(FragmentActivity activity, String query, String listingType, String emptyText) {
        Bundle arguments = new Bundle();
        arguments.putString("query", query);
        arguments.putString("listingType", listingType);
        arguments.putString("emptyText", emptyText);
        DesignsFragment fragment = new DesignsFragment();
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected String getPageUrl(int page) {
        return SEARCH_URL + getArguments().getString("query") + "&page=" + page;
    }

    @Override
    protected int showPage(String body, int page) {
        SearchResults results = new Gson().fromJson(body, SearchResults.class);
        if (mRecyclerView.getAdapter() == null) {
            mDesignsAdapter.setCurrencySymbol(Utils.getCurrencySymbol(results.getHexSymbol(), results.getStringSymbol(), results.getSymbol()));
            mRecyclerView.setAdapter(mDesignsAdapter);
        }
        mDesigns.addAll(results.getDesigns());
        mDesignsAdapter.notifyDataSetChanged();
        return results.getDesigns().size();
    }

    @Override
    protected CharSequence getEmptyText() {
        return getArguments().getString("emptyText") != null ? getArguments().getString("emptyText") : super.getEmptyText();
    }

    @Override
    protected void showFooterProgress() {
    }

    @Override
    protected void showFooterRetry() {
        Snackbar.make(mRecyclerView, R.string.problem_loading_data, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetryButton();
                    }
                }).show();
    }

    @Override
    protected void onLastPage() {
    }

    @Override
    protected String getRefreshAction() {
        return null;
    }

    @Override
    public void onDesignClicked(int position) {
        Design design = mDesigns.get(position);
        openProduct(design.getId(), design.getTitle(), getArguments().getString("listingType"));
    }
}
