/*
 * A subclass of OrdersFragment whose getOrderState answers "confirmed"; the factory only calls the
 * constructor.
 */
package com.synera.android.ui.fragments;

/**
 * The user's confirmed orders.
 */
public class ConfirmedOrdersFragment extends OrdersFragment {

    public static ConfirmedOrdersFragment newInstance() {
        return new ConfirmedOrdersFragment();
    }

    @Override
    protected String getOrderState() {
        return "confirmed";
    }
}
