package com.synera.android.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * The "Cancelled" tab of the orders screen; the screen asks no more of it than to be created.
 */
public class CancelledOrdersFragment extends Fragment {

    public static CancelledOrdersFragment newInstance() {
        return new CancelledOrdersFragment();
    }
}
