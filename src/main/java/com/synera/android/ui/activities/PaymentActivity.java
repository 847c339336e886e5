package com.synera.android.ui.activities;

/**
 * Hosts the payment option the user picked for an order.
 */
public class PaymentActivity extends BaseMenuActivity {
    public static final int CART_REQUEST_CODE = 101;
    /** The payment type and option of the order being paid, read by the payment events. */
    public static String PAY_TYPE = "";
    public static String PAYMENT_OPTION = "";
}
