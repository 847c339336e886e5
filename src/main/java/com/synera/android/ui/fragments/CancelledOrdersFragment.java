/*
 * A subclass of OrdersFragment whose getOrderState answers "cancelled"; the factory only calls the
 * constructor.
 */
package com.synera.android.ui.fragments;

/**
 * The user's cancelled orders.
 */
public class CancelledOrdersFragment extends OrdersFragment {

    public static CancelledOrdersFragment newInstance() {
        return new CancelledOrdersFragment();
    }

    @Override
    protected String getOrderState() {
        return "cancelled";
    }
}
