/*
 * Models one saved address parsed from JSON. Most fields are read-only; only the default marker
 * and the shipping status have setters, so those two can be changed on the device after parsing.
 * Every field is boxed or a String, so any key missing from the response reads back as null.
 */
package com.synera.android.models.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Address {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("street_address")
    private String streetAddress;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("country")
    private String country;
    /**
     * pincode and phone are Strings, so leading zeros and non-digit characters survive exactly as
     * sent.
     */
    @Expose
    @SerializedName("pincode")
    private String pincode;
    @Expose
    @SerializedName("phone")
    private String phone;
    /**
     * 1 for the user's default address, 0 otherwise.
     */
    @Expose
    @SerializedName("default")
    private Integer isDefault;
    @Expose
    @SerializedName("ship_address_status")
    private Boolean shipAddressStatus;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPincode() {
        return pincode;
    }

    public String getPhone() {
        return phone;
    }

    public Integer getDefault() {
        return isDefault;
    }

    public void setDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }

    public Boolean getShipAddressStatus() {
        return shipAddressStatus;
    }

    /**
     * Replaces the flag in memory only; nothing here sends the change anywhere.
     */
    public void setShipAddressStatus(Boolean shipAddressStatus) {
        this.shipAddressStatus = shipAddressStatus;
    }
}
