/*
 * Checks the wallet screen's three amounts, their currency prefix and its recovery after a failed
 * load, against the wallets that the server from TestSupport.server() stores. Each test signs in a
 * user and opens the wallet, either straight or through the home screen. It then waits until the
 * screen has loaded and reads the amount texts. The currency test edits the stored wallet between
 * openings, so that each new screen loads the changed entry.
 */
package com.synera.android.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.MyWalletActivity;
import com.synera.android.ui.activities.ReferAndEarnInfoActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.stubserver.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The wallet screen: the amounts the server holds, in the wallet's currency, and its retry. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    /**
     * Builds the wallet screen directly with an explicit intent and runs it through setup. Each
     * call gives a new activity with its own load.
     */
    private static Activity openWallet() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class);
        return Robolectric.buildActivity(MyWalletActivity.class, intent).setup().get();
    }

    /**
     * Returns the texts in a fixed order: total, then referral, then the third amount, so that
     * assertions compare whole lists. Before a load has succeeded they are empty strings, as the
     * retry test checks on index 0.
     */
    private static List<String> amounts(Activity wallet) {
        return Arrays.asList(
                ((android.widget.TextView) wallet.findViewById(R.id.totalAmountTextView)).getText().toString(),
                ((android.widget.TextView) wallet.findViewById(R.id.referralAmountTextView)).getText().toString(),
                ((android.widget.TextView) wallet.findViewById(R.id.syneraMoneyAmountTextView)).getText().toString());
    }

    @Test
    public void referralPushOpensTheWalletWithTheAmountsTheServerHoldsAndItsInvite() {
        TestSupport.signIn(0);
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).setReferralCampgain(true);
        // These two extras, as a push carries them, make the home screen start the wallet, as the
        // next lines check.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), TabbedHomeActivity.class)
                .putExtra("bundleFrom", "Clevertap").putExtra("type", "referral_money_credited");
        Activity home = Robolectric.buildActivity(TabbedHomeActivity.class, push).setup().get();
        Activity wallet = TestSupport.next(home);
        assertTrue(wallet instanceof MyWalletActivity);

        TestSupport.waitFor(() -> !wallet.findViewById(R.id.connectionContainer).isShown());
        // Referral money is the sum of the two credits asha holds; returns 1199.
        assertEquals(Arrays.asList("\u20b9 1449.0", "\u20b9 250.0", "\u20b9 1199.0"), amounts(wallet));
        assertTrue(TestSupport.texts(wallet).contains("Earn more"));

        TestSupport.tap(wallet.findViewById(R.id.inviteRippleView));
        assertTrue(TestSupport.next(wallet) instanceof ReferAndEarnInfoActivity);
        // Here the terms area is tapped on the wallet itself, which starts the page directly with
        // the terms address in its "url" extra.
        TestSupport.tap(wallet.findViewById(R.id.termsAndConditionRippleView));
        Intent terms = org.robolectric.Shadows.shadowOf(wallet).getNextStartedActivity();
        assertEquals("https://api.store.example/tnc", terms.getStringExtra("url"));
    }

    @Test
    public void currencySymbolComesFromTheHexCodeElseTheStringElseThePlainSymbol() {
        TestSupport.signIn(1);
        Activity dollars = openWallet();
        // The total text starts empty, so a non-empty total marks a finished load.
        TestSupport.waitFor(() -> amounts(dollars).get(0).length() > 0);
        assertEquals("$ 0.0", amounts(dollars).get(0));

        JsonObject held = TestSupport.server().store("wallets").getAsJsonObject().getAsJsonObject("ravi@example.com");
        // A hex field that cannot be read as hex makes the screen fall back to the string symbol,
        // giving "US$ 0.0".
        held.addProperty("hex_symbol", "not hex");
        held.addProperty("string_symbol", "US$");
        Activity string = openWallet();
        TestSupport.waitFor(() -> amounts(string).get(0).length() > 0);
        assertEquals("US$ 0.0", amounts(string).get(0));

        held.remove("hex_symbol");
        // With no hex field and an empty string symbol, the plain currency code is used, giving
        // "USD 0.0".
        held.addProperty("string_symbol", "");
        Activity plain = openWallet();
        TestSupport.waitFor(() -> amounts(plain).get(0).length() > 0);
        assertEquals("USD 0.0", amounts(plain).get(0));
    }

    @Test
    public void retryAfterAFailedLoadShowsTheWallet() throws Exception {
        TestSupport.signIn(0);
        TestSupport.offline();
        Activity wallet = openWallet();
        TestSupport.waitFor(() -> wallet.findViewById(R.id.noInternetLL).isShown());
        TestSupport.server();
        assertEquals("", amounts(wallet).get(0));

        // Retry loads the wallet again in the same activity, and the total then matches the push
        // test's 1449.0.
        TestSupport.tap(wallet.findViewById(R.id.retry_button_ripple_container));
        TestSupport.waitFor(() -> !wallet.findViewById(R.id.connectionContainer).isShown());
        assertEquals("\u20b9 1449.0", amounts(wallet).get(0));
        assertFalse(wallet.findViewById(R.id.noInternetLL).isShown());
    }
}
