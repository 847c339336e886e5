/*
 * Drives the home screen under Robolectric and checks it against the home JSON that setUp reads
 * from the test store. The tag strip, browse list and banner pager must match that JSON, and
 * banner, tag, row and search taps must start the expected activities with the expected extras.
 * Tag taps must reorder the strip after a pause and resume. Offline starts must show a retry path
 * that reloads once the connection is back. The helpers build the activity, pull fields out of the
 * JSON, read the strip's texts and find a banner page by its tag, and each test waits with
 * TestSupport.waitFor before reading views that fill in later.
 */
package com.synera.android.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.andexert.library.RippleView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.network.NetworkUtil;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.OffersActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.ReferAndEarnInfoActivity;
import com.synera.android.ui.activities.SearchResultsActivity;
import com.synera.android.ui.activities.SplashActivity;
import com.synera.android.ui.activities.SubCategoryActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home: what the blocks answer shows, where its taps lead, and how a failed load recovers. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Tests read the home JSON for their expected values, and some change it before a load,
     * relying on the screen showing those changes.
     */
    private JsonObject mHome;

    @Before
    public void setUp() {
        // Taken from TestSupport.fresh() before every test, so each test reads the store that call
        // sets up rather than an object an earlier test changed.
        mHome = TestSupport.fresh().store("home").getAsJsonObject();
    }

    private static Activity home() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // on return, though content loaded over the network may still be arriving.
        return Robolectric.buildActivity(TabbedHomeActivity.class).setup().get();
    }

    /**
     * Collects one string field from each object of a top-level array in mHome, in array order;
     * for example, titles("tags", "title") gives the tag titles in the order the strip must show
     * on a first launch. An element without the field fails with a NullPointerException at
     * getAsString.
     */
    private List<String> titles(String list, String field) {
        List<String> titles = new ArrayList<>();
        for (JsonElement element : mHome.getAsJsonArray(list)) {
            titles.add(element.getAsJsonObject().get(field).getAsString());
        }
        return titles;
    }

    /**
     * Reads the tagTextView text of each strip child from left to right, so every comparison with
     * a list also checks order.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((android.widget.TextView) group.getChildAt(i).findViewById(R.id.tagTextView)).getText().toString());
        }
        return texts;
    }

    /** The banner pager's page of a banner (each page's ripple is tagged with its banner index). */
    private static RippleView banner(Activity home, int index) {
        ViewPager pager = home.findViewById(R.id.bannerViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RippleView ripple = pager.getChildAt(i).findViewById(R.id.bannerRippleView);
            // Integer.valueOf boxes the index so that equals matches a tag set as an Integer; a
            // tag of any other type never matches.
            if (Integer.valueOf(index).equals(ripple.getTag())) {
                return ripple;
            }
        }
        // An AssertionError makes a missing page fail the test as an assert would, instead of
        // handing back null.
        throw new AssertionError("no page for banner " + index);
    }

    @Test
    public void launcherShowsTheBannersTagsAndTabsTheServerHolds() {
        // Starting from a launcher intent runs the real start path, and TestSupport.next then
        // follows the splash's onward start to the home activity.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)).setup().get();
        TestSupport.routed(splash);
        Activity home = TestSupport.next(splash);
        ViewGroup strip = home.findViewById(R.id.tagsLinearLayout);
        // The strip fills only after the home answer arrives, so this wait keeps the assertions
        // below from reading an empty strip.
        TestSupport.waitFor(() -> strip.getChildCount() > 0);

        List<String> tags = titles("tags", "title");
        assertEquals(tags, texts(strip));
        RecyclerView browse = home.findViewById(R.id.homeRecyclerView);
        // One browse row is expected for each tag.
        assertEquals(tags.size(), browse.getAdapter().getItemCount());
        assertTrue(TestSupport.texts(home).containsAll(tags));
        int banners = mHome.getAsJsonArray("banners").size();
        // One indicator child is expected for each banner.
        assertEquals(banners, ((ViewGroup) home.findViewById(R.id.bannerPagerIndicatorLL)).getChildCount());
        // banner() throws when no page carries an index, so this loop alone checks that every
        // banner index has a page.
        for (int i = 0; i < banners; i++) {
            banner(home, i);
        }
        assertFalse(TestSupport.texts(home).contains(home.getString(R.string.no_internet)));
        // The pager scrolls on by itself every 3 s and fills the pages it lets go of again.
        TestSupport.advance(Duration.ofSeconds(31));
        // 31 s covers ten 3-second steps, so the current item index, which starts at 0 or higher,
        // must have reached at least 10.
        assertTrue(((ViewPager) home.findViewById(R.id.bannerViewPager)).getCurrentItem() >= 10);
        // The banner answer must also be saved to shared preferences, containing a name from that
        // answer.
        assertTrue(new SharedPreferencesManager(home).getBannerResponse().contains("Festive Sarees"));
    }

    @Test
    public void bannersTagsRowsAndSearchOpenTheirTargets() {
        Activity home = home();
        ViewGroup strip = home.findViewById(R.id.tagsLinearLayout);
        TestSupport.waitFor(() -> strip.getChildCount() > 0);

        // One row per banner index gives the activity class it must start, then the expected key
        // and value extras, or nulls where only the class is checked.
        Object[][] expected = {
                {SubCategoryActivity.class, "landing_page", "festive-sarees"},
                {ProductListingActivity.class, "category_parent_id", "1001"},
                {OffersActivity.class, null, null},
                {ReferAndEarnInfoActivity.class, null, null},
                {WebViewActivity.class, null, null},
        };
        // Declared outside the loop so that the last banner's intent, which targets the web view,
        // can still be checked after the loop.
        Intent intent = null;
        for (int i = 0; i < expected.length; i++) {
            TestSupport.tap(banner(home, i));
            intent = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) expected[i][0]).getName(), intent.getComponent().getClassName());
            if (expected[i][1] != null) {
                assertEquals(expected[i][1], intent.getStringExtra("key"));
                assertEquals(expected[i][2], intent.getStringExtra("value"));
                // The title extra must be the name of the banner at the same index in the JSON.
                assertEquals(titles("banners", "name").get(i), intent.getStringExtra("title"));
            }
            if (i == 0) {
                // The landing the first banner names is one the server holds.
                Activity landing = TestSupport.launch(intent);
                TestSupport.waitFor(() -> TestSupport.texts(landing).containsAll(List.of("Silk Sarees", "Anaya Studio", "Jewellery")));
            }
        }
        assertEquals("m.storefront.example/gifting-guide", intent.getStringExtra("webLink"));
        assertEquals("Web", intent.getStringExtra("type"));
        // Banner index 5 has no target, so tapping it must start nothing.
        TestSupport.tap(banner(home, 5));
        assertNull(shadowOf(home).getNextStartedActivity());

        // The seventh strip child must open a listing filtered by designer id 11.
        strip.getChildAt(6).performClick();
        Intent designer = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductListingActivity.class.getName(), designer.getComponent().getClassName());
        assertEquals("designer_id", designer.getStringExtra("key"));
        assertEquals("11", designer.getStringExtra("value"));

        RecyclerView browse = home.findViewById(R.id.homeRecyclerView);
        // Browse rows open listings too; the second row's value 1001 is the same
        // category_parent_id that the second banner carries.
        browse.getChildAt(1).performClick();
        Intent row = shadowOf(home).getNextStartedActivity();
        assertEquals("Kurtas", row.getStringExtra("title"));
        assertEquals("1001", row.getStringExtra("value"));

        home.findViewById(R.id.searchTextView).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), search.getComponent().getClassName());
        // Search must tell the results screen where it was opened from.
        assertEquals("Home", search.getStringExtra("Source"));
    }

    @Test
    public void aTappedTagMovesAheadOfLessTappedOnesWhenHomeReturns() {
        ActivityController<TabbedHomeActivity> controller = Robolectric.buildActivity(TabbedHomeActivity.class).setup();
        ViewGroup strip = controller.get().findViewById(R.id.tagsLinearLayout);
        TestSupport.waitFor(() -> strip.getChildCount() > 0);

        // The initial order is Sarees, Kurtas, Lehengas. Tapping Lehengas leaves the strip
        // unchanged while the screen stays up and moves it to the front only after a pause and
        // resume.
        strip.getChildAt(2).performClick();
        assertEquals("Sarees", texts(strip).get(0));
        controller.pause().resume();
        assertEquals(List.of("Lehengas", "Sarees", "Kurtas"), texts(strip).subList(0, 3));

        // Kurtas is now third. After this tap it comes first, ahead of Lehengas, even though both
        // have one tap each, so a later tap wins the tie.
        strip.getChildAt(2).performClick();
        controller.pause().resume();
        assertEquals(List.of("Kurtas", "Lehengas", "Sarees"), texts(strip).subList(0, 3));
    }

    @Test
    public void withoutAConnectionHomeShowsRetryAndRetryLoads() {
        TestSupport.offline();
        Activity home = home();
        // Offline, the first load must end on the no-internet message.
        TestSupport.waitFor(() -> TestSupport.texts(home).contains(home.getString(R.string.no_internet)));
        TestSupport.server();
        // Even with the server back, nothing reloads until retry is tapped, so no tag text is
        // shown yet.
        assertFalse(TestSupport.texts(home).contains("Sarees"));

        TestSupport.tap(home.findViewById(R.id.retry_button_ripple_container));
        TestSupport.waitFor(() -> TestSupport.texts(home).contains("Sarees"));
        assertFalse(TestSupport.texts(home).contains(home.getString(R.string.no_internet)));
    }

    @Test
    public void aCachedAnswerShowsFirstAndAFailedRefreshOffersRetry() {
        Activity first = home();
        // The first run loads from the network and leaves an answer for the second run to show
        // from cache.
        TestSupport.waitFor(() -> TestSupport.texts(first).contains("Dupattas"));
        first.finish();

        TestSupport.offline();
        Activity home = home();
        // Offline, the cached tags must show at once, without any wait.
        assertTrue(TestSupport.texts(home).contains("Dupattas"));
        // A failed refresh over cached content offers retry in a snackbar, not the no-internet
        // screen the next assertion rules out.
        TestSupport.waitFor(() -> TestSupport.texts(home).contains("Problem Refreshing Data"));
        TestSupport.server();
        assertFalse(TestSupport.texts(home).contains(home.getString(R.string.no_internet)));

        JsonObject hampers = new JsonObject();
        hampers.addProperty("title", "Gift Hampers");
        hampers.addProperty("key", "category_parent_id");
        hampers.addProperty("value", "1006");
        // The new tag can only come from a fresh load, so seeing it proves that the snackbar
        // action fetched again.
        mHome.getAsJsonArray("tags").add(hampers);
        home.findViewById(R.id.snackbar_action).performClick();
        ViewGroup strip = home.findViewById(R.id.tagsLinearLayout);
        TestSupport.waitFor(() -> texts(strip).contains("Gift Hampers"));
    }

    @Test
    public void anEmptyHomeShowsOneBannerThatDoesNothing() {
        // With no banners and no tags, the pager still gets one page and no indicator dots, and
        // that page, tagged 0, starts nothing when tapped.
        mHome.add("banners", new JsonArray());
        mHome.add("tags", new JsonArray());
        Activity home = home();
        ViewPager pager = home.findViewById(R.id.bannerViewPager);
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.bannerPagerIndicatorLL)).getChildCount());
        TestSupport.tap(banner(home, 0));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
