/*
 * Wraps one Boolean that Gson reads from the cod key; it is null, not false, when the key is
 * missing.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class COD {

    @Expose
    @SerializedName("cod")
    private Boolean cod;

    public Boolean getCod() {
        return cod;
    }
}
