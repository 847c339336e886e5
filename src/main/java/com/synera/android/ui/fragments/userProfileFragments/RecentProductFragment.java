package com.synera.android.ui.fragments.userProfileFragments;

import android.view.View;

import com.google.gson.Gson;
import com.synera.android.models.Recents.Design;
import com.synera.android.models.SimilarProducts;
import com.synera.android.ui.adapters.userProfile.RecentsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The designs the user viewed lately (the server records them when a product opens), page by
 * page; tapping one opens it again. The list loads again after a product is viewed
 * ("new_recent").
 */
public class RecentProductFragment extends UserProductsFragment implements RecentsAdapter.RecentsClickListener {

    private final List<Design> mDesigns = new ArrayList<>();
    private RecentsAdapter mRecentsAdapter;

    @Override
    protected String getPageUrl(int page) {
        return "https://api.shop.example/api/v1/user/recent_designs?page=" + page;
    }

    /** Each design carries its currency; the first one's is used for the grid. */
    @Override
    protected int showPage(String body, int page) {
        List<Design> designs = new Gson().fromJson(body, SimilarProducts.class).getDesigns();
        // A new adapter only while the grid shows no designs: one set on the staggered grid after it
        // has laid out designs shows nothing.
        if (page == 1 && mDesigns.isEmpty()) {
            Design first = designs.isEmpty() ? null : designs.get(0);
            mRecentsAdapter = new RecentsAdapter(getActivity(), mDesigns, this,
                    first == null ? "" : first.getHexSymbol(), first == null ? "" : first.getSymbol(),
                    first == null ? "" : first.getStrCurrencySymbol());
            mRecyclerView.setAdapter(mRecentsAdapter);
        }
        if (page == 1) {
            mDesigns.clear();
        }
        mDesigns.addAll(designs);
        mRecentsAdapter.notifyDataSetChanged();
        return designs.size();
    }

    @Override
    protected void showFooterProgress() {
        mRecentsAdapter.showProgress();
    }

    @Override
    protected void showFooterRetry() {
        mRecentsAdapter.hideProgress();
    }

    @Override
    protected void onLastPage() {
        mRecentsAdapter.lastPage();
    }

    @Override
    protected String getRefreshAction() {
        return "new_recent";
    }

    @Override
    public void onRecentProductClicked(View view, int position) {
        Design design = mDesigns.get(position);
        openProduct(design.getId(), design.getTitle(), "Recents Listing");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRecentsAdapter != null) {
            mRecentsAdapter.onFragmentDestroy();
        }
    }
}
