/*
 * Wraps the "bank_details" array as a list of BankDetail; the list is null if the key is absent.
 */
package com.synera.android.models.banks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BanksList {

    @Expose
    @SerializedName("bank_details")
    private List<BankDetail> bankDetails;

    public List<BankDetail> getBankDetails() {
        return bankDetails;
    }
}
