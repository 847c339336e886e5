/*
 * Tests paying for a server-held cart through each option PaymentActivity shows: bank deposit,
 * card and saved cards through PayU, net banking, Paytm, PayPal, and the options and charges the
 * server sets. setUp clears PayU's static state and the recorded analytics events, signs in
 * account 0, removes that user's orders and seeds a cart. pay() picks the first stored address and
 * launches the screen with the line summary the COD screen sends. order() reads the last order in
 * the user's list, so it is null until a tap creates one. assertUnpaid checks what the options
 * that create an order but make no payment leave behind.
 */
package com.synera.android.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.payu.sdk.PayU;
import com.synera.android.R;
import com.synera.android.Utils.AddressUtil;
import com.synera.android.checkout.Checkout;
import com.synera.android.models.address.Address;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.PaymentActivity;
import com.synera.android.ui.activities.PaypalCreditcardWebview;
import com.synera.android.ui.activities.QuickCodActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.ThankYouActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.synera.android.checkout.Checkout.cart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying for the cart the server holds through each option PaymentActivity offers. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * The signed-in user's id, used as the key for that user's orders and addresses in the store
     * and for the cart. The bank deposit test reassigns it to account 1.
     */
    private String mUid;

    @Before
    public void setUp() {
        TestSupport.fresh();
        // These PayU fields are static, so they are reset before each test.
        PayU.storedCards = null;
        PayU.availableBanks = null;
        PayU.paymentHash = null;
        // The Paytm test reads these recorded events, so earlier ones are cleared.
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.clear();
        mUid = TestSupport.signIn(0).get("uid").getAsString();
        // With no order list, order() returns null until this test places an order, which
        // waitForOrder relies on.
        TestSupport.server().store("orders").getAsJsonObject().remove(mUid);
        // Seeds design 101 x1 and 102 x2, which is 3999 + 2 x 1199 = 6397, the total the option
        // tests assert.
        Checkout.seedCart(mUid, 101, 1, 102, 2);
    }

    /** PaymentActivity as the COD screen leaves things: the address chosen, the cart's lines sent. */
    private Activity pay() {
        JsonArray addresses = TestSupport.server().store("addresses").getAsJsonObject().getAsJsonArray(mUid);
        // Records the first stored address with AddressUtil, as it would be after choosing it,
        // before the screen reads it.
        AddressUtil.chooseAddress(RuntimeEnvironment.getApplication(), new Gson().fromJson(addresses.get(0), Address.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("PRODUCT_DETAILS", "[{\"title\":\"Red Silk Saree\",\"quantity\":1},{\"title\":\"Blue Cotton Kurta\",\"quantity\":2}]");
        // PRODUCT_DETAILS is a JSON array of line titles and quantities.
        return shown(TestSupport.launch(intent));
    }

    private static Activity shown(Activity pay) {
        // The options group only becomes visible once the checkout options have loaded.
        TestSupport.waitFor(() -> pay.findViewById(R.id.paymentOptionsRadioGroup).getVisibility() == View.VISIBLE);
        return pay;
    }

    private static void pick(Activity pay, int option) {
        pay.findViewById(option).performClick();
        // The 500 ms advance lets the picked option's section open before its buttons are used.
        TestSupport.advance(Duration.ofMillis(500));
    }

    private JsonObject order() {
        JsonArray orders = TestSupport.server().store("orders").getAsJsonObject().getAsJsonArray(mUid);
        // The newest order is the last element, since orders are appended.
        return orders == null ? null : orders.get(orders.size() - 1).getAsJsonObject();
    }

    private String number() {
        return order().get("number").getAsString();
    }

    private void waitForOrder() {
        TestSupport.waitFor(() -> order() != null);
    }

    private void assertUnpaid(String payType) {
        assertEquals(payType, order().get("pay_type").getAsString());
        assertEquals("pending", order().get("state").getAsString());
        assertFalse(order().get("paid").getAsBoolean());
        assertNotNull("the cart stays for another try", cart(mUid));
    }

    @Test
    public void bankDepositFromTheCodScreensPaymentOptionsPlacesTheOrder() {
        // Account 1 with a one-line cart, so the screen shows 3999 and "1 Item".
        mUid = TestSupport.signIn(1).get("uid").getAsString();
        TestSupport.server().store("orders").getAsJsonObject().remove(mUid);
        Checkout.seedCart(mUid, 101, 1);
        Checkout.keepAddresses(mUid);
        Activity cod = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), QuickCodActivity.class)
                .putExtra("pincode", "682031").putExtra("Source", "Quick COD"));
        // The button's "Place Order" label shows the COD screen has finished loading.
        TestSupport.waitFor(() -> ((TextView) cod.findViewById(R.id.placeOrderButton)).getText().toString().startsWith("Place Order"));
        TestSupport.tap(cod.findViewById(R.id.rippleView));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.advance(Duration.ofMillis(100));
        Activity pay = shown(TestSupport.next(cod));
        // The address block is name, street, city line, country and phone, joined with newlines.
        assertEquals("Ravi Menon\n4 Marine Drive\nKochi, Kerala 682031\nIndia\n9847054321",
                ((TextView) pay.findViewById(R.id.addressTextView)).getText().toString());

        pick(pay, R.id.bankDepositRadioButton);
        assertTrue(TestSupport.texts(pay).containsAll(java.util.Arrays.asList("₹3999.0", "1 Item", "Red Silk Saree x 1")));
        TestSupport.tap(pay.findViewById(R.id.bankDepositPay));
        TestSupport.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Activity thankYou = TestSupport.next(pay);
        assertTrue(thankYou instanceof ThankYouActivity);
        assertTrue(TestSupport.texts(thankYou).contains(" " + number()));
        assertEquals("Bank Deposit", order().get("pay_type").getAsString());
        assertFalse(order().get("paid").getAsBoolean());
        assertEquals(18, order().get("billing_address_id").getAsInt());
        // Placing the bank deposit order removes the cart.
        assertNull(cart(mUid));
    }

    /** Types a card into PayU's form and pays: the stand-in makes no payment. */
    private static void payByCard(Activity pay) {
        // The card form may be added after the option is clicked, so its first field is awaited.
        TestSupport.waitFor(() -> pay.findViewById(R.id.cardNumberEditText) != null);
        // Values and fields are paired by index, so both arrays must keep the same order.
        String[] card = {"4111111111111111", "Asha Rao", "12", "2030", "123"};
        int[] fields = {R.id.cardNumberEditText, R.id.nameOnCardEditText, R.id.expiryMonthEditText, R.id.expiryYearEditText, R.id.cvvEditText};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) pay.findViewById(fields[i])).setText(card[i]);
        }
        pay.findViewById(R.id.cardPayNowButton).performClick();
    }

    @Test
    public void cardPaymentHandsTheServersOrderToPayuAndStaysUnpaid() {
        Activity pay = pay();
        pick(pay, R.id.cardPayRadioButton);
        assertTrue(TestSupport.texts(pay).contains("₹6397.0"));
        pay.findViewById(R.id.cardPaymentButton).performClick();
        payByCard(pay);
        // The order is created first, so the toast can name its number.
        assertEquals("Payment not made: PayU (CC) is not available here. Order " + number() + " stays unpaid.", ShadowToast.getTextOfLatestToast());
        // The amount is written back into the activity's own intent: 6397 with no extra charge.
        assertEquals(6397, pay.getIntent().getDoubleExtra("amount", 0), 0);
        assertEquals("asha@example.com", pay.getIntent().getStringExtra("email"));
        assertUnpaid("Credit/Debit Card");
    }

    @Test
    public void anOrderAnsweredWithoutItsDetailsShowsTheFailureInsteadOfCrashing() throws java.io.IOException {
        Activity pay = pay();
        pick(pay, R.id.cardPayRadioButton);
        // The create-order reply has an empty payu_mobile_create_params. The screen must show the
        // failure and dismiss its dialog, and the server is stopped in finally even if an
        // assertion fails.
        com.sun.net.httpserver.HttpServer orders = answerOrdersWith("{\"id\":1,\"number\":\"R100\",\"payu_mobile_create_params\":{}}");
        try {
            pay.findViewById(R.id.cardPaymentButton).performClick();
            TestSupport.waitFor(() -> TestSupport.texts(pay).contains("Failed to create Payu Order"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            orders.stop(0);
        }
    }

    /** Points the app at a server that answers only create-order, with 200 and this body. */
    private static com.sun.net.httpserver.HttpServer answerOrdersWith(String body) throws java.io.IOException {
        // Port 0 lets the OS choose a free port, which is read back below for the URL.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/user/orders", exchange -> {
            byte[] bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // The Content-Length sent is the byte length of the UTF-8 body, not its character
            // count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty(com.synera.stubserver.ShopServer.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    @Test
    public void savedCardsOfferANewCardFormThatStaysUnpaid() {
        Activity pay = pay();
        pick(pay, R.id.storedCardRadioButton);
        // PayU.storedCards was cleared in setUp, so the no-card text shows at first.
        TestSupport.waitFor(() -> pay.findViewById(R.id.noCardFoundTextView).getVisibility() == View.VISIBLE);
        pay.findViewById(R.id.useNewCardButton).performClick();
        // The new-card form here adds a store-card checkbox that the plain card option does not
        // need.
        TestSupport.waitFor(() -> pay.findViewById(R.id.storeCardCheckBox) != null);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.storeCardCheckBox).getVisibility());
        payByCard(pay);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Order " + number() + " stays unpaid."));
        assertUnpaid("Credit/Debit Card");
    }

    @Test
    public void savedCardsPayuFetchesAreListed() throws org.json.JSONException {
        Activity pay = pay();
        pick(pay, R.id.storedCardRadioButton);
        TestSupport.waitFor(() -> pay.findViewById(R.id.noCardFoundTextView).getVisibility() == View.VISIBLE);
        // PayU's task keeps the cards it fetched in PayU.storedCards, then reports to the screen.
        PayU.storedCards = new org.json.JSONArray("[{\"card_name\":\"Asha's Visa\",\"card_no\":\"4111XXXXXXXX1111\"}]");
        ((com.payu.sdk.PaymentListener) ((android.support.v4.app.FragmentActivity) pay).getSupportFragmentManager()
                .findFragmentById(R.id.payment_options_layout)).onGetResponse("{\"status\":1}");
        assertTrue(TestSupport.texts(pay).contains("4111XXXXXXXX1111"));
    }

    @Test
    public void netBankingCreatesTheOrderButPayuMakesNoPayment() {
        // A 0.5 charge on net banking makes the amount 6397 + 0.5 = 6397.5.
        TestSupport.server().store("checkout").getAsJsonObject().getAsJsonObject("payment_options")
                .getAsJsonObject("net_banking").addProperty("additional_charge", 0.5);
        Activity pay = pay();
        pick(pay, R.id.netBankingRadioButton);
        pay.findViewById(R.id.getBankDetailsButton).performClick();
        TestSupport.advance(Duration.ofMillis(300));
        // The toast only comes after the order request returns, hence the wait after the advance.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Payment not made: PayU (NB) is not available here. Order " + number() + " stays unpaid.", ShadowToast.getTextOfLatestToast());
        assertEquals(6397.5, pay.getIntent().getDoubleExtra("amount", 0), 0);
        assertUnpaid("Net Banking");
    }

    @Test
    public void paytmFailsTheTransactionAndTagsItsAmount() {
        Activity pay = pay();
        pick(pay, R.id.paytmRadioButton);
        TestSupport.tap(pay.findViewById(R.id.paytmRippleView));
        TestSupport.waitFor(() -> TestSupport.texts(pay).contains("Payment not made: Paytm production is not available here"));
        android.os.Bundle cancelled = null;
        // Keeps the bundle of the last event with that name.
        for (Pair<String, android.os.Bundle> event : FirebaseAnalytics.getInstance(pay).events) {
            if (event.first.equals("Paytm_Payment_User_Cancelled")) cancelled = event.second;
        }
        // The amount is tagged as the string "6397.0".
        assertEquals("6397.0", cancelled.getString("TXNAMOUNT"));
        assertEquals(number(), cancelled.getString("ORDERID"));
        assertEquals("TXN_FAILURE", cancelled.getString("STATUS"));
        assertUnpaid("Paytm");
    }

    @Test
    public void payPalPageLeftWithoutPayingLeavesTheOrderUnpaid() {
        Activity pay = pay();
        pick(pay, R.id.paypalRadioButton);
        TestSupport.tap(pay.findViewById(R.id.paypalButton));
        // PayPal runs in a webview started for a result. The url carries the express-checkout
        // token.
        TestSupport.waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(PaypalCreditcardWebview.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getStringExtra("url").matches("https://www\\.paypal\\.com/.*token=EC-\\w+&useraction=commit"));
        // The webview is built on its own, so its result is handed back to the payment screen by
        // hand with receiveResult.
        Activity paypal = TestSupport.launch(started.intent);
        paypal.onBackPressed();
        shadowOf(pay).receiveResult(started.intent, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
        TestSupport.waitFor(() -> TestSupport.texts(pay).contains("Payment cancelled"));
        assertUnpaid("PayPal Credit Card");
    }

    @Test
    public void optionsTheServerOffersShowWithTheirChargesAndAFailedOrderReturnsToTheCart() {
        // Removing paytm hides its radio button. A charge of 20 on cards makes 6397 + 20 = 6417.
        JsonObject options = TestSupport.server().store("checkout").getAsJsonObject().getAsJsonObject("payment_options");
        options.remove("paytm");
        options.getAsJsonObject("credit_debit_card").addProperty("additional_charge", 20);
        Activity pay = pay();
        assertEquals(View.GONE, pay.findViewById(R.id.paytmRadioButton).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.bankDepositRadioButton).getVisibility());
        pick(pay, R.id.cardPayRadioButton);
        assertTrue(TestSupport.texts(pay).contains("₹6417.0"));
        pay.findViewById(R.id.cardPaymentButton).performClick();
        // The amount written to the intent includes the option's charge.
        TestSupport.waitFor(() -> pay.getIntent().getDoubleExtra("amount", 0) == 6417);

        // A new cart of design 106 alone, which the server reports as out of stock when the order
        // is placed.
        Checkout.seedCart(mUid, 106, 1);
        Activity again = pay();
        pick(again, R.id.bankDepositRadioButton);
        TestSupport.tap(again.findViewById(R.id.bankDepositPay));
        TestSupport.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("Ivory Embroidered Dupatta is out of stock", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(TabbedHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Cart", home.getStringExtra("target"));
        assertTrue(again.isFinishing());
        // Only the card order from the first half exists; the failed bank deposit added none.
        assertEquals(1, TestSupport.server().store("orders").getAsJsonObject().getAsJsonArray(mUid).size());
    }
}
