/*
 * Carries a wishlist response: its list of Design entries and a currency symbol sent under three
 * separate keys.
 */
package com.synera.android.models.Wishlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WishlistDetails {

    @Expose
    @SerializedName("designs")
    private List<Design> designs;
    /**
     * Each of the three symbol fields is its own JSON key; none is derived from another, and any
     * of them reads as null if the key is absent.
     */
    @Expose
    @SerializedName("hex_symbol")
    private String hexSymbol;
    @Expose
    @SerializedName("string_symbol")
    private String stringSymbol;
    @Expose
    @SerializedName("symbol")
    private String symbol;

    public List<Design> getDesigns() {
        return designs;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStringSymbol() {
        return stringSymbol;
    }

    public String getSymbol() {
        return symbol;
    }
}
