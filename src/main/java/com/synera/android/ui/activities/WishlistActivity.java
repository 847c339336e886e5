/*
 * Builds a two-page tab pager. The first page is a WishlistFragment that receives the launching
 * intent's extras as its arguments; the second is a RecentProductFragment. Pages are added in that
 * order, which makes the wishlist the first tab. The TabLayout is bound after the adapter is set,
 * so the tabs take their labels from the titles passed to addFragment.
 */
package com.synera.android.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.synera.android.R;
import com.synera.android.ui.adapters.ProfileTabPagerAdapter;
import com.synera.android.ui.fragments.userProfileFragments.RecentProductFragment;
import com.synera.android.ui.fragments.userProfileFragments.WishlistFragment;

/**
 * The user's lists as profile tabs: the wishlist (also opened by a wishlist push; the intent's
 * extras are handed to WishlistFragment) and the recently viewed designs.
 */
public class WishlistActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_lists);
        initToolbar();
        setTitle(R.string.wishlist);
        setupActionBarBackButton();
        WishlistFragment wishlistFragment = new WishlistFragment();
        // getExtras() is null when the intent carries no extras; the fragment then has no
        // arguments.
        wishlistFragment.setArguments(getIntent().getExtras());
        ProfileTabPagerAdapter adapter = new ProfileTabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(wishlistFragment, getString(R.string.wishlist));
        adapter.addFragment(new RecentProductFragment(), getString(R.string.recently_viewed));
        ViewPager viewPager = (ViewPager) findViewById(R.id.userListsViewPager);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.userListsTabLayout)).setupWithViewPager(viewPager);
    }
}
