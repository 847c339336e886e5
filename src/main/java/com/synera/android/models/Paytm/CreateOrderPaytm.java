/*
 * Gson model of the answer to creating an order paid with Paytm. It holds the order number, its
 * OrderDetails and, under paytm_sdk_create_params, the parameters for the Paytm SDK.
 */
package com.synera.android.models.Paytm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.OrderPlacedResponse.OrderDetails;

public class CreateOrderPaytm {

    @Expose
    @SerializedName("number")
    private String number;
    @Expose
    @SerializedName("order_details")
    private OrderDetails orderDetails;
    @Expose
    @SerializedName("paytm_sdk_create_params")
    private PaytmSdkCreateParams paytmSdkCreateParams;

    public String getNumber() {
        return number;
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    public PaytmSdkCreateParams getPaytmSdkCreateParams() {
        return paytmSdkCreateParams;
    }
}
