package com.synera.android.ui.activities;

import android.os.Bundle;

import com.synera.android.R;
import com.synera.android.ui.fragments.userProfileFragments.WishlistFragment;

/**
 * The user's wishlist screen (also opened by a wishlist push); the intent's extras are handed to
 * WishlistFragment.
 */
public class WishlistActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initToolbar();
        setTitle(R.string.wishlist);
        setupActionBarBackButton();
        if (savedInstanceState == null) {
            WishlistFragment fragment = new WishlistFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
