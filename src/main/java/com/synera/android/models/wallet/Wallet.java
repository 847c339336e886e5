/*
 * Gson model of the wallet's two balances, the referral amount and the return amount, as nullable
 * Doubles. WalletDetails carries it under the key wallet.
 */
package com.synera.android.models.wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wallet {

    @Expose
    @SerializedName("referral_amount")
    private Double referralAmount;
    @Expose
    @SerializedName("return_amount")
    private Double returnAmount;

    public Double getReferralAmount() {
        return referralAmount;
    }

    public Double getReturnAmount() {
        return returnAmount;
    }
}
