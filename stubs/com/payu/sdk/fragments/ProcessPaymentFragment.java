// Stand-in for PayU's ProcessPaymentFragment (not served): billing, so starting a payment makes none;
// the user is told it was not made and stays on the payment screen, nothing is charged.
package com.payu.sdk.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.payu.sdk.Params;
import com.payu.sdk.PayU;

public class ProcessPaymentFragment extends Fragment {
    /** The order (txnid, amount) comes from the host activity's intent extras, as PayU reads it. */
    public void startPaymentProcessActivity(PayU.PaymentMode mode, Params requiredParams) {
        if (getActivity() == null) return;
        Intent order = getActivity().getIntent();
        Toast.makeText(getActivity(), "Payment not made: PayU (" + mode + ") is not available here. Order "
                + order.getStringExtra("txnid") + " stays unpaid.", Toast.LENGTH_LONG).show();
    }
}
