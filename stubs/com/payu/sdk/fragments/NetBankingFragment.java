// Stand-in for PayU's NetBankingFragment (not served): a payment fragment that makes no payment.
package com.payu.sdk.fragments;

public class NetBankingFragment extends ProcessPaymentFragment {
}
