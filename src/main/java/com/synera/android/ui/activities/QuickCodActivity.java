/*
 * Hosts one checkout fragment in a container, handing it the launching intent's extras as its
 * arguments, and relays retry callbacks from network-status dialogs to it. Each retry handler
 * looks up the fragment currently in the container, casts it, and forwards the wish-list move,
 * quantity update or item removal. If no fragment is there, the retry is dropped.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.synera.android.R;
import com.synera.android.models.cart.LineItem;
import com.synera.android.ui.fragments.MoveToWishlistNetworkStatusDialogFragment;
import com.synera.android.ui.fragments.QuickCodFragment;
import com.synera.android.ui.fragments.filters.NetworkStatusDialogFragment;

public class QuickCodActivity extends BaseMenuActivity
        implements NetworkStatusDialogFragment.OnRetryListener, MoveToWishlistNetworkStatusDialogFragment.WishlistRetryListener {

    private final String TAG = QuickCodActivity.class.getSimpleName();

    /**
     * Set only in showFragment, so it stays null after recreation; the retry handlers look the
     * fragment up by container id instead, which also finds a restored one.
     */
    Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_cod);
        initToolbar();
        mToolbar.setLogo(null);
        setTitle("COD Checkout");
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu show; no menu resource is inflated here, only the
        // back button is set up.
        setupActionBarBackButton();
        return true;
    }

    public void showFragment() {
        // Runs only on a fresh onCreate; after recreation the restored fragment is kept with its
        // arguments.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mFragment = new QuickCodFragment();
        mFragment.setArguments(getIntent().getExtras());
        // Using replace rather than add swaps out any fragment already in the container instead of
        // stacking a second one.
        ft.replace(R.id.container, mFragment);
        ft.commit();
    }

    @Override
    public void onWishlistRetryButtonClicked() {
        QuickCodFragment quickCodFragment = (QuickCodFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (quickCodFragment != null) {
            quickCodFragment.moveToWishList();
        }
    }

    @Override
    public void onUpdateRetry(int id, int quantity) {
        QuickCodFragment quickCodFragment = (QuickCodFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (quickCodFragment != null) {
            quickCodFragment.updateQuantity(id, quantity);
        }
    }

    @Override
    public void onRemoveRetry(LineItem lineItem) {
        QuickCodFragment quickCodFragment = (QuickCodFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (quickCodFragment != null) {
            quickCodFragment.removeItem(lineItem);
        }
    }

    @Override
    public void onBackPressed() {
        // Calling finish after the default handling closes the activity even when back only popped
        // a fragment back-stack entry.
        super.onBackPressed();
        finish();
    }
}
