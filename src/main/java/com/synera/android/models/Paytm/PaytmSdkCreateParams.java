/*
 * Gson model of the Paytm order parameters. Each upper-case JSON key maps to a camel-case field,
 * and each getter repeats the key in upper case without underscores; for example, CUST_ID is read
 * through getCUSTID.
 */
package com.synera.android.models.Paytm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The order parameters for the Paytm SDK, under the names the SDK takes them.
 */
public class PaytmSdkCreateParams {

    /**
     * Null when ORDER_ID is absent, as is true of every field here.
     */
    @Expose
    @SerializedName("ORDER_ID")
    private String orderId;
    @Expose
    @SerializedName("MID")
    private String mid;
    @Expose
    @SerializedName("CUST_ID")
    private String custId;
    @Expose
    @SerializedName("CHANNEL_ID")
    private String channelId;
    @Expose
    @SerializedName("INDUSTRY_TYPE_ID")
    private String industryTypeId;
    @Expose
    @SerializedName("WEBSITE")
    private String website;
    /**
     * TXN_AMOUNT is the only number: it is a Double, while every other parameter is a String.
     */
    @Expose
    @SerializedName("TXN_AMOUNT")
    private Double txnAmount;
    @Expose
    @SerializedName("THEME")
    private String theme;
    @Expose
    @SerializedName("EMAIL")
    private String email;
    @Expose
    @SerializedName("MOBILE_NO")
    private String mobileNo;
    @Expose
    @SerializedName("CALLBACK_URL")
    private String callbackUrl;
    /**
     * CALLBACK_URL and CHECKSUM_GENERATE_URL are both read as plain strings, and no URL check
     * happens here.
     */
    @Expose
    @SerializedName("CHECKSUM_GENERATE_URL")
    private String checksumGenerateUrl;

    public String getORDERID() {
        return orderId;
    }

    public String getMID() {
        return mid;
    }

    public String getCUSTID() {
        return custId;
    }

    public String getCHANNELID() {
        return channelId;
    }

    public String getINDUSTRYTYPEID() {
        return industryTypeId;
    }

    public String getWEBSITE() {
        return website;
    }

    public Double getTXNAMOUNT() {
        return txnAmount;
    }

    public String getTHEME() {
        return theme;
    }

    public String getEMAIL() {
        return email;
    }

    public String getMOBILENO() {
        return mobileNo;
    }

    public String getCALLBACKURL() {
        return callbackUrl;
    }

    public String getCHECKSUMGENERATEURL() {
        return checksumGenerateUrl;
    }
}
