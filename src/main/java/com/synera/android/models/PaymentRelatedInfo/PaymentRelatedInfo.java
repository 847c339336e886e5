package com.synera.android.models.PaymentRelatedInfo;

/**
 * Amounts of the order being paid, kept between the cart and the payment screens. Amounts are
 * plain numbers as text ("0" when none), CURRENCY_SYMBOL the symbol shown before them.
 */
public class PaymentRelatedInfo {

    public static String CURRENCY_SYMBOL = "";
    public static String ORDER_TOTAL = "0";
    public static String DISCOUNT = "0";
    public static String REFUND_MONEY = "0";
    public static String REFERRAL_DISCOUNT = "0";
    public static String WALLET_DISCOUNT = "0";
}
