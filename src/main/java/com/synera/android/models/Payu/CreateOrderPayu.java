/*
 * Gson model of the answer to creating an order paid through PayU: the OrderDetails and, under
 * payu_mobile_create_params, the PayU parameters.
 */
package com.synera.android.models.Payu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.OrderPlacedResponse.OrderDetails;

public class CreateOrderPayu {

    @Expose
    @SerializedName("order_details")
    private OrderDetails orderDetails;
    @Expose
    @SerializedName("payu_mobile_create_params")
    private PayuMobileCreateParams payuMobileCreateParams;

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    public PayuMobileCreateParams getPayuMobileCreateParams() {
        return payuMobileCreateParams;
    }
}
