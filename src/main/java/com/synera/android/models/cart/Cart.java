/*
 * Models the cart parsed from JSON: three currency-symbol keys, money totals, messages and the
 * list of cart LineItems. Most amounts arrive as Strings, but grandTotal, totalCodCharges and
 * walletDiscount are Doubles, so only those three can be used in arithmetic without parsing first.
 * Everything is read-only after Gson fills it.
 */
package com.synera.android.models.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Cart {

    @Expose
    @SerializedName("hex_symbol")
    private String hexSymbol;
    /**
     * The field is named strCurrencySymbol but reads the "string_symbol" key, as the LineItem
     * models do.
     */
    @Expose
    @SerializedName("string_symbol")
    private String strCurrencySymbol;
    @Expose
    @SerializedName("symbol")
    private String symbol;
    /**
     * These String amounts are kept as sent; nothing here parses them or checks them against
     * grandTotal.
     */
    @Expose
    @SerializedName("item_total")
    private String itemTotal;
    @Expose
    @SerializedName("discount")
    private String discount;
    @Expose
    @SerializedName("total")
    private String total;
    @Expose
    @SerializedName("grand_total")
    private Double grandTotal;
    @Expose
    @SerializedName("total_cod_charges")
    private Double totalCodCharges;
    @Expose
    @SerializedName("wallet_discount")
    private Double walletDiscount;
    @Expose
    @SerializedName("minimum_order_discount")
    private String minimumOrderDiscount;
    @Expose
    @SerializedName("shipping_discount_offer")
    private String shippingDiscountOffer;
    /**
     * A plain array, null when the key is absent; getMessages returns this same array, so writing
     * into it changes the Cart.
     */
    @Expose
    @SerializedName("messages")
    private String[] messages;
    @Expose
    @SerializedName("line_items")
    private List<LineItem> lineItems;

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getItemTotal() {
        return itemTotal;
    }

    public String getDiscount() {
        return discount;
    }

    public String getTotal() {
        return total;
    }

    public Double getGrandTotal() {
        return grandTotal;
    }

    public Double getTotalCodCharges() {
        return totalCodCharges;
    }

    /**
     * Returns walletDiscount despite the underscore in the getter's name.
     */
    public Double getWallet_discount() {
        return walletDiscount;
    }

    public String getMinimumOrderDiscount() {
        return minimumOrderDiscount;
    }

    public String getShippingDiscountOffer() {
        return shippingDiscountOffer;
    }

    public String[] getMessages() {
        return messages;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }
}
