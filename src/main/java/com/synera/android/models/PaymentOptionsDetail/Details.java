/*
 * Gson model of a payment summary: the item count; the item, shipping and discount totals; the
 * total; three forms of currency symbol; and the PaymentOptions offered.
 */
package com.synera.android.models.PaymentOptionsDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Details {

    @Expose
    @SerializedName("item_count")
    private Integer itemCount;
    @Expose
    @SerializedName("item_total")
    private Double itemTotal;
    @Expose
    @SerializedName("shipping_total")
    private Double shippingTotal;
    @Expose
    @SerializedName("discount")
    private Double discount;
    /**
     * total is read as sent. Nothing here adds the item, shipping and discount figures together to
     * check it.
     */
    @Expose
    @SerializedName("total")
    private Double total;
    @Expose
    @SerializedName("hex_symbol")
    private String hexSymbol;
    /**
     * string_symbol lands in strCurrencySymbol. hex_symbol and symbol are separate keys, and all
     * three are kept as raw strings.
     */
    @Expose
    @SerializedName("string_symbol")
    private String strCurrencySymbol;
    @Expose
    @SerializedName("symbol")
    private String symbol;
    /**
     * Null when the key is missing, and each option inside it may be null too.
     */
    @Expose
    @SerializedName("payment_options")
    private PaymentOptions paymentOptions;

    public Integer getItemCount() {
        return itemCount;
    }

    public Double getItemTotal() {
        return itemTotal;
    }

    public Double getShippingTotal() {
        return shippingTotal;
    }

    public Double getDiscount() {
        return discount;
    }

    public Double getTotal() {
        return total;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public PaymentOptions getPaymentOptions() {
        return paymentOptions;
    }
}
