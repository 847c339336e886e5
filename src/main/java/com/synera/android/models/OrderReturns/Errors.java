/*
 * Gson model of an error answer. The messages come as a String array, which is null if the key is
 * missing.
 */
package com.synera.android.models.OrderReturns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Errors {

    @Expose
    @SerializedName("errors")
    private String[] errors;

    public String[] getErrors() {
        return errors;
    }
}
