package com.synera.android.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * The cart's fragment. Its tag names the cart as the source of a login asked for on the way to
 * checkout (Quick COD).
 */
public class CartFragment extends Fragment {
    public static final String TAG = CartFragment.class.getSimpleName();
}
