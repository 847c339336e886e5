package com.synera.android.checkout;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.synera.android.R;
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
import static com.synera.android.checkout.Checkout.tap;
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
        Checkout.keepAddresses(mUid);
    }

    private Activity open(String pincode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickCodActivity.class)
                .putExtra("pincode", pincode).putExtra("Source", "Quick COD");
        Activity cod = TestSupport.launch(intent);
        TestSupport.waitFor(() -> placeOrderText(cod).startsWith("Place Order for") || cod.isFinishing());
        return cod;
    }

    private static String placeOrderText(Activity cod) {
        return ((TextView) cod.findViewById(R.id.placeOrderButton)).getText().toString();
    }

    @Test
    public void codOrderIsPlacedOnceTheOtpIsVerified() {
        Checkout.seedCart(mUid, 101, 1, 102, 2);
        Activity cod = open("560001");
        assertTrue(TestSupport.texts(cod).containsAll(java.util.Arrays.asList("Red Silk Saree", "Blue Cotton Kurta", " ₹2398")));
        assertEquals("Place Order for ₹6446", placeOrderText(cod));

        tap(cod.findViewById(R.id.rippleView));
        ShadowActivity.IntentForResult started = shadowOf(cod).getNextStartedActivityForResult();
        Activity otp = TestSupport.launch(started.intent);
        assertTrue(otp instanceof VerifyOtpActivity);
        TestSupport.waitFor(() -> cart(mUid).has("otp"));
        ((EditText) otp.findViewById(R.id.otp_edit_text)).setText(cart(mUid).get("otp").getAsString());
        tap(otp.findViewById(R.id.verify_otp_rippleview));
        TestSupport.waitFor(otp::isFinishing);
        shadowOf(cod).receiveResult(started.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());

        TestSupport.waitFor(() -> shadowOf(cod).peekNextStartedActivity() != null);
        Activity thankYou = TestSupport.next(cod);
        assertTrue(thankYou instanceof ThankYouActivity);
        assertTrue(TestSupport.texts(thankYou).containsAll(java.util.Arrays.asList("Order Placed Successfully", " SYN1001")));
        JsonObject order = TestSupport.server().store("orders").getAsJsonObject().getAsJsonArray(mUid).get(0).getAsJsonObject();
        assertEquals("Cash On Delivery", order.get("pay_type").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
        assertEquals(17, order.get("shipping_address_id").getAsInt());
        assertNull(cart(mUid));

        tap(thankYou.findViewById(R.id.continue_ripple_view));
        Intent home = shadowOf(thankYou).getNextStartedActivity();
        assertEquals(TabbedHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("target"));
    }
}
