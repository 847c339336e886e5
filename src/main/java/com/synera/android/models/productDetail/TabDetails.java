/*
 * Four policy texts read by Gson from the keys shipping, payment, returns and stitching. Each
 * getter returns its String as parsed, or null when its key is missing. There are no setters, so
 * the texts change only when new JSON is parsed.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The shop's policies shown in the product detail tabs (design_policies), one text each.
 */
public class TabDetails {

    @Expose
    @SerializedName("shipping")
    private String shipping;
    @Expose
    @SerializedName("payment")
    private String payment;
    @Expose
    @SerializedName("returns")
    private String returns;
    @Expose
    @SerializedName("stitching")
    private String stitching;

    public String getShipping() {
        return shipping;
    }

    public String getPayment() {
        return payment;
    }

    public String getReturns() {
        return returns;
    }

    public String getStitching() {
        return stitching;
    }
}
