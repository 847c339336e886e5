/*
 * Wraps only the product_id of a product's specifications, read by Gson; it is null when the key
 * is absent.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Specifications {

    @Expose
    @SerializedName("product_id")
    private Integer productId;

    public Integer getProductId() {
        return productId;
    }
}
