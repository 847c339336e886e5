/*
 * Tests QuickCodActivity opened directly with a pincode intent, against the carts, orders,
 * wishlists and addresses held by the test server. setUp signs in, empties this user's orders and
 * wishlist, and keeps addresses on the device. open() launches the screen and waits until it shows
 * a priced Place Order button or finishes. row() reaches a list row by scrolling it into view,
 * Checkout.choose() picks from the dialog a spinner or remove button raises, and waitForTotal()
 * polls the button's total. The OTP and address screens return results, which are handed back with
 * receiveResult.
 */
package com.synera.android.checkout;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.synera.android.R;
import com.synera.android.returns.Screens;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.QuickCodActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.ThankYouActivity;
import com.synera.android.ui.activities.VerifyOtpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.synera.android.checkout.Checkout.cart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buy now's quick cash-on-delivery checkout, from the intent the product screen opens it with. */
@RunWith(RobolectricTestRunner.class)
public class QuickCodTest {
    private String mUid;

    @Before
    public void setUp() {
        TestSupport.fresh();
        mUid = TestSupport.signIn(0).get("uid").getAsString();
        // Removing this user's orders and wishlist lets tests read order 0 and compare the
        // wishlist to exactly [102].
        TestSupport.server().store("orders").getAsJsonObject().remove(mUid);
        TestSupport.server().store("wishlists").getAsJsonObject().remove(mUid);
        // This gives the screen the user's addresses. The address test removes them again before
        // opening.
        Checkout.keepAddresses(mUid);
    }

