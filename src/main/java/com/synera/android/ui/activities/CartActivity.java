package com.synera.android.ui.activities;

import android.os.Bundle;

import com.synera.android.R;
import com.synera.android.ui.fragments.CartFragment;

/**
 * The cart screen (Buy now, the toolbar's and the drawer's Cart, home's Cart banner and target, the
 * Cart and Rate_Dropped_Cart pushes): hosts CartFragment.
 */
public class CartActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initToolbar();
        setTitle(R.string.cart);
        setupActionBarBackButton();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new CartFragment(), CartFragment.TAG).commit();
        }
    }
}
