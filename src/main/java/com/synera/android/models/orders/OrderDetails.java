/*
 * Maps an order response: its id, a req_bank_info flag, three currency-symbol keys, a refund_type
 * string array, and the items grouped per designer in DesignerOrder lists. All data comes from
 * parsing; there are no setters.
 */
package com.synera.android.models.orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderDetails {

    @Expose
    @SerializedName("id")
    private Integer id;
    /**
     * Boxed Boolean, so a missing key reads as null rather than false.
     */
    @Expose
    @SerializedName("req_bank_info")
    private Boolean reqBankInfo;

    @Expose
    @SerializedName("hex_symbol")
    private String hexSymbol;
    @Expose
    @SerializedName("currency_symbol")
    private String currencySymbol;
    @Expose
    @SerializedName("string_symbol")
    private String strCurrencySymbol;
    /**
     * getRefundType returns this same array, not a copy; nothing here validates its strings or
     * their count.
     */
    @Expose
    @SerializedName("refund_type")
    private String[] refundType;
    @Expose
    @SerializedName("designer_orders")
    private List<DesignerOrder> designerOrders;

    public Integer getId() {
        return id;
    }

    public Boolean getReqBankInfo() {
        return reqBankInfo;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public String[] getRefundType() {
        return refundType;
    }

    public List<DesignerOrder> getDesignerOrders() {
        return designerOrders;
    }
}
