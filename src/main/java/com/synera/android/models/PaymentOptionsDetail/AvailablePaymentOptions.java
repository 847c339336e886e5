/*
 * Gson model that wraps the details object of the payment options answer; the object is null if
 * the key is absent.
 */
package com.synera.android.models.PaymentOptionsDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AvailablePaymentOptions {

    @Expose
    @SerializedName("details")
    private Details details;

    public Details getDetails() {
        return details;
    }
}
