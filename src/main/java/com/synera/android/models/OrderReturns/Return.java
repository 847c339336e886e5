/*
 * Gson model of one return: its identifiers, whether it is domestic, its courier and tracking
 * details, currency symbols in three forms, and the designer orders it covers.
 */
package com.synera.android.models.OrderReturns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Return {

    /**
     * There are two identifiers side by side: id is read as text and return_id as an Integer, and
     * they come from separate keys.
     */
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("return_id")
    private Integer returnId;
    @Expose
    @SerializedName("domestic")
    private Boolean domestic;
    @Expose
    @SerializedName("courier_company")
    private String courierCompany;
    @Expose
    @SerializedName("tracking_number")
    private String trackingNumber;
    /**
     * hex_symbol, currency_symbol and string_symbol are three separate keys, read as strings with
     * no conversion between them.
     */
    @Expose
    @SerializedName("hex_symbol")
    private String hexSymbol;
    @Expose
    @SerializedName("currency_symbol")
    private String currencySymbol;
    @Expose
    @SerializedName("string_symbol")
    private String stringSymbol;
    /**
     * A list of DesignerOrder entries, which is null, not empty, when the key is missing.
     */
    @Expose
    @SerializedName("designer_orders")
    private List<DesignerOrder> designerOrders;

    public String getId() {
        return id;
    }

    public Integer getReturnId() {
        return returnId;
    }

    public Boolean getDomestic() {
        return domestic;
    }

    public String getCourierCompany() {
        return courierCompany;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getStringSymbol() {
        return stringSymbol;
    }

    public List<DesignerOrder> getDesignerOrders() {
        return designerOrders;
    }
}
