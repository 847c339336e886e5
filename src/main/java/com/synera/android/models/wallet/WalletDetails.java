/*
 * Gson model of the user's wallet summary: the total, the currency symbol as sent in three forms
 * (hex, string and plain), and the Wallet breakdown into referral and return amounts. The getters
 * return the parsed values unchanged, and a missing key yields null.
 */
package com.synera.android.models.wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WalletDetails {

    @Expose
    @SerializedName("hex_symbol")
    private String hexSymbol;
    @Expose
    @SerializedName("string_symbol")
    private String stringSymbol;
    @Expose
    @SerializedName("symbol")
    private String symbol;
    @Expose
    @SerializedName("total")
    private Double total;
    @Expose
    @SerializedName("wallet")
    private Wallet wallet;

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStringSymbol() {
        return stringSymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public Double getTotal() {
        return total;
    }

    public Wallet getWallet() {
        return wallet;
    }
}
