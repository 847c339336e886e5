package com.synera.android.ui.adapters;

import android.support.v4.app.FragmentManager;

/**
 * The designer home's tabs (products, reviews, offers); pages like the home tabs.
 */
public class DesignerTabsViewPagerAdapter extends ProfileTabPagerAdapter {

    public DesignerTabsViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
