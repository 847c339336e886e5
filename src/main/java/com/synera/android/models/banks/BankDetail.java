/*
 * Maps bank JSON onto fields. Only id, bank name and account-number length have setters, so a
 * caller can build or adjust those three by hand while branch, IFSC code, account number and
 * holder name come only from parsing.
 */
package com.synera.android.models.banks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A bank from the bank list, or the user's saved bank account.
 */
public class BankDetail {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("bank_name")
    private String bankName;
    /**
     * A boxed Integer, null when the key is absent; nothing here checks accountNumber against it.
     */
    @Expose
    @SerializedName("account_no_length")
    private Integer accountNoLength;
    @Expose
    @SerializedName("branch")
    private String branch;
    @Expose
    @SerializedName("ifsc_code")
    private String ifscCode;
    /**
     * Kept as a String, so leading zeros are not lost as they would be in a numeric type.
     */
    @Expose
    @SerializedName("account_number")
    private String accountNumber;
    @Expose
    @SerializedName("account_holder_name")
    private String accountHolderName;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public Integer getAccountNoLength() {
        return accountNoLength;
    }

    public void setAccountNoLength(Integer accountNoLength) {
        this.accountNoLength = accountNoLength;
    }

    public String getBranch() {
        return branch;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountHolderName() {
        return accountHolderName;
    }
}
