package com.synera.android.ui.activities;

import android.os.Bundle;

import com.synera.android.R;
import com.synera.android.ui.fragments.CartFragment;
import com.synera.android.ui.fragments.userProfileFragments.WishlistFragment;

/**
 * Opened by the pushes of prices or stock that dropped (Price_Dropped_Cart, Quantity_Dropped_Cart,
 * Price_Dropped_Wishlist, Quantity_Dropped_Wishlist); the "type" extra says whose designs: the
 * wishlist's types show the wishlist (WishlistFragment, handed the push's extras), the cart's the
 * cart (CartFragment). A tap on a design opens it.
 */
public class PriceDropActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initToolbar();
        String type = getIntent().getStringExtra("type");
        boolean wishlist = type != null && type.endsWith("_Wishlist");
        setTitle(wishlist ? R.string.wishlist : R.string.cart);
        setupActionBarBackButton();
        if (savedInstanceState == null) {
            if (wishlist) {
                WishlistFragment fragment = new WishlistFragment();
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new CartFragment(), CartFragment.TAG).commit();
            }
        }
    }
}
