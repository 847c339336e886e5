/*
 * Tests the designer offers list, reached from home through a "target" extra. It checks paging
 * from the server, opening a designer from an offer, retrying with no connection, and the empty
 * state. The list and scrollTo helpers wrap the RecyclerView; scrollTo idles the main looper so
 * that binding the footer can trigger the next page load. The adapter's count includes a footer
 * row while more pages remain: ten offers plus the footer make 11 at first.
 */
package com.synera.android.offers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.andexert.library.RippleView;
import com.google.gson.JsonArray;
import com.synera.android.R;
import com.synera.android.network.NetworkUtil;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.OffersActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The designers' offers (OffersActivity from home), page by page from the server. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    private static Activity openFromHome() {
        // A "target" of "offers" makes home start OffersActivity, which TestSupport.next returns.
        Activity home = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), TabbedHomeActivity.class)
                .putExtra("target", "offers"));
        Activity offers = TestSupport.next(home);
        assertTrue(offers instanceof OffersActivity);
        return offers;
    }

    private static RecyclerView list(Activity offers) {
        return offers.findViewById(R.id.offersRecyclerView);
    }

    private static void scrollTo(Activity offers, int position) {
        list(offers).scrollToPosition(position);
        // Idling runs posted work, such as the page load the footer starts once it is bound.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offersLoadPageByPageAndTheLastPageEndsTheFooter() {
        Activity offers = openFromHome();
        TestSupport.waitFor(() -> TestSupport.texts(offers).contains("Anaya Studio"));
        assertTrue(TestSupport.texts(offers).containsAll(java.util.Arrays.asList("Designer Offers", "20% OFF", "Kora Crafts")));
        // Ten offers and the footer that loads the next page.
        assertEquals(11, list(offers).getAdapter().getItemCount());

        scrollTo(offers, 10);
        // The second page adds six offers and the footer goes away, so 10 + 6 gives 16 rows with
        // none left for the footer.
        TestSupport.waitFor(() -> list(offers).getAdapter().getItemCount() == 16);
        scrollTo(offers, 15);
        assertTrue(TestSupport.texts(offers).contains("Ajrakh Atelier"));
        assertEquals(16, list(offers).getAdapter().getItemCount());
    }

    @Test
    public void anOfferOpensItsDesigner() {
        Activity offers = openFromHome();
        TestSupport.waitFor(() -> TestSupport.texts(offers).contains("Kora Crafts"));
        // Adapter position 1 is the second offer, whose designer has id 12 and the name asserted
        // below.
        TestSupport.tap((RippleView) list(offers).findViewHolderForAdapterPosition(1).itemView);
        Intent designer = shadowOf(offers).getNextStartedActivity();
        assertEquals(DesignerActivity.class.getName(), designer.getComponent().getClassName());
        assertEquals(12L, designer.getLongExtra("designer_id", 0));
        assertEquals("Kora Crafts", designer.getStringExtra("designer_name"));
    }

    @Test
    public void withoutAConnectionRetryLoadsTheFirstPageAndTheFooterTheNext() throws IOException {
        // The first page cannot load, so the screen shows its no-connection view with a retry
        // ripple.
        TestSupport.offline();
        Activity offers = openFromHome();
        TestSupport.waitFor(() -> TestSupport.texts(offers).contains("No internet connection"));

        // Calling TestSupport.server() before the retry is what lets the retry load the page in
        // this test.
        TestSupport.server();
        TestSupport.tap((RippleView) offers.findViewById(R.id.retry_button_ripple_container));
        TestSupport.waitFor(() -> TestSupport.texts(offers).contains("Anaya Studio"));

        // The next page fails too: the footer offers a retry, which loads it.
        TestSupport.offline();
        scrollTo(offers, 10);
        // Position 10 is the footer. After a failed page it shows its own noInternetLL and retry
        // button, separate from the screen's.
        RecyclerView.ViewHolder footer = list(offers).findViewHolderForAdapterPosition(10);
        TestSupport.waitFor(() -> footer.itemView.findViewById(R.id.noInternetLL).getVisibility() == View.VISIBLE);
        TestSupport.server();
        TestSupport.tap((RippleView) footer.itemView.findViewById(R.id.retry_button_ripple_container));
        TestSupport.waitFor(() -> list(offers).getAdapter().getItemCount() == 16);
    }

    @Test
    public void noOffersSaysSo() {
        // An empty offers array in the store before opening leaves the first page with nothing to
        // show.
        TestSupport.server().store("offers").getAsJsonObject().add("offers", new JsonArray());
        Activity offers = openFromHome();
        TestSupport.waitFor(() -> TestSupport.texts(offers).contains("No Offers Found"));
        assertTrue(TestSupport.texts(offers).contains("No offers right now"));
    }
}
