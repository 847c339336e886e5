/*
 * Holds the name of one option value of a product variant, read from JSON by Gson.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptionTypeValue {

    @Expose
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
