package com.synera.android.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * The "Pending" tab of the orders screen; the screen asks no more of it than to be created.
 */
public class OrdersFragment extends Fragment {

    public static OrdersFragment newInstance() {
        return new OrdersFragment();
    }
}
