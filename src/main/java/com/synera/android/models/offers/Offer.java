/*
 * Maps one offer or coupon entry from JSON; there are no setters, and every getter returns its
 * field as parsed.
 */
package com.synera.android.models.offers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An offer of a designer, or a coupon when it has a code.
 */
public class Offer {

    @Expose
    @SerializedName("designer_id")
    private Long designerId;
    /**
     * Filled from "designer_name"; the misspelled key below is a separate field, so either one can
     * be set while the other is null.
     */
    @Expose
    @SerializedName("designer_name")
    private String designerName;
    /**
     * The designer of an offer; a coupon names its designer in designer_name.
     */
    @Expose
    @SerializedName("desinger_name")
    private String desingerName;
    @Expose
    @SerializedName("designer_photo")
    private String designerPhoto;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Filled from "code" and null when the key is absent; nothing here validates it.
     */
    @Expose
    @SerializedName("code")
    private String code;
    /**
     * expiresOn is a String and endDate a Long from different keys; nothing here converts between
     * them or checks that they agree.
     */
    @Expose
    @SerializedName("expires_on")
    private String expiresOn;
    /**
     * A whole number, null if absent; no range is enforced here.
     */
    @Expose
    @SerializedName("percent_off")
    private Integer percentOff;
    @Expose
    @SerializedName("end_date")
    private Long endDate;

    public Long getDesignerId() {
        return designerId;
    }

    public String getDesignerName() {
        return designerName;
    }

    public String getDesingerName() {
        return desingerName;
    }

    public String getDesignerPhoto() {
        return designerPhoto;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getExpiresOn() {
        return expiresOn;
    }

    public Integer getPercentOff() {
        return percentOff;
    }

    public Long getEndDate() {
        return endDate;
    }
}
