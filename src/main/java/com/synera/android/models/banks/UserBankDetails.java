/*
 * Wraps one BankDetail under "bank_details", the same key BanksList reads as an array.
 */
package com.synera.android.models.banks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserBankDetails {

    @Expose
    @SerializedName("bank_details")
    private BankDetail bankDetails;

    public BankDetail getBankDetails() {
        return bankDetails;
    }
}
