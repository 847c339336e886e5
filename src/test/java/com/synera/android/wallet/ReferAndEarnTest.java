/*
 * Drives the refer-and-earn flow through the app's screens under Robolectric: the home drawer's
 * wallet item opens the wallet, the wallet's invite area opens the referral info screen, and that
 * screen's two tappable areas start a share chooser and the terms page. Each step takes the
 * activity that the step before started through TestSupport.next, so the taps must run in this
 * order.
 */
package com.synera.android.wallet;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.ReferAndEarnInfoActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refer and earn, from the wallet's "Earn more": the referral money held, the terms, the invite. */
@RunWith(RobolectricTestRunner.class)
public class ReferAndEarnTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void earnMoreShowsTheReferralInfoAndTheInviteSharesALink() {
        TestSupport.signIn(0);
        // The referral campaign flag is turned on before any screen is built; the wallet wait
        // below then looks for the invite text.
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).setReferralCampgain(true);
        Activity home = Robolectric.buildActivity(TabbedHomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_wallet, 0);
        Activity wallet = TestSupport.next(home);
        TestSupport.waitFor(() -> TestSupport.texts(wallet).contains("Earn more"));
        // The same view id is tapped here in the wallet and again below in the info screen: in the
        // wallet it opens the info screen, and in the info screen it shares.
        TestSupport.tap(wallet.findViewById(R.id.inviteRippleView));
        Activity refer = TestSupport.next(wallet);
        assertTrue(refer instanceof ReferAndEarnInfoActivity);

        // Asha's wallet holds two referral credits, 150 and 100.
        TestSupport.waitFor(() -> TestSupport.texts(refer).contains("Referral money earned so far: \u20b9 250.0"));
        assertTrue(TestSupport.texts(refer).contains(refer.getString(R.string.refer_and_earn_info)));
        TestSupport.tap(refer.findViewById(R.id.inviteRippleView));
        // The share goes out as a chooser whose EXTRA_INTENT holds the ACTION_SEND intent that
        // carries the invite text.
        Intent share = shadowOf(refer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Join me on Synera and we both earn wallet money on your first order: "
                + "https://play.google.com/store/apps/details?id=com.synera.android", share.getStringExtra(Intent.EXTRA_TEXT));

        TestSupport.tap(refer.findViewById(R.id.termsAndConditionRippleView));
        Intent terms = shadowOf(refer).getNextStartedActivity();
        // The terms page is a WebViewActivity, and it gets its address through the "url" extra.
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://api.store.example/tnc", terms.getStringExtra("url"));
    }
}
