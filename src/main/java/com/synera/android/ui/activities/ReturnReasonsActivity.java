/*
 * Hosts one of two reason fragments in R.id.container and forwards the return button's tap to
 * whichever is hosted. The button stays hidden until a fragment calls showButton.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.andexert.library.RippleView;
import com.synera.android.R;
import com.synera.android.ui.fragments.ReturnReasonsFragment;
import com.synera.android.ui.fragments.userProfileFragments.ReturnReasonsListFragment;

/**
 * Asks the reasons for returning the products the order screen selected: ReturnReasonsFragment
 * for one product ("lineItem" extra), ReturnReasonsListFragment for several ("lineItemsArray").
 * The return button shows once the fragment has loaded the reasons and hands the tap to it.
 */
public class ReturnReasonsActivity extends BaseMenuActivity {
    private Fragment mFragment;
    private View mReturnButtonLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_reasons);
        initToolbar();
        setTitle("Return Reasons");
        setupActionBarBackButton();

        mReturnButtonLL = findViewById(R.id.returnProductLL);
        mReturnButtonLL.setVisibility(View.GONE);
        ((RippleView) findViewById(R.id.returnProductRippleView)).setOnRippleCompleteListener(this);

        Bundle bundle = getIntent().getExtras();
        // Extras without "lineItem", or no extras at all, select the list fragment, which in the
        // latter case receives a null bundle.
        if (bundle != null && bundle.containsKey("lineItem")) {
            mFragment = ReturnReasonsFragment.newInstance(bundle);
        } else {
            mFragment = ReturnReasonsListFragment.newInstance(bundle);
        }
        // On first creation the new fragment is added; after recreation the framework restores the
        // earlier one, so mFragment is pointed at it and the fresh instance is dropped, keeping
        // taps routed to the fragment on screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
        } else {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    public void showButton() {
        mReturnButtonLL.setVisibility(View.VISIBLE);
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Chooses by the hosted fragment's class, not by the extras.
        if (mFragment instanceof ReturnReasonsFragment) {
            ((ReturnReasonsFragment) mFragment).onReturnProductClicked();
        } else {
            ((ReturnReasonsListFragment) mFragment).onReturnProductClicked();
        }
    }
}
