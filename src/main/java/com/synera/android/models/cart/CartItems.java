/*
 * Wraps the Cart object found under the "cart" key.
 */
package com.synera.android.models.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CartItems {

    @Expose
    @SerializedName("cart")
    private Cart cart;

    public Cart getCart() {
        return cart;
    }
}
