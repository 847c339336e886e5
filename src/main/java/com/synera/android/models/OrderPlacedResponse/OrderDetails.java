/*
 * Gson model of an order's details as the server reports them: the totals and shipping, coupon
 * use, the user's name and email, both addresses and the line items. It sits nested inside
 * OrderPlaceResponse, CreditCardCreateOrder, CreateOrderPaytm and CreateOrderPayu, so all four
 * answers share this one shape.
 */
package com.synera.android.models.OrderPlacedResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.address.Address;

import java.util.List;

public class OrderDetails {

    @Expose
    @SerializedName("total")
    private Double total;
    @Expose
    @SerializedName("ltv_total")
    private Double ltvTotal;
    @Expose
    @SerializedName("shipping")
    private Double shipping;
    @Expose
    @SerializedName("coupon_code")
    private String couponCode;
    /**
     * This is a boxed Boolean, null when the key is missing, so writing if (getCouponUsed())
     * throws a NullPointerException on such an answer.
     */
    @Expose
    @SerializedName("coupon_used")
    private Boolean couponUsed;
    @Expose
    @SerializedName("user_email")
    private String userEmail;
    @Expose
    @SerializedName("user_name")
    private String userName;
    @Expose
    @SerializedName("billing_address")
    private Address billingAddress;
    @Expose
    @SerializedName("shipping_address")
    private Address shippingAddress;
    @Expose
    @SerializedName("item_details")
    private List<ItemDetail> itemDetails;

    public Double getTotal() {
        return total;
    }

    public Double getLtvTotal() {
        return ltvTotal;
    }

    public Double getShipping() {
        return shipping;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public Boolean getCouponUsed() {
        return couponUsed;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    /**
     * Returns the value read from shipping_address.
     */
    public Address getShippingAdderess() {
        return shippingAddress;
    }

    public List<ItemDetail> getItemDetails() {
        return itemDetails;
    }
}
