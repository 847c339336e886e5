// Stand-in for the Paytm payment SDK (not served): billing, so no payment is ever made; every
// transaction ends as a failure reported to the callback, nothing is charged.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {
    private final boolean mStaging;
    private PaytmOrder mOrder;

    private PaytmPGService(boolean staging) {
        mStaging = staging;
    }

    public static PaytmPGService getStagingService() {
        return new PaytmPGService(true);
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService(false);
    }

    /**
     * Keeps only the order; the merchant and certificate are ignored, unlike Paytm's SDK, which
     * uses the merchant's checksum URLs.
     */
    public synchronized void initialize(PaytmOrder order, PaytmMerchant merchant, Object clientCertificate) {
        mOrder = order;
    }

    /** Answers on the main thread with TXN_FAILURE for the initialised order. */
    public synchronized void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                                     final PaytmPaymentTransactionCallback callback) {
        // No payment page opens, unlike Paytm's SDK; the context and both flags go unused.
        if (mOrder == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.someUIErrorOccurred("Order is not initialised");
                }
            });
            return;
        }
        final Bundle response = new Bundle();
        response.putString("ORDERID", mOrder.params.get("ORDER_ID"));
        response.putString("MID", mOrder.params.get("MID"));
        response.putString("TXNAMOUNT", mOrder.params.get("TXN_AMOUNT"));
        response.putString("STATUS", "TXN_FAILURE");
        final String message = "Payment not made: Paytm " + (mStaging ? "staging" : "production")
                + " is not available here";
        response.putString("RESPMSG", message);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionFailure(message, response);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
