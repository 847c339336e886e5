/*
 * Gson model that pairs the quick_cod object with the object under cart, so one answer gives both;
 * either is null if its key is missing.
 */
package com.synera.android.models.QuickCod;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.cart.Cart;

public class QuickCodData {

    @Expose
    @SerializedName("quick_cod")
    private QuickCod quickCod;
    @Expose
    @SerializedName("cart")
    private Cart cart;

    public QuickCod getQuickCod() {
        return quickCod;
    }

    public Cart getCart() {
        return cart;
    }
}
