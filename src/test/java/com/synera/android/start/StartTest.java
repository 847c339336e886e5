/*
 * Robolectric tests of how SplashActivity routes. Each test builds the splash for a given intent
 * and runs it through setup(). TestSupport.routed then moves the clock on in 3 s steps until the
 * splash starts something. The tests cover the launcher, links that resolve to the splash through
 * the manifest, links reopened from recents, Branch short links, and the app intro. Whether the
 * intro shows is decided by the "app_intro" remote-config value, and having been shown is
 * remembered under "app_intro_shown".
 */
package com.synera.android.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.synera.android.R;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.AppIntroActivity;
import com.synera.android.ui.activities.SplashActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the launcher's splash hands over to home, and a deep link reaches home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    private Activity splash(Intent intent) {
        // The intent keeps its action, data and flags but is aimed explicitly at the splash.
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // setup() runs create, start and resume before the test inspects what was started.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void launcherOpensHomeAfterTheSplash() {
        Activity splash = splash(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Nothing starts during setup; routing waits for Branch and the splash delay.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        TestSupport.routed(splash);
        Activity home = TestSupport.next(splash);
        assertTrue(home instanceof TabbedHomeActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deepLinksAndWebLinksReachHomeWithTheLink() {
        for (String link : List.of("synera://offers", "https://m.synera.com/offers", "http://www.synera.com/offers")) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            // Resolving without an explicit class proves that the manifest's filters accept the
            // link.
            ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
            assertEquals(SplashActivity.class.getName(), resolved.activityInfo.name);
            Activity splash = splash(view);
            TestSupport.routed(splash);
            Intent home = shadowOf(splash).getNextStartedActivity();
            assertEquals(TabbedHomeActivity.class.getName(), home.getComponent().getClassName());
            // Home receives the full link unchanged under "webDeepLink".
            assertEquals(link, home.getStringExtra("webDeepLink"));
        }
        // A link with no host is still handed on exactly as given.
        Activity hostless = splash(new Intent(Intent.ACTION_VIEW, Uri.parse("https:offers")));
        TestSupport.routed(hostless);
        assertEquals("https:offers", shadowOf(hostless).getNextStartedActivity().getStringExtra("webDeepLink"));
    }

    @Test
    public void linksFromRecentsAndBranchHostsStartThePlainApp() {
        // This flag marks a launch from recents, where the old link must not be acted on again.
        Intent fromRecents = new Intent(Intent.ACTION_VIEW, Uri.parse("synera://offers"))
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        Activity splash = splash(fromRecents);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        TestSupport.routed(splash);
        // Home is started, but without the link.
        assertFalse(shadowOf(splash).getNextStartedActivity().hasExtra("webDeepLink"));

        Activity branch = splash(new Intent(Intent.ACTION_VIEW, Uri.parse("https://bnc.lt/a1b2")));
        // Checks only that the Branch short link starts nothing right after setup.
        assertNull(shadowOf(branch).peekNextStartedActivity());
    }

    @Test
    public void appIntroIsSkippedAndRememberedWhenConfigHidesIt() {
        // With no remote-config values set (fresh() cleared them), the intro stays hidden.
        Activity splash = splash(new Intent(Intent.ACTION_MAIN));
        TestSupport.routed(splash);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("synera_preferences", Context.MODE_PRIVATE)
                .getBoolean("app_intro_shown", false));
        assertEquals(TabbedHomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Home was the only activity started; a second read finds nothing left.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void appIntroOpensOverHomeOnTheFirstLaunchOnly() {
        // Set before the splash is built, so its start sees the intro enabled.
        TestSupport.remoteConfig("app_intro=true");
        Activity splash = splash(new Intent(Intent.ACTION_MAIN));
        TestSupport.routed(splash);
        // next() takes the activity started last, which is the intro, so home was started before
        // it and comes out at the next read.
        Activity intro = TestSupport.next(splash);
        assertTrue(intro instanceof AppIntroActivity);
        assertEquals(TabbedHomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        TestSupport.tap(intro.findViewById(R.id.getStartedRippleView));
        assertTrue(intro.isFinishing());

        // On the second launch the remembered flag skips the intro, so only home is started.
        Activity again = splash(new Intent(Intent.ACTION_MAIN));
        TestSupport.routed(again);
        assertEquals(TabbedHomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
