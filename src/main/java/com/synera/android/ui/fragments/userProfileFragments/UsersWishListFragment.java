package com.synera.android.ui.fragments.userProfileFragments;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.async.UserProfile.ModifyWishlistAsync;
import com.synera.android.models.Wishlist.Design;
import com.synera.android.models.Wishlist.WishlistDetails;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.adapters.userProfile.UsersWishListAdapter;
import com.synera.android.ui.adapters.userProfile.WishlistAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wishlist of a user the signed-in user follows (argument "user_id"), page by page. A red
 * heart marks a design that is also in the user's own wishlist; tapping the heart adds the design
 * to or removes it from the own wishlist.
 */
public class UsersWishListFragment extends UserProductsFragment implements WishlistAdapter.WishlistProductClickListener,
        ModifyWishlistAsync.ModifyWishlistLoader {

    private final List<Design> mDesigns = new ArrayList<>();
    private UsersWishListAdapter mUsersWishListAdapter;
    private ModifyWishlistAsync mModifyWishlistAsync;
    private int mTappedPosition;

    @Override
    protected String getPageUrl(int page) {
        return "https://api.shop.example/api/v1/users/" + getArguments().getString("user_id") + "/wishlists?page=" + page;
    }

    @Override
    protected int showPage(String body, int page) {
        WishlistDetails wishlistDetails = new Gson().fromJson(body, WishlistDetails.class);
        if (page == 1) {
            mDesigns.clear();
        }
        // One adapter for the fragment's life, set once on each grid view: a new one set on the
        // staggered grid after it has laid out designs shows nothing.
        if (mUsersWishListAdapter == null) {
            mUsersWishListAdapter = new UsersWishListAdapter(getActivity(), wishlistDetails.getHexSymbol(), this, mDesigns,
                    wishlistDetails.getStringSymbol(), wishlistDetails.getSymbol());
        }
        if (mRecyclerView.getAdapter() != mUsersWishListAdapter) {
            mRecyclerView.setAdapter(mUsersWishListAdapter);
        }
        mDesigns.addAll(wishlistDetails.getDesigns());
        mUsersWishListAdapter.notifyDataSetChanged();
        return wishlistDetails.getDesigns().size();
    }

    @Override
    protected void showFooterProgress() {
        mUsersWishListAdapter.showProgress();
    }

    @Override
    protected void showFooterRetry() {
        mUsersWishListAdapter.hideProgress();
    }

    @Override
    protected void onLastPage() {
        mUsersWishListAdapter.lastPage();
    }

    @Override
    protected String getRefreshAction() {
        return null;
    }

    @Override
    public void onWishlistProductClicked(int position) {
        Design design = mDesigns.get(position);
        openProduct(design.getId(), design.getTitle(), "Users Wishlist Listing");
    }

    /** The heart: adds the design to the own wishlist, or removes it when it is there already. */
    @Override
    public void onWishlistProductDeleteClicked(int position) {
        mTappedPosition = position;
        modifyWishlist(mDesigns.get(position).getWishlistId() == null);
    }

    /** This list has no share header. */
    @Override
    public void onShareButton() {
    }

    @Override
    public void modifyWishlist(boolean isChecked) {
        Integer designId = mDesigns.get(mTappedPosition).getId();
        Request request;
        if (isChecked) {
            request = new Request.RequestBuilder("https://api.shop.example/api/v1/user/wishlists?design_id=" + designId,
                    Request.RequestTypeEnum.POST).setHeaders(NetworkUtil.getAuthHeaders(getActivity())).build();
        } else {
            request = new Request.RequestBuilder("https://api.shop.example/api/v1/designs/" + designId + "/remove_wishlist",
                    Request.RequestTypeEnum.DELETE).setHeaders(NetworkUtil.getAuthHeaders(getActivity())).build();
        }
        mModifyWishlistAsync = new ModifyWishlistAsync(this, getActivity());
        mModifyWishlistAsync.executeTask(request);
    }

    /**
     * 200 is an add (its "id" is the new wishlist id) and 201 a removal; the own wishlist screen
     * is told to load again. Any other answer leaves the heart as it was.
     */
    @Override
    public void onModifyWishlistSuccess(Response response) {
        if (!isAdded()) {
            return;
        }
        Design design = mDesigns.get(mTappedPosition);
        try {
            if (response.getResponseCode() == 200) {
                design.setWishlistId(new JSONObject(response.getBody()).getLong("id"));
            } else if (response.getResponseCode() == 201) {
                design.setWishlistId(null);
            } else {
                onModifyWishlistFailed(response);
                return;
            }
        } catch (JSONException e) {
            onModifyWishlistFailed(response);
            return;
        }
        mUsersWishListAdapter.notifyItemChanged(mTappedPosition);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("new_wishlist"));
    }

    @Override
    public void onModifyWishlistFailed(Response response) {
        if (isAdded()) {
            mUsersWishListAdapter.notifyItemChanged(mTappedPosition);
            Toast.makeText(getActivity(), R.string.wishlist_update_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mModifyWishlistAsync != null) {
            mModifyWishlistAsync.cancel(true);
        }
    }
}
