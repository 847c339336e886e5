package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One page of a list of designs (a listing, search results, a designer's designs) and the
 * currency their prices are in.
 */
public class SearchResults {

    @Expose
    @SerializedName("designs")
    private java.util.List<Design> designs;
    @Expose
    @SerializedName("hex_symbol")
    private String hexSymbol;
    @Expose
    @SerializedName("string_symbol")
    private String stringSymbol;
    @Expose
    @SerializedName("symbol")
    private String symbol;

    public java.util.List<Design> getDesigns() {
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
