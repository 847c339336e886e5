/*
 * Gson model of the quick_cod answer. It holds three Boolean flags (charges_available, available
 * and otp_verified), the valid_phone string, and a list of design ids given as not available.
 */
package com.synera.android.models.QuickCod;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuickCod {

    /**
     * These boxed Booleans are null when missing, so unboxing them directly throws a
     * NullPointerException.
     */
    @Expose
    @SerializedName("charges_available")
    private Boolean chargesAvailable;
    @Expose
    @SerializedName("available")
    private Boolean available;
    @Expose
    @SerializedName("otp_verified")
    private Boolean otpVerified;
    /**
     * valid_phone is a String, not a Boolean, even though it sits beside the flags.
     */
    @Expose
    @SerializedName("valid_phone")
    private String validPhone;
    @Expose
    @SerializedName("not_available_design_ids")
    private List<Integer> notAvailableDesignIds;

    public Boolean getChargesAvailable() {
        return chargesAvailable;
    }

    public Boolean getAvailable() {
        return available;
    }

    public Boolean getOtpVerified() {
        return otpVerified;
    }

    public String getValidPhone() {
        return validPhone;
    }

    public List<Integer> getNotAvailableDesignIds() {
        return notAvailableDesignIds;
    }
}
