/*
 * loadOffers shows the progress wheel and starts an authenticated GET of the user's coupons
 * through GetOffersAsync. The OffersLoader callbacks then hide the wheel and show the coupon list,
 * the retry panel or a message. The retry ripple calls loadOffers again, and onDestroy passes the
 * screen's end on to the adapter.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.synera.android.R;
import com.synera.android.async.GetOffersAsync;
import com.synera.android.models.offers.DesignerOffers;
import com.synera.android.network.NetworkUtil;
import com.synera.android.network.Request;
import com.synera.android.network.Response;
import com.synera.android.ui.adapters.OffersAdapter;

/**
 * The coupons the user can use, opened by the new_coupons and expiring_coupons pushes: each in the
 * offers' coupon card, with its code (and a button that copies it), what it takes off from what
 * cart total, and its expiry.
 */
public class CouponsActivity extends BaseMenuActivity implements GetOffersAsync.OffersLoader, OffersAdapter.OfferClickListener {
    /**
     * An absolute address, not built with NetworkUtil.getRequestUrl, so the staging switch does
     * not apply to it.
     */
    private static final String URL = "https://api.shop.example/api/v1/user/coupons";

    private RecyclerView mRecyclerView;
    private OffersAdapter mAdapter;
    private TextView mEmptyTextView;
    /**
     * Full-screen states: a wheel while a request runs, and a no-internet panel with a retry
     * button.
     */
    private View mProgressWheelLL, mNoInternetLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        initToolbar();
        setTitle(R.string.coupons);
        setupActionBarBackButton();
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mEmptyTextView = (TextView) findViewById(R.id.emptyTextView);
        mProgressWheelLL = findViewById(R.id.progressWheelLL);
        mNoInternetLL = findViewById(R.id.noInternetLL);
        ((RippleView) findViewById(R.id.retry_button_ripple_container)).setOnRippleCompleteListener(this);
        // The first load starts only after every view field is bound, because the load callbacks
        // use them.
        loadOffers();
    }

    @Override
    public void loadOffers() {
        // Hides a previous no-internet panel, so a retry shows only the wheel.
        mNoInternetLL.setVisibility(View.GONE);
        mProgressWheelLL.setVisibility(View.VISIBLE);
        Request request = new Request.RequestBuilder(URL, Request.RequestTypeEnum.GET)
                .setHeaders(NetworkUtil.getAuthHeaders(this))
                .build();
        new GetOffersAsync(this).executeTask(request);
    }

    @Override
    public void onOffersLoaded(Response response) {
        if (isFinishing()) return;
        mProgressWheelLL.setVisibility(View.GONE);
        // The body is parsed with the designer offers model, and its coupons feed the list.
        DesignerOffers answer = new Gson().fromJson(response.getBody(), DesignerOffers.class);
        mAdapter = new OffersAdapter(answer, answer.getCoupons(), this, this);
        // Called before the adapter is attached; coupons arrive in this one request, and no
        // further pages are requested.
        mAdapter.lastPage();
        mRecyclerView.setAdapter(mAdapter);
        // An empty list keeps the adapter attached and also shows the coupons_none text.
        if (answer.getCoupons().isEmpty()) {
            showMessage(R.string.coupons_none);
        }
    }

    /** No answer (0) shows the retry; a refused login asks to log in. */
    @Override
    public void onOffersLoadFailed(Response response) {
        if (isFinishing()) return;
        mProgressWheelLL.setVisibility(View.GONE);
        if (response.getResponseCode() == 0) {
            mNoInternetLL.setVisibility(View.VISIBLE);
        } else {
            // A 401 shows login_required, and any other status shows the generic text; for
            // example, a 500 shows problem_loading_data.
            showMessage(response.getResponseCode() == 401 ? R.string.login_required : R.string.problem_loading_data);
        }
    }

    /**
     * Every message goes into the same text view, so the latest call decides what is shown.
     */
    private void showMessage(int message) {
        mEmptyTextView.setText(message);
        mEmptyTextView.setVisibility(View.VISIBLE);
    }

    /** The retry button of the no-internet view. */
    @Override
    public void onComplete(RippleView rippleView) {
        loadOffers();
    }

    /** A coupon's card does nothing beyond its copy button. */
    @Override
    public void onOfferClicked(Integer position) {
    }

    /**
     * Left empty because this screen loads no later pages, so nothing at the bottom needs a retry.
     */
    @Override
    public void onRetryBottomClicked() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the screen closes before a successful load, because the adapter is created
        // only in onOffersLoaded.
        if (mAdapter != null) {
            mAdapter.onFragmentDestroy();
        }
    }
}
