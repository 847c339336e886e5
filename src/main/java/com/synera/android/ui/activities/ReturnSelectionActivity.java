/*
 * Shows a fragment for picking products to return, above a return button. The button is live only
 * when the "Returnable Products Count" extra is positive. When its ripple completes, the click
 * goes to the fragment's onReturnClicked. The fragment receives the activity's full intent extras,
 * and hideReturnButton lets callers hide the button area and its shadow.
 */
package com.synera.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.sharedresources.Logger;
import com.synera.android.ui.fragments.ReturnSelectionFragment;

public class ReturnSelectionActivity extends AnimationActivity implements RippleView.OnRippleCompleteListener {
    private static String TAG = ReturnSelectionActivity.class.getSimpleName();
    RippleView mReturnProductRippleView;
    LinearLayout mReturnProductLL;
    View mShadowView;
    Button mReturnSelectionButton;
    Fragment mFragment;
    /**
     * Defaults to 0, so a missing extra leaves the button disabled.
     */
    private int mReturnableProductsCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies before any view is inflated.
        setTheme(R.style.AppThemeBlack);
        super.onCreate(savedInstanceState);
        Logger.d("debuglogging", TAG + " : onCreate()");

        setContentView(R.layout.activity_order_details_return);
        if (getIntent().hasExtra("Returnable Products Count"))
            mReturnableProductsCounter = getIntent().getExtras().getInt("Returnable Products Count", 0);

        initToolbar();
        initViews();
        showFragment();
    }

    private void initViews() {
        mReturnProductRippleView = (RippleView) findViewById(R.id.returnProductRippleView);
        mReturnSelectionButton = (Button) findViewById(R.id.return_selection_button);

        // When disabled no listener is registered, so onComplete is never triggered from this
        // view.
        if (mReturnableProductsCounter >  0) {
            mReturnProductRippleView.setEnabled(true);
            mReturnProductRippleView.setOnRippleCompleteListener(this);
        } else {
            mReturnProductRippleView.setEnabled(false);
            mReturnSelectionButton.setText("No Returnable Products");
        }
        mShadowView = findViewById(R.id.shadowView);
        mReturnProductLL = (LinearLayout) findViewById(R.id.returnProductLL);
    }

    private void initToolbar() {
        // Initializing Toolbar and setting it as the actionbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Select Products To Return");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void showFragment() {
        // After recreation the fragment manager has already restored the fragment in the
        // container; reusing it avoids adding a second one and still sets mFragment for
        // onComplete.
        mFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (mFragment != null)
            return;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Receives the whole extras bundle, which is null if the intent has no extras.
        mFragment = ReturnSelectionFragment.newInstance(bundle);
        fragmentTransaction.replace(R.id.container, mFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The cast assumes the container holds a ReturnSelectionFragment, which showFragment
     * guarantees only when it created the fragment itself.
     */
    @Override
    public void onComplete(RippleView rippleView) {
        ((ReturnSelectionFragment) mFragment).onReturnClicked();
    }

    /**
     * Hides the shadow and the button container; it relies on initViews having run to set both
     * views.
     */
    public void hideReturnButton() {
        mShadowView.setVisibility(View.GONE);
        mReturnProductLL.setVisibility(View.GONE);
    }
}
