/*
 * Gson model holding one string, the token, read from the token key.
 */
package com.synera.android.models.PayPal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaypalMobileCcCreateParams {

    @Expose
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
