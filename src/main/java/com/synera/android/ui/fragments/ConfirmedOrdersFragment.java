package com.synera.android.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * The "Confirmed" tab of the orders screen; the screen asks no more of it than to be created.
 */
public class ConfirmedOrdersFragment extends Fragment {

    public static ConfirmedOrdersFragment newInstance() {
        return new ConfirmedOrdersFragment();
    }
}
