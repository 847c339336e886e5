// Stand-in for PayU's PaymentListener (not served): how PayU answers the screen that asked.
package com.payu.sdk;

public interface PaymentListener {
    void onPaymentOptionSelected(PayU.PaymentMode paymentMode);

    void onGetResponse(String responseMessage);
}
