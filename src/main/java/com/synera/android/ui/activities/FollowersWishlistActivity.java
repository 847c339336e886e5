package com.synera.android.ui.activities;

import android.os.Bundle;

import com.synera.android.R;
import com.synera.android.ui.fragments.userProfileFragments.UsersWishListFragment;

/**
 * The wishlist of a followed user, opened by the "followers_wishlist" push: its extras ("user_id",
 * and "user_name" for the title) are handed to UsersWishListFragment.
 */
public class FollowersWishlistActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initToolbar();
        String userName = getIntent().getStringExtra("user_name");
        setTitle(userName == null ? getString(R.string.wishlist) : getString(R.string.users_wishlist, userName));
        setupActionBarBackButton();
        if (savedInstanceState == null) {
            UsersWishListFragment fragment = new UsersWishListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