    private Activity open(String pincode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickCodActivity.class)
                .putExtra("pincode", pincode).putExtra("Source", "Quick COD");
        Activity cod = TestSupport.launch(intent);
        // An empty cart makes the screen finish instead of showing a total, so either outcome ends
        // the wait.
        TestSupport.waitFor(() -> placeOrderText(cod).startsWith("Place Order for") || cod.isFinishing());
        return cod;
    }

    private static String placeOrderText(Activity cod) {
        return ((TextView) cod.findViewById(R.id.placeOrderButton)).getText().toString();
    }

    @Test
    public void codOrderIsPlacedOnceTheOtpIsVerifiedAndMyOrdersListItAsConfirmed() {
        // Totals run 49 above the sum of the lines. Here 3999 for 101 plus 2 × 1199 for 102 makes
        // 6397, and the button shows 6446.
        Checkout.seedCart(mUid, 101, 1, 102, 2);
        Activity cod = open("560001");
        assertTrue(TestSupport.texts(cod).containsAll(java.util.Arrays.asList("Red Silk Saree", "Blue Cotton Kurta", " ₹2398")));
        assertEquals("Place Order for ₹6446", placeOrderText(cod));

        // Placing the order starts OTP verification for a result. The request is taken before
        // next() so the result can be returned by hand.
        TestSupport.tap(cod.findViewById(R.id.rippleView));
        ShadowActivity.IntentForResult started = shadowOf(cod).getNextStartedActivityForResult();
        Activity otp = TestSupport.next(cod);
        assertTrue(otp instanceof VerifyOtpActivity);
        // The server stores the OTP it sent on the cart, and the test reads it back as the code to
        // type.
        TestSupport.waitFor(() -> cart(mUid).has("otp"));
        ((EditText) otp.findViewById(R.id.otp_edit_text)).setText(cart(mUid).get("otp").getAsString());
        TestSupport.tap(otp.findViewById(R.id.verify_otp_rippleview));
        TestSupport.waitFor(otp::isFinishing);
        // Robolectric does not pass results back on its own. Once the OTP screen's result is
        // delivered to the COD screen, that screen goes on to the thank-you screen.
        shadowOf(cod).receiveResult(started.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());

        TestSupport.waitFor(() -> shadowOf(cod).peekNextStartedActivity() != null);
        Activity thankYou = TestSupport.next(cod);
        assertTrue(thankYou instanceof ThankYouActivity);
        JsonObject order = TestSupport.server().store("orders").getAsJsonObject().getAsJsonArray(mUid).get(0).getAsJsonObject();
        assertTrue(TestSupport.texts(thankYou).containsAll(java.util.Arrays.asList("Order Placed Successfully", " " + order.get("number").getAsString())));
        assertEquals("Cash On Delivery", order.get("pay_type").getAsString());
        // The cash-on-delivery order is stored unpaid, against address 17, and the cart is
        // deleted.
        assertFalse(order.get("paid").getAsBoolean());
        assertEquals(17, order.get("shipping_address_id").getAsInt());
        assertNull(cart(mUid));

        TestSupport.tap(thankYou.findViewById(R.id.continue_ripple_view));
        Intent home = shadowOf(thankYou).getNextStartedActivity();
        assertEquals(TabbedHomeActivity.class.getName(), home.getComponent().getClassName());
        // Continue goes back to home with target home.
        assertEquals("home", home.getStringExtra("target"));

        // Home's drawer, My Orders: the order is confirmed (cash on delivery).
        Activity homeAgain = TestSupport.launch(home);
        ((NavigationView) homeAgain.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_orders, 0);
        Activity orders = TestSupport.next(homeAgain);
        // Tab 1 of My Orders holds confirmed orders, and its fragment's view fills once the orders
        // load.
        View confirmed = ((FragmentPagerAdapter) ((ViewPager) orders.findViewById(R.id.orderTabsViewPager)).getAdapter()).getItem(1).getView();
        TestSupport.waitFor(() -> {
            // Each poll advances the clock by 50 ms, so the fragment's pending work can run.
            TestSupport.advance(java.time.Duration.ofMillis(50));
            return TestSupport.texts(confirmed).size() > 0;
        });
        assertEquals(java.util.Arrays.asList("Order Number : " + order.get("number").getAsString(), "Placed on : " + java.time.LocalDate.now(),
                "Total : 6446.0", "Status : Confirmed"), TestSupport.texts(confirmed));
    }

    private static android.view.View row(Activity cod, int position, int id) {
        RecyclerView list = cod.findViewById(R.id.quickCodListView);
        // Scrolling and advancing time binds the row; otherwise an off-screen position has no view
        // holder. Extra rows follow the designs: with two designs the coupon row is position 2,
        // and with one design the address row is position 1.
        list.scrollToPosition(position);
        TestSupport.advance(java.time.Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void aCodDesignIsListedBeforeTheNonCodOnesAndIsNotMarked() {
        // Designs 101 and 102 are marked non-COD. So 104 (Gold Plated Jhumkas) moves to row 0
        // without the mark, while the last row carries it.
        TestSupport.server().store("checkout").getAsJsonObject().add("non_cod_design_ids", com.google.gson.JsonParser.parseString("[101, 102]"));
        Checkout.seedCart(mUid, 101, 1, 102, 1, 104, 1);
        Activity cod = open("560001");
        assertEquals("Gold Plated Jhumkas", ((TextView) row(cod, 0, R.id.productDescriptionTextView)).getText().toString());
        assertEquals(View.GONE, row(cod, 0, R.id.cod_not_available).getVisibility());
        assertEquals(View.VISIBLE, row(cod, 2, R.id.cod_not_available).getVisibility());
    }

    private static void waitForTotal(Activity cod, String total) {
        try {
            TestSupport.waitFor(() -> placeOrderText(cod).equals("Place Order for ₹" + total));
        } catch (AssertionError e) {
            // Replaces the timeout with the button's text and the screen's texts, so a wrong total
            // shows in the failure.
            throw new AssertionError(placeOrderText(cod) + " " + TestSupport.texts(cod));
        }
    }

    private static int quantity(JsonObject cart, int line) {
        return cart.getAsJsonArray("line_items").get(line).getAsJsonObject().get("quantity").getAsInt();
    }

    @Test
    public void quantityRemovalAndWishlistChangeTheCartAndItsTotals() {
        Checkout.seedCart(mUid, 101, 1, 102, 2, 104, 1);
        Activity cod = open("560001");
        waitForTotal(cod, "7345");

        row(cod, 0, R.id.quantitySpinner).performClick();
        Checkout.choose(2);
        waitForTotal(cod, "15343");
        assertEquals(3, quantity(cart(mUid), 0));

        // Entry 0 of the remove dialog deletes the line: the jhumkas go, and 15343 − 899 = 14444.
        row(cod, 2, R.id.removeImageButton).performClick();
        Checkout.choose(0);
        waitForTotal(cod, "14444");

        // Entry 1 moves the line to the wishlist: 14444 − 2 × 1199 = 12046, one line remains, and
        // the wishlist holds 102.
        row(cod, 1, R.id.removeImageButton).performClick();
        Checkout.choose(1);
        waitForTotal(cod, "12046");
        assertEquals(1, cart(mUid).getAsJsonArray("line_items").size());
        assertEquals("[102]", TestSupport.server().store("wishlists").getAsJsonObject().get(mUid).toString());
    }

    @Test
    public void couponLowersTheTotalAndABadOneShowsTheServersError() {
        Checkout.seedCart(mUid, 101, 1, 102, 2);
        Activity cod = open("560001");
        ((EditText) row(cod, 2, R.id.coupon_code_editText)).setText("BOGUS");
        TestSupport.tap(row(cod, 2, R.id.apply_coupon_ripple_view));
        TestSupport.waitFor(() -> TestSupport.texts(cod).contains("coupon is invalid"));

        ((EditText) row(cod, 2, R.id.coupon_code_editText)).setText("SAVE10");
        TestSupport.tap(row(cod, 2, R.id.apply_coupon_ripple_view));
        // SAVE10 takes 500 off, so 6446 becomes 5946, and the code is stored on the server's cart.
        waitForTotal(cod, "5946");
        assertEquals("SAVE10", cart(mUid).get("coupon").getAsString());
        assertEquals("Applied Discount Coupon - SAVE10", ((TextView) row(cod, 2, R.id.coupon_applied)).getText().toString());
        assertEquals("- ₹500", ((TextView) row(cod, 2, R.id.discount_amt)).getText().toString());
    }

    @Test
    public void retryDialogsSendTheChangeAgainOnceTheServerAnswers() {
        Checkout.seedCart(mUid, 101, 1, 102, 2);
        Activity cod = open("560001");
        // Going offline first makes the quantity update fail and raise the retry dialog. Retrying
        // sends it again: quantity 2 gives 6446 + 3999 = 10445.
        TestSupport.offline();
        row(cod, 0, R.id.quantitySpinner).performClick();
        Checkout.choose(1);
        retry(cod, com.synera.android.ui.fragments.filters.NetworkStatusDialogFragment.TAG);
        TestSupport.waitFor(() -> quantity(cart(mUid), 0) == 2);
        waitForTotal(cod, "10445");

        // The move-to-wishlist failure uses its own dialog tag. After the retry, 10445 − 2398 =
        // 8047.
        TestSupport.offline();
        row(cod, 1, R.id.removeImageButton).performClick();
        Checkout.choose(1);
        retry(cod, com.synera.android.ui.fragments.MoveToWishlistNetworkStatusDialogFragment.TAG);
        waitForTotal(cod, "8047");
        assertEquals("[102]", TestSupport.server().store("wishlists").getAsJsonObject().get(mUid).toString());
    }

    /** Waits for the retry dialog, lets the server answer again and taps Retry. */
    private static void retry(Activity cod, String tag) {
        android.support.v4.app.FragmentManager fragments = ((QuickCodActivity) cod).getSupportFragmentManager();
        // The dialog fragment only appears once the failed call comes back, so it is looked up by
        // tag after waiting.
        TestSupport.waitFor(() -> fragments.findFragmentByTag(tag) != null);
        TestSupport.server();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog)
                ((android.support.v4.app.DialogFragment) fragments.findFragmentByTag(tag)).getDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void openingWithTheNetworkDownShowsRetryAndKeepsTheScreenOpen() {
        Checkout.seedCart(mUid, 101, 1);
        // The first load fails, so the retry view and message show and the screen stays open
        // rather than finishing.
        TestSupport.offline();
        Activity cod = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), QuickCodActivity.class)
                .putExtra("pincode", "560001").putExtra("Source", "Quick COD"));
        TestSupport.waitFor(() -> cod.findViewById(R.id.retry_button_ripple_container).isShown());
        assertTrue(TestSupport.texts(cod).contains("No internet connection"));
        assertFalse(cod.isFinishing());
    }

    @Test
    public void wrongOtpIsRefusedAndAnEmptyCartClosesTheScreen() {
        Checkout.seedCart(mUid, 102, 1);
        Activity cod = open("560001");
        TestSupport.tap(cod.findViewById(R.id.rippleView));
        Activity otp = TestSupport.next(cod);
        // The screen has heard the OTP was sent (so that message cannot come after the refusal).
        TestSupport.waitFor(() -> TestSupport.texts(otp).contains("You will receive a Text Message soon"));
        // Picks whichever of two fixed codes differs from the stored OTP, so the code typed is
        // always wrong.
        String wrong = cart(mUid).get("otp").getAsString().equals("000000") ? "111111" : "000000";
        ((EditText) otp.findViewById(R.id.otp_edit_text)).setText(wrong);
        TestSupport.tap(otp.findViewById(R.id.verify_otp_rippleview));
        // The refusal's message shows once the "Text Message soon" one has slid out, as time passes.
        Screens.waitFor(() -> TestSupport.texts(otp).contains("OTP not verified, please recheck OTP received"));
        assertFalse(otp.isFinishing());
        // A refused code leaves the screen open and stores no verified phone on the cart.
        assertFalse(cart(mUid).has("otp_verified_phone"));

        // With the cart gone, the screen finishes as soon as it opens.
        TestSupport.server().store("carts").getAsJsonObject().remove(mUid);
        assertTrue(open("560001").isFinishing());
    }

    @Test
    public void addressAddedFromTheCodScreenIsSavedAndDeliveredTo() {
        // Removing the kept addresses makes the screen start with no address on the device.
        RuntimeEnvironment.getApplication().getSharedPreferences("synera_preferences", android.content.Context.MODE_PRIVATE)
                .edit().remove("addresses").commit();
        Checkout.seedCart(mUid, 102, 1);
        Activity cod = open("560001");
        TestSupport.tap(row(cod, 1, R.id.add_address_ripple_view));
        ShadowActivity.IntentForResult started = shadowOf(cod).getNextStartedActivityForResult();
        Activity form = TestSupport.launch(started.intent);
        int[] fields = {R.id.address_name, R.id.address_street, R.id.address_city, R.id.address_state,
                R.id.address_country, R.id.address_pincode, R.id.address_phone};
        // The 8-digit phone is refused first; the same form is then saved again with a 10-digit
        // phone.
        String[] values = {"Asha Rao", "7 Residency Road", "Bengaluru", "Karnataka", "India", "560034", "98450123"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(R.id.save_address_button).performClick();
        TestSupport.waitFor(() -> TestSupport.texts(form).contains("Phone must be a 10 digit mobile number"));

        ((EditText) form.findViewById(R.id.address_phone)).setText("9845012399");
        form.findViewById(R.id.save_address_button).performClick();
        TestSupport.waitFor(form::isFinishing);
        // The new address is the user's second on the server, with id 19.
        assertEquals(19, TestSupport.server().store("addresses").getAsJsonObject().getAsJsonArray(mUid).get(1).getAsJsonObject().get("id").getAsInt());
        // The form's result, handed back by hand, makes the COD screen show the new address in its
        // row.
        shadowOf(cod).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        TestSupport.waitFor(() -> "Bengaluru - 560034".equals(((TextView) row(cod, 1, R.id.city_with_pincode)).getText().toString()));
        assertEquals("7 Residency Road", ((TextView) row(cod, 1, R.id.address)).getText().toString());
    }
}
