/*
 * Gson model of the payment methods offered, one PaymentOption per key: credit_card,
 * credit_debit_card, net_banking, paytm and bank_deposit. A method the server leaves out stays
 * null, so callers test each getter before using it.
 */
package com.synera.android.models.PaymentOptionsDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentOptions {

    @Expose
    @SerializedName("credit_card")
    private PaymentOption creditCard;
    @Expose
    @SerializedName("credit_debit_card")
    private PaymentOption creditDebitCard;
    @Expose
    @SerializedName("net_banking")
    private PaymentOption netBanking;
    @Expose
    @SerializedName("paytm")
    private PaymentOption paytm;
    @Expose
    @SerializedName("bank_deposit")
    private PaymentOption bankDeposit;

    public PaymentOption getCreditCard() {
        return creditCard;
    }

    public PaymentOption getCreditDebitCard() {
        return creditDebitCard;
    }

    public PaymentOption getNetBanking() {
        return netBanking;
    }

    public PaymentOption getPaytm() {
        return paytm;
    }

    public PaymentOption getBankDeposit() {
        return bankDeposit;
    }
}
