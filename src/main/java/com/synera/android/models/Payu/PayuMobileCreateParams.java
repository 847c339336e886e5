/*
 * Gson model of the PayU parameters for one order, all read as strings with no conversion. It
 * holds the transaction id and product info, the buyer's name, contact and billing address, a
 * separate shipping address and phone, and a set of hash strings. There are only getters, so
 * nothing here changes a value after Gson fills it.
 */
package com.synera.android.models.Payu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The PayU payment parameters and hashes the server computed for this order.
 */
public class PayuMobileCreateParams {

    @Expose
    @SerializedName("txnid")
    private String txnid;
    @Expose
    @SerializedName("productinfo")
    private String productinfo;
    @Expose
    @SerializedName("firstname")
    private String firstname;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("phone")
    private String phone;
    /**
     * The billing address is split over address1, address2, city, state, country and zipcode, each
     * its own key.
     */
    @Expose
    @SerializedName("address1")
    private String address1;
    @Expose
    @SerializedName("address2")
    private String address2;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("zipcode")
    private String zipcode;
    /**
     * The shipping address repeats the billing fields under a shipping_ prefix and adds
     * shipping_phone, whose billing counterpart is phone.
     */
    @Expose
    @SerializedName("shipping_address1")
    private String shippingAddress1;
    @Expose
    @SerializedName("shipping_address2")
    private String shippingAddress2;
    @Expose
    @SerializedName("shipping_city")
    private String shippingCity;
    @Expose
    @SerializedName("shipping_state")
    private String shippingState;
    @Expose
    @SerializedName("shipping_country")
    private String shippingCountry;
    @Expose
    @SerializedName("shipping_zipcode")
    private String shippingZipcode;
    @Expose
    @SerializedName("shipping_phone")
    private String shippingPhone;
    /**
     * hash is one string among several that follow it: merchant_ibibo_codes, vas_for_mobile_sdk,
     * payment_related_details_for_mobile_sdk and the four user-card keys. This class computes none
     * of them; it only holds what Gson read.
     */
    @Expose
    @SerializedName("hash")
    private String hash;
    @Expose
    @SerializedName("merchant_ibibo_codes")
    private String merchantIbiboCodes;
    @Expose
    @SerializedName("vas_for_mobile_sdk")
    private String vasForMobileSdk;
    @Expose
    @SerializedName("payment_related_details_for_mobile_sdk")
    private String paymentRelatedDetailsForMobileSdk;
    /**
     * The four user-card keys (delete, edit, get and save) each hold their own separate string.
     */
    @Expose
    @SerializedName("delete_user_card")
    private String deleteUserCard;
    @Expose
    @SerializedName("edit_user_card")
    private String editUserCard;
    @Expose
    @SerializedName("get_user_cards")
    private String getUserCards;
    @Expose
    @SerializedName("save_user_card")
    private String saveUserCard;

    public String getTxnid() {
        return txnid;
    }

    public String getProductinfo() {
        return productinfo;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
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

    public String getZipcode() {
        return zipcode;
    }

    public String getShippingAddress1() {
        return shippingAddress1;
    }

    public String getShippingAddress2() {
        return shippingAddress2;
    }

    public String getShippingCity() {
        return shippingCity;
    }

    public String getShippingState() {
        return shippingState;
    }

    public String getShippingCountry() {
        return shippingCountry;
    }

    public String getShippingZipcode() {
        return shippingZipcode;
    }

    public String getShippingPhone() {
        return shippingPhone;
    }

    public String getHash() {
        return hash;
    }

    public String getMerchantIbiboCodes() {
        return merchantIbiboCodes;
    }

    public String getVasForMobileSdk() {
        return vasForMobileSdk;
    }

    public String getPaymentRelatedDetailsForMobileSdk() {
        return paymentRelatedDetailsForMobileSdk;
    }

    public String getDeleteUserCard() {
        return deleteUserCard;
    }

    public String getEditUserCard() {
        return editUserCard;
    }

    /**
     * Named getGetUserCards because the field is getUserCards; it returns the get_user_cards
     * value.
     */
    public String getGetUserCards() {
        return getUserCards;
    }

    public String getSaveUserCard() {
        return saveUserCard;
    }
}
