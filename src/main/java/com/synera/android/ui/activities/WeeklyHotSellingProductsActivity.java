package com.synera.android.ui.activities;

import android.os.Bundle;

import com.synera.android.R;
import com.synera.android.ui.fragments.DesignsFragment;

/** Hot selling, opened by the "hot_selling" push: the designs that sold most, most first. */
public class WeeklyHotSellingProductsActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initToolbar();
        setTitle(R.string.hot_selling);
        setupActionBarBackButton();
        DesignsFragment.show(this, "sort=hot_selling", "Hot Selling Listing", null);
    }
}
