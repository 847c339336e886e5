package com.synera.android.ui.fragments.userProfileFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.async.UserProfile.GetUserProductsAsync;
import com.synera.android.interfaces.PaginatedDataLoader;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.widgets.MaterialProgressBar;

/**
 * Frame of the product grids (the user's wishlist, a followed user's wishlist, recently viewed
 * designs, the shop's designs): loads page after page as the two-column grid scrolls to its end.
 * Page 1 shows the full-screen wheel, a retry view when it cannot load and a message when it is
 * empty; later pages show progress and retry in the adapter's footer. A page that comes back
 * empty is the last one. When the broadcast named by getRefreshAction arrives, page 1 loads again.
 */
public abstract class UserProductsFragment extends Fragment implements PaginatedDataLoader,
        GetUserProductsAsync.UserProductsLoader, RippleView.OnRippleCompleteListener {

    protected RecyclerView mRecyclerView;
    private LinearLayout mProgressWheelLL;
    private LinearLayout mNoInternetLL;
    private TextView mEmptyTextView;
    private int mPage = 1;
    private boolean mLoading;
    private boolean mLastPage;
    private GetUserProductsAsync mGetUserProductsAsync;

    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getFirstPageData();
        }
    };

    /** The address of the given page (1 is the first). */
    protected abstract String getPageUrl(int page);

    /** Shows the designs of a page (page 1 replaces the list) and returns how many it held. */
    protected abstract int showPage(String body, int page);

    protected abstract void showFooterProgress();

    protected abstract void showFooterRetry();

    protected abstract void onLastPage();

    /** The local broadcast after which the list is loaded again, or null. */
    protected abstract String getRefreshAction();

    /** What an empty list says. */
    protected CharSequence getEmptyText() {
        return getString(R.string.no_products);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_products, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int lastVisible = 0;
                for (int position : layoutManager.findLastVisibleItemPositions(null)) {
                    lastVisible = Math.max(lastVisible, position);
                }
                if (!mLoading && !mLastPage && lastVisible >= layoutManager.getItemCount() - 2) {
                    setNextPage();
                    showFooterProgress();
                    getNextPage();
                }
            }
        });
        mProgressWheelLL = (LinearLayout) view.findViewById(R.id.progressWheelLL);
        ((MaterialProgressBar) view.findViewById(R.id.progressWheel)).setColorSchemeResources(R.color.progress_wheel_color);
        mNoInternetLL = (LinearLayout) view.findViewById(R.id.noInternetLL);
        ((RippleView) view.findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
        mEmptyTextView = (TextView) view.findViewById(R.id.emptyTextView);
        if (getRefreshAction() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver, new IntentFilter(getRefreshAction()));
        }
        getFirstPageData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
        if (mGetUserProductsAsync != null) {
            mGetUserProductsAsync.cancel(true);
        }
    }

    /** The retry button of the full-screen no-internet view. */
    @Override
    public void onComplete(RippleView rippleView) {
        getFirstPageData();
    }

    @Override
    public void getFirstPageData() {
        mPage = 1;
        mLastPage = false;
        mProgressWheelLL.setVisibility(View.VISIBLE);
        mNoInternetLL.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.GONE);
        getNextPage();
    }

    @Override
    public void setFirstPageData(String firstPageData) {
        mProgressWheelLL.setVisibility(View.GONE);
        if (showPage(firstPageData, 1) == 0) {
            mEmptyTextView.setText(getEmptyText());
            mEmptyTextView.setVisibility(View.VISIBLE);
            mLastPage = true;
            onLastPage();
        }
    }

    /** Loads the current page (page 1, the next page, or the page whose load is retried). */
    @Override
    public void getNextPage() {
        if (mGetUserProductsAsync != null) {
            mGetUserProductsAsync.cancel(true);
        }
        mLoading = true;
        Request request = new Request.RequestBuilder(getPageUrl(mPage), Request.RequestTypeEnum.GET)
                .setHeaders(NetworkUtil.getAuthHeaders(getActivity()))
                .build();
        mGetUserProductsAsync = new GetUserProductsAsync(this);
        mGetUserProductsAsync.executeTask(request);
    }

    @Override
    public void setNextPage() {
        mPage++;
    }

    /** The footer's retry button: loads the page that failed again. */
    public void onRetryButton() {
        showFooterProgress();
        getNextPage();
    }

    @Override
    public void onProductsLoaded(Response response) {
        mLoading = false;
        if (!isAdded()) {
            return;
        }
        if (mPage == 1) {
            setFirstPageData(response.getBody());
        } else if (showPage(response.getBody(), mPage) == 0) {
            mLastPage = true;
            onLastPage();
        }
    }

    /**
     * Page 1 shows the no-internet view (code 0) or a message (a login for 401); a later page
     * shows the footer's retry.
     */
    @Override
    public void onProductsLoadFailed(Response response) {
        if (!isAdded()) {
            return;
        }
        if (mPage > 1) {
            // mLoading stays set, so scrolling does not skip the failed page; its retry loads it.
            showFooterRetry();
            return;
        }
        mLoading = false;
        mProgressWheelLL.setVisibility(View.GONE);
        if (response.getResponseCode() == 0) {
            mNoInternetLL.setVisibility(View.VISIBLE);
        } else {
            mEmptyTextView.setText(response.getResponseCode() == 401 ? R.string.login_required : R.string.problem_loading_data);
            mEmptyTextView.setVisibility(View.VISIBLE);
        }
    }

    /** Opens a design on the product screen; listingType tells it which list it came from. */
    protected void openProduct(Integer designId, String title, String listingType) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", String.valueOf(designId));
        bundle.putString("productTitle", title);
        bundle.putString("listingType", listingType);
        bundle.putString("Source", getClass().getSimpleName());
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
