/*
 * Gson model of the answer to placing an order: its numeric id, its number as text, its state, its
 * creation time and the OrderDetails nested under order_details.
 */
package com.synera.android.models.OrderPlacedResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderPlaceResponse {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("number")
    private String number;
    @Expose
    @SerializedName("order_details")
    private OrderDetails orderDetails;
    @Expose
    @SerializedName("state")
    private String state;
    /**
     * created_at stays a raw string, and no date parsing happens here.
     */
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    public Integer getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    public String getState() {
        return state;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
