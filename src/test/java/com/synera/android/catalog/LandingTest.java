/*
 * Each test opens a SubCategoryActivity, either through TabbedHomeActivity with a webDeepLink to
 * an /lp/ path or directly with landing_page extras, waits for the server's blocks to show, and
 * then checks what a tapped block starts or how a failed load recovers. The blocks come from the
 * server's "landing" store; tests add entries to it as JSON objects with key, value and blocks.
 */
package com.synera.android.catalog;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.andexert.library.RippleView;
import com.google.gson.JsonParser;
import com.synera.android.R;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.SubCategoryActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A landing page (SubCategoryActivity): the server's blocks for a key and value, each opening its listing. */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so only
     * blocks on screen can be tapped; each block's item view must be a RippleView.
     */
    private static void tapBlock(Activity landing, int position) {
        RecyclerView blocks = landing.findViewById(R.id.subCategoryRecyclerView);
        TestSupport.tap((RippleView) blocks.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void aLandingLinkShowsTheServersBlocksAndABlockOpensItsListing() {
        Activity home = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), TabbedHomeActivity.class)
                .putExtra("webDeepLink", "https://www.synera.example/lp/wedding-edit"));
        // The home screen sends the deep link on to the landing page, which TestSupport.next
        // launches.
        Activity landing = TestSupport.next(home);
        assertTrue(landing instanceof SubCategoryActivity);
        TestSupport.waitFor(() -> TestSupport.texts(landing).contains("Lehengas"));
        assertTrue(TestSupport.texts(landing).containsAll(Arrays.asList("Wedding Edit", "Silk Sarees", "Lehengas", "Meher Weaves", "Bridal Jewellery Guide")));

        // Position 1 is the Lehengas block, which opens a listing keyed by category_parent_id 1002
        // with the block's name as the title.
        tapBlock(landing, 1);
        Intent listing = shadowOf(landing).getNextStartedActivity();
        assertEquals(ProductListingActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("Lehengas", listing.getStringExtra("title"));
        assertEquals("category_parent_id", listing.getStringExtra("key"));
        assertEquals("1002", listing.getStringExtra("value"));

        // A webview block opens its page instead.
        tapBlock(landing, 3);
        Intent web = shadowOf(landing).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.synera.example/guides/bridal-jewellery", web.getStringExtra("webLink"));
    }

    @Test
    public void aLandingNamedWithASpaceAndAnAmpersandLoadsItsBlocks() {
        // A landing whose value holds a space and an ampersand; the link carries them encoded as
        // %20 and %26, and the page must still find its block.
        TestSupport.server().store("landing").getAsJsonArray().add(JsonParser.parseString(
                "{\"key\":\"landing_page\",\"value\":\"Sarees & Silk\",\"blocks\":[{\"name\":\"Silk Sarees\","
                        + "\"key\":\"category_parent_id\",\"value\":\"1000\",\"photo\":{\"sizes\":{\"main\":\"https://images.synera.example/s.png\"}}}]}"));
        Activity home = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), TabbedHomeActivity.class)
                .putExtra("webDeepLink", "https://www.synera.example/lp/Sarees%20%26%20Silk"));
        Activity landing = TestSupport.next(home);
        TestSupport.waitFor(() -> TestSupport.texts(landing).contains("Silk Sarees"));
        // The no-internet row stays hidden when the load succeeds.
        assertEquals(View.GONE, landing.findViewById(R.id.noInternetLL).getVisibility());
    }

    @Test
    public void aFailedLoadShowsRetryAndRetryLoadsAgain() {
        // As a notification opens it, for a page the server does not hold yet.
        Activity landing = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), SubCategoryActivity.class)
                .putExtra("type", "SubCategory").putExtra("title", "Summer Sale")
                .putExtra("key", "landing_page").putExtra("value", "summer-sale"));
        // No landing with value summer-sale is stored yet, so the load fails with a toast and the
        // no-internet text.
        TestSupport.waitFor(() -> "Problem loading data".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestSupport.texts(landing).contains("No internet connection"));

        // Added after the failure, so only the retry can find it.
        TestSupport.server().store("landing").getAsJsonArray().add(JsonParser.parseString(
                "{\"key\":\"landing_page\",\"value\":\"summer-sale\",\"blocks\":[{\"name\":\"Cotton Kurtas\","
                        + "\"key\":\"category_parent_id\",\"value\":\"1001\",\"photo\":{\"sizes\":{\"main\":\"https://images.synera.example/k.png\"}}}]}"));
        // Retry asks the server again with the same key and value.
        TestSupport.tap((RippleView) landing.findViewById(R.id.retry_button_ripple_container));
        TestSupport.waitFor(() -> TestSupport.texts(landing).contains("Cotton Kurtas"));
        assertEquals(View.GONE, landing.findViewById(R.id.noInternetLL).getVisibility());
    }
}
