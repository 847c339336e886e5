package com.synera.android.ui.fragments.userProfileFragments;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.async.UserProfile.ModifyWishlistAsync;
import com.synera.android.models.Wishlist.Design;
import com.synera.android.models.Wishlist.WishlistDetails;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.adapters.userProfile.WishlistAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's wishlist: a share header and the designs, page by page. Tapping a design
 * opens it; tapping its heart removes it from the wishlist on the server and then from the grid.
 * The list loads again when another screen changes the wishlist ("new_wishlist").
 */
public class WishlistFragment extends UserProductsFragment implements WishlistAdapter.WishlistProductClickListener,
        ModifyWishlistAsync.ModifyWishlistLoader {

    private final List<Design> mDesigns = new ArrayList<>();
    private WishlistAdapter mWishlistAdapter;
    private ModifyWishlistAsync mModifyWishlistAsync;
    private Design mRemovedDesign;
    private final List<Design> mPendingRemovals = new ArrayList<>();

    @Override
    protected String getPageUrl(int page) {
        return "https://api.shop.example/api/v1/user/wishlists?page=" + page;
    }

    @Override
    protected int showPage(String body, int page) {
        WishlistDetails wishlistDetails = new Gson().fromJson(body, WishlistDetails.class);
        if (page == 1) {
            mDesigns.clear();
        }
        // One adapter for the grid's life: a new one set on the staggered grid after it has laid
        // out designs shows nothing.
        if (mWishlistAdapter == null) {
            mWishlistAdapter = new WishlistAdapter(getActivity(), mDesigns, wishlistDetails.getHexSymbol(), this,
                    wishlistDetails.getStringSymbol(), wishlistDetails.getSymbol());
            mRecyclerView.setAdapter(mWishlistAdapter);
        }
        mDesigns.addAll(wishlistDetails.getDesigns());
        mWishlistAdapter.notifyDataSetChanged();
        return wishlistDetails.getDesigns().size();
    }

    @Override
    protected void showFooterProgress() {
        mWishlistAdapter.showProgress();
    }

    @Override
    protected void showFooterRetry() {
        mWishlistAdapter.hideProgress();
    }

    @Override
    protected void onLastPage() {
        mWishlistAdapter.lastPage();
    }

    @Override
    protected String getRefreshAction() {
        return "new_wishlist";
    }

    @Override
    public void onWishlistProductClicked(int position) {
        Design design = mDesigns.get(position);
        openProduct(design.getId(), design.getTitle(), "Wishlist Listing");
    }

    @Override
    public void onWishlistProductDeleteClicked(int position) {
        Design design = mDesigns.get(position);
        mPendingRemovals.add(design);
        if (mPendingRemovals.size() == 1) {
            mRemovedDesign = design;
            modifyWishlist(false);
        }
    }

    private void startNextRemoval() {
        mPendingRemovals.remove(0);
        if (!mPendingRemovals.isEmpty()) {
            mRemovedDesign = mPendingRemovals.get(0);
            modifyWishlist(false);
        }
    }

    /** Shares the titles of the designs in the wishlist as text. */
    @Override
    public void onShareButton() {
        StringBuilder text = new StringBuilder(getString(R.string.share_wishlist_text));
        for (Design design : mDesigns) {
            text.append("\n").append(design.getTitle());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
    }

    /** Only removal happens from this screen: DELETE of the design picked by its heart. */
    @Override
    public void modifyWishlist(boolean isChecked) {
        String url = "https://api.shop.example/api/v1/designs/" + mRemovedDesign.getId() + "/remove_wishlist";
        Request request = new Request.RequestBuilder(url, Request.RequestTypeEnum.DELETE)
                .setHeaders(NetworkUtil.getAuthHeaders(getActivity()))
                .build();
        mModifyWishlistAsync = new ModifyWishlistAsync(this, getActivity());
        mModifyWishlistAsync.executeTask(request);
    }

    /** 201 means the design left the wishlist; any other answer keeps it. */
    @Override
    public void onModifyWishlistSuccess(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getResponseCode() == 201) {
            mDesigns.remove(mRemovedDesign);
            mWishlistAdapter.notifyDataSetChanged();
            startNextRemoval();
        } else {
            onModifyWishlistFailed(response);
        }
    }

    @Override
    public void onModifyWishlistFailed(Response response) {
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.wishlist_update_failed, Toast.LENGTH_SHORT).show();
            startNextRemoval();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mModifyWishlistAsync != null) {
            mModifyWishlistAsync.cancel(true);
        }
        if (mWishlistAdapter != null) {
            mWishlistAdapter.onFragmentdestroy();
        }
    }
}
