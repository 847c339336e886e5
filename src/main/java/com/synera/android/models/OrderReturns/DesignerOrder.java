/*
 * Holds one designer's part of an order as read from JSON for the returns flow. It pairs the
 * order's own state and courier details with the state, type and tracking of any return raised
 * against it. Gson maps each field from the key in its @SerializedName annotation. The implicit
 * no-arg constructor lets the field initialisers run before those values are applied.
 */
package com.synera.android.models.OrderReturns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class DesignerOrder {

    /**
     * Starts false, so an order whose JSON lacks req_bank_info reports false rather than null.
     */
    @Expose
    @SerializedName("req_bank_info")
    private Boolean requireBankInfo = false;
    /**
     * Kept as a String, while returnId is an Integer and the return designer order ids are
     * Doubles. Comparing these ids needs explicit conversion.
     */
    @Expose
    @SerializedName("id")
    private String orderId;
    @Expose
    @SerializedName("return_id")
    private Integer returnId;
    /**
     * Declared Double, so an integral JSON id such as 42 is held as 42.0.
     */
    @Expose
    @SerializedName("return_designer_order_id")
    private Double returnDesignerOrderId;
    /**
     * Typed like returnDesignerOrderId; with no initialiser, it stays null when the JSON omits the
     * key.
     */
    @Expose
    @SerializedName("return_designer_order_ids")
    private ArrayList<Double> returnDesignerOrderIdsList;
    @Expose
    @SerializedName("return_designer_order_state")
    private String returnDesignerOrderState;
    @Expose
    @SerializedName("return_state")
    private String returnState;
    @Expose
    @SerializedName("return_return_type")
    private String returnReturnType;
    /**
     * Boxed Boolean, so an absent key leaves null and unboxing it without a check throws.
     */
    @Expose
    @SerializedName("return_tracking_filled")
    private Boolean returnTrackingFilled;
    @Expose
    @SerializedName("return_tracking_company")
    private String returnTrackingCompany;
    @Expose
    @SerializedName("return_tracking_number")
    private String returnTrackingNumber;
    @Expose
    @SerializedName("domestic")
    private Boolean domestic;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("fill_tracking_details")
    private Boolean fillTrackingDetails;
    @Expose
    @SerializedName("courier_company")
    private String courierCompany;
    @Expose
    @SerializedName("tracking_number")
    private String trackingNumber;
    /**
     * Starts as an empty ArrayList, so a missing line_items key gives an empty list instead of
     * null.
     */
    @Expose
    @SerializedName("line_items")
    private List<LineItem> lineItems = new ArrayList<LineItem>();

    public Integer getReturnId() {
        return returnId;
    }

    public void setReturnId(Integer mReturnId) {
        returnId = mReturnId;
    }

    public Double getReturnDesignerOrderId() {
        return returnDesignerOrderId;
    }

    public void setReturnDesignerOrderId(Double mReturnDesignerOrderId) {
        returnDesignerOrderId = mReturnDesignerOrderId;
    }

    public ArrayList<Double> getReturnDesignerOrderIdsList() {
        return returnDesignerOrderIdsList;
    }

    public void setReturnDesignerOrderIdsList(ArrayList<Double> returnDesignerOrderIdsList) {
        this.returnDesignerOrderIdsList = returnDesignerOrderIdsList;
    }

    public Boolean getDomestic() {
        return domestic;
    }

    public void setDomestic(Boolean mDomestic) {
        domestic = mDomestic;
    }

    public Boolean getReturnTrackingFilled() {
        return returnTrackingFilled;
    }

    public void setReturnTrackingFilled(Boolean returnTrackingFilled) {
        this.returnTrackingFilled = returnTrackingFilled;
    }

    public String getReturnTrackingCompany() {
        return returnTrackingCompany;
    }

    public void setReturnTrackingCompany(String returnTrackingCompany) {
        this.returnTrackingCompany = returnTrackingCompany;
    }

    public String getReturnTrackingNumber() {
        return returnTrackingNumber;
    }

    public void setReturnTrackingNumber(String returnTrackingNumber) {
        this.returnTrackingNumber = returnTrackingNumber;
    }

    public String getReturnReturnType() {
        return returnReturnType;
    }

    public void setReturnReturnType(String returnReturnType) {
        this.returnReturnType = returnReturnType;
    }

    public String getReturnDesignerOrderState() {
        return returnDesignerOrderState;
    }

    public void setReturnDesignerOrderState(String returnDesignerOrderState) {
        this.returnDesignerOrderState = returnDesignerOrderState;
    }

    public String getState() {
        return state;
    }

    public void setState(String mState) {
        state = mState;
    }

    public String getReturnState() {
        return returnState;
    }

    public void setReturnState(String returnState) {
        this.returnState = returnState;
    }

    public Boolean getFillTrackingDetails() {
        return fillTrackingDetails;
    }

    public void setFillTrackingDetails(Boolean mFillTrackingDetails) {
        fillTrackingDetails = mFillTrackingDetails;
    }

    public String getCourierCompany() {
        return courierCompany;
    }

    public void setCourierCompany(String courierCompany) {
        this.courierCompany = courierCompany;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    /**
     * Returns the held list itself, so changes made through it show up in this order.
     */
    public List<LineItem> getLineItems() {
        return lineItems;
    }

    /**
     * Replaces the list wholesale; passing null makes getLineItems return null.
     */
    public void setLineItems(List<LineItem> lineItems) {
        this.lineItems = lineItems;
    }

    public Boolean getRequireBankInfo() {
        return requireBankInfo;
    }

    public void setRequireBankInfo(Boolean requireBankInfo) {
        this.requireBankInfo = requireBankInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

}
