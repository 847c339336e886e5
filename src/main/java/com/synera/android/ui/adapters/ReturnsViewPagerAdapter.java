package com.synera.android.ui.adapters;

import android.support.v4.app.FragmentManager;

/**
 * Pages of the return flow in the order they are added, each with its step label as title.
 */
public class ReturnsViewPagerAdapter extends ProfileTabPagerAdapter {

    public ReturnsViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
