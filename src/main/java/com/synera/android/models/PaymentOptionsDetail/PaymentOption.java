package com.synera.android.models.PaymentOptionsDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One way to pay: the text shown for it, the pay type sent when creating the order, and what it adds to the total.
 */
public class PaymentOption {

    @Expose
    @SerializedName("info")
    private String info;
    @Expose
    @SerializedName("value")
    private String value;
    @Expose
    @SerializedName("additional_charge")
    private Double additionalCharge;

    public String getInfo() {
        return info;
    }

    public String getValue() {
        return value;
    }

    public Double getAdditionalCharge() {
        return additionalCharge;
    }
}
