/*
 * Gson model of the answer to creating a card order for PayPal: the order's details and, under
 * paypal_mobile_cc_create_params, the parameters that hold the token.
 */
package com.synera.android.models.PayPal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.OrderPlacedResponse.OrderDetails;

public class CreditCardCreateOrder {

    @Expose
    @SerializedName("order_details")
    private OrderDetails orderDetails;
    @Expose
    @SerializedName("paypal_mobile_cc_create_params")
    private PaypalMobileCcCreateParams paypalMobileCcCreateParams;

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    public PaypalMobileCcCreateParams getPaypalMobileCcCreateParams() {
        return paypalMobileCcCreateParams;
    }
}
