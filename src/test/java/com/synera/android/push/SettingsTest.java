/*
 * Drives the settings screen through Robolectric. One test reaches it from the home activity's
 * navigation drawer. It checks that turning notifications off carries over into a newly built
 * settings activity, and that a pushed product message is then stored but not posted. The other
 * test taps each remaining row and inspects the intent or dialog that the tap produces.
 */
package com.synera.android.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;

import com.synera.android.R;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.SettingsActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from home's drawer: the notifications switch, the pages, sharing, rating. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Runs before each test so every test starts from the same state; the first test relies on
        // this when it expects the checkbox to be ticked.
        TestSupport.fresh();
    }

    @Test
    public void drawerOpensSettingsWhereTheNotificationsSwitchSticksAndHoldsBackPushes() throws Exception {
        TabbedHomeActivity home = Robolectric.buildActivity(TabbedHomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // TestSupport.next yields the activity the home screen started, and that activity must be
        // the settings screen.
        Activity settings = TestSupport.next(home);
        assertTrue(settings instanceof SettingsActivity);
        assertTrue(((CheckBox) settings.findViewById(R.id.showNotificationCheckBox)).isChecked());

        // Tapping the ripple row, not the checkbox itself, is what must toggle the box.
        TestSupport.tap(settings.findViewById(R.id.showNotificationRippleView));
        assertFalse(((CheckBox) settings.findViewById(R.id.showNotificationCheckBox)).isChecked());

        // A second, freshly built settings activity also shows the box unchecked, so the choice
        // lives beyond the first activity instance.
        Activity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CheckBox) reopened.findViewById(R.id.showNotificationCheckBox)).isChecked());

        // With notifications off the push still arrives: nothing is posted, yet exactly one
        // message is stored.
        PushTest.pushProduct("Back in stock");
        assertTrue(PushTest.posted().isEmpty());
        assertEquals(1, PushTest.stored().size());
    }

    @Test
    public void rowsOpenThePagesShareTheAppAndAskForARating() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The privacy and terms rows each start the web view activity with the page address in the
        // url extra; getNextStartedActivity consumes intents in order, so the terms check reads
        // the second one.
        TestSupport.tap(settings.findViewById(R.id.privacyPolicyRippleView));
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://www.synera.com/privacy", privacy.getStringExtra("url"));
        TestSupport.tap(settings.findViewById(R.id.termsServiceRippleView));
        assertEquals("https://www.synera.com/terms", shadowOf(settings).getNextStartedActivity().getStringExtra("url"));

        TestSupport.tap(settings.findViewById(R.id.shareAppAndEarnRippleView));
        // The share row starts a chooser that wraps the real ACTION_SEND intent in EXTRA_INTENT;
        // its text must carry the store listing link for this package.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.synera.android"));

        TestSupport.tap(settings.findViewById(R.id.rateUsRippleView));
        // The rate row opens an AlertDialog instead of starting an activity, so the test checks
        // the latest shown dialog and its title.
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        assertEquals(settings.getString(R.string.rate_us_title), shadowOf(rating).getTitle());
    }
}
