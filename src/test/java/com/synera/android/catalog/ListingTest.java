/*
 * Drives the catalogue screens under Robolectric against the test server's catalogue and orders.
 * Cards are read through designs(), which walks the RecyclerView's bound view holders, and
 * waitForDesigns polls until the titles match in exact order. The helpers chain screens: home()
 * launches the tabbed home and waits for its tag chips, and openPush() posts a push and opens its
 * first notification. tapCard() and TestSupport.next() follow the activity each tap starts, and
 * applyFilters() hands the filters screen's result back by hand. Every test starts from
 * TestSupport.fresh() in setUp.
 */
package com.synera.android.catalog;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.synera.android.R;
import com.synera.android.product.ProductDetailTest;
import com.synera.android.push.PushTest;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.DesignerActivity;
import com.synera.android.ui.activities.DesignerProductsActivity;
import com.synera.android.ui.activities.DesignersListActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.WeeklyHotSellingProductsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lists of designs (a listing, search results, a designer's page, the push targets) as the
 * server computes them from its catalogue and orders; a card opens its product.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp") // room for every design of a list
public class ListingTest {
    /**
     * The six design titles in the order an unfiltered listing shows them. Tests that expect the
     * whole catalogue compare against this list in order, so an added design would have to be
     * placed here too.
     */
    private static final List<String> CATALOGUE = Arrays.asList("Red Silk Saree", "Blue Cotton Kurta",
            "Green Lehenga Choli", "Gold Plated Jhumkas", "Pink Anarkali Suit", "Ivory Embroidered Dupatta");

    @Before
    public void setUp() {
        // Called before every test, so each one starts from the same state and earlier pushes,
        // views or orders do not carry over.
        TestSupport.fresh();
    }

    /** The titles of the cards the screen shows, in order. */
    private static List<String> designs(Activity activity) {
        // A screen with no recyclerView gives a null list, and the loop below then returns an
        // empty list instead of failing.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        // The loop stops at the first position without a view holder, so only cards laid out on
        // screen are read. The tall h1280dp qualifier keeps every card of a list bound; without
        // it, long lists would look cut short.
        for (int i = 0; list != null && list.findViewHolderForAdapterPosition(i) != null; i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.searchResultTextView)).getText().toString());
        }
        return titles;
    }

    private static void waitForDesigns(Activity activity, String... titles) {
        // Keeps polling until the titles equal the expected ones in the same order, so a missing
        // card, an extra card or a wrong order all keep it waiting.
        TestSupport.waitFor(() -> designs(activity).equals(Arrays.asList(titles)));
    }

    /** Taps the card at this position and returns the screen it opens. */
    private static Activity tapCard(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The position must already be laid out. An unbound position gives a null view holder and
        // a NullPointerException.
        TestSupport.tap(list.findViewHolderForAdapterPosition(position).itemView);
        return TestSupport.next(activity);
    }

    private static Activity home() {
        Activity home = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), TabbedHomeActivity.class));
        // The tag chips are filled after the screen loads, so returning earlier would leave
        // getChildAt in the tests with nothing to click.
        TestSupport.waitFor(() -> ((ViewGroup) home.findViewById(R.id.tagsLinearLayout)).getChildCount() > 0);
        return home;
    }

    /** Delivers a push, taps its notification and returns the screen home opens for it. */
    private static Activity openPush(String... extras) {
        PushTest.push(extras);
        // Only the first posted notification is opened, so a test should deliver a single push
        // before calling this.
        TestSupport.waitFor(() -> !PushTest.posted().isEmpty());
        return PushTest.open(PushTest.posted().get(0));
    }

    @Test
    public void aTagsListingShowsItsDesignsAndACardOpensTheProductWhoseSoldByOpensTheDesigner() {
        Activity home = home();
        ((ViewGroup) home.findViewById(R.id.tagsLinearLayout)).getChildAt(1).performClick();
        // The second tag chip (index 1) opens a listing titled Kurtas that holds the single
        // matching design.
        Activity listing = TestSupport.next(home);
        assertTrue(listing instanceof ProductListingActivity);
        waitForDesigns(listing, "Blue Cotton Kurta");
        assertTrue(TestSupport.texts(listing).containsAll(Arrays.asList("Kurtas", "By Kora Crafts", "₹ 1199", "₹ 1599", "25% Off")));

        Activity product = tapCard(listing, 0);
        assertTrue(product instanceof ProductDetailActivity);
        // Card 0 is Blue Cotton Kurta, whose product id is 102.
        assertEquals("102", product.getIntent().getStringExtra("productId"));
        TestSupport.waitFor(() -> TestSupport.texts(product).contains("Sold by: Kora Crafts"));
        // Sold by opens Kora Crafts' page, which lists both of its designs. Card 1 there is Pink
        // Anarkali Suit, id 105.
        TestSupport.tap(product.findViewById(R.id.designerNameRippleContainer));
        Activity designer = TestSupport.next(product);
        assertTrue(designer instanceof DesignerActivity);
        waitForDesigns(designer, "Blue Cotton Kurta", "Pink Anarkali Suit");
        assertTrue(TestSupport.texts(designer).contains("Kora Crafts"));
        assertEquals("105", tapCard(designer, 1).getIntent().getStringExtra("productId"));
    }

    /** Opens the listing's filters, lets choose pick there, applies them and hands them back. */
    private static void applyFilters(Activity listing, java.util.function.Consumer<Activity> choose) {
        // The button is only enabled once the listing has loaded, so clicking earlier would start
        // nothing.
        TestSupport.waitFor(() -> listing.findViewById(R.id.filtersButton).isEnabled());
        listing.findViewById(R.id.filtersButton).performClick();
        // The request is captured before next() takes the filters screen, because Robolectric does
        // not deliver activity results on its own. The same request is passed to receiveResult,
        // together with the filters screen's result code and intent.
        Intent request = shadowOf(listing).peekNextStartedActivityForResult().intent;
        Activity filters = TestSupport.next(listing);
        choose.accept(filters);
        // Waits until the latest dialog, if there is one, is no longer showing, so Apply is tapped
        // on the screen itself.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        TestSupport.tap(filters.findViewById(R.id.applyRippleView));
        shadowOf(listing).receiveResult(request, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
    }

    @Test
    public void appliedFiltersNarrowTheListingToExactlyTheMatchingDesignsAndClearShowsAllAgain() {
        // A new-arrivals collection listing. With no filters it shows the full catalogue in
        // CATALOGUE order.
        Activity listing = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), ProductListingActivity.class)
                .putExtra("title", "New Arrivals").putExtra("key", "collection").putExtra("value", "new-arrivals"));
        waitForDesigns(listing, CATALOGUE.toArray(new String[0]));

        applyFilters(listing, filters -> {
            FiltersTest.tap(filters, "Designer");
            FiltersTest.tap(filters, "Anaya Studio");
            FiltersTest.tap(filters, "Kora Crafts");
            FiltersTest.tap(filters, "Price");
            // The price ranges are recomputed for the chosen designers. Waiting until "6000 and
            // above" is gone makes sure the tap lands on the narrowed list of ranges.
            TestSupport.waitFor(() -> TestSupport.texts(filters).contains("1000 - 2999") && !TestSupport.texts(filters).contains("6000 and above"));
            FiltersTest.tap(filters, "1000 - 2999");
        });
        // Of Anaya Studio's and Kora Crafts' designs, those priced 1000 to 2999 after discount.
        waitForDesigns(listing, "Blue Cotton Kurta", "Pink Anarkali Suit");

        // Clearing the choices and applying must bring back all six designs.
        applyFilters(listing, filters -> TestSupport.tap(filters.findViewById(R.id.clearRippleView)));
        waitForDesigns(listing, CATALOGUE.toArray(new String[0]));
    }

    private static void search(Activity search, String term) {
        EditText field = search.findViewById(R.id.searchEditText);
        field.setText(term);
        // Fires the keyboard's search action, the same path as pressing search on the soft
        // keyboard.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchShowsTheDesignsOfEachTermSaysWhenNoneMatchAndSendsNoEmptyTerm() {
        Activity home = home();
        home.findViewById(R.id.searchTextView).performClick();
        Activity search = TestSupport.next(home);
        // A blank term: after 100 ms no results fragment has been added to the container, so
        // nothing was searched.
        search(search, "  ");
        TestSupport.advance(Duration.ofMillis(100));
        assertNull(((FragmentActivity) search).getSupportFragmentManager().findFragmentById(R.id.container));

        // Terms match titles regardless of case ("kurta" finds Blue Cotton Kurta) and also
        // designer names ("Meher" gives Meher Weaves' two designs).
        search(search, "kurta");
        waitForDesigns(search, "Blue Cotton Kurta");
        search(search, "Meher");
        waitForDesigns(search, "Green Lehenga Choli", "Ivory Embroidered Dupatta");
        search(search, "velvet");
        TestSupport.waitFor(() -> TestSupport.texts(search).contains("No designs match \"velvet\""));
        // When nothing matches, only the message shows and no cards are bound.
        assertEquals(Arrays.asList(), designs(search));
    }

    @Test
    public void anOfferOpensItsDesignersDesigns() {
        // The target extra makes home start the offers screen straight away.
        Activity home = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), TabbedHomeActivity.class)
                .putExtra("target", "offers"));
        Activity offers = TestSupport.next(home);
        RecyclerView list = offers.findViewById(R.id.offersRecyclerView);
        TestSupport.waitFor(() -> TestSupport.texts(offers).contains("Anaya Studio"));
        // Offer 0 is Anaya Studio's, so its designer page holds Red Silk Saree and Gold Plated
        // Jhumkas.
        TestSupport.tap(list.findViewHolderForAdapterPosition(0).itemView);
        Activity designer = TestSupport.next(offers);
        waitForDesigns(designer, "Red Silk Saree", "Gold Plated Jhumkas");
        assertTrue(TestSupport.texts(designer).contains("Anaya Studio"));
    }

    @Test
    public void newUploadsPushShowsTheDesignersNewestDesignsFirst() {
        // Push extras are given as key/value pairs. designer_id 11 with designer_name selects
        // whose new uploads are listed.
        Activity uploads = openPush("bundleFrom", "Clevertap", "type", "new_uploads", "notificationMainTitle", "New from Anaya Studio",
                "designer_id", "11", "designer_name", "Anaya Studio");
        assertTrue(uploads instanceof DesignerProductsActivity);
        // Newest first: Gold Plated Jhumkas (104) comes ahead of Red Silk Saree (101), both Anaya
        // Studio's.
        waitForDesigns(uploads, "Gold Plated Jhumkas", "Red Silk Saree");
        assertTrue(TestSupport.texts(uploads).contains("New from Anaya Studio"));
    }

    @Test
    public void hotSellingPushShowsTheDesignsThatSoldMostNotCountingOrdersAwaitingPayment() {
        // Orders are added straight to this user's server store before the push, so the ranking
        // already counts them.
        JsonArray orders = TestSupport.server().store("orders").getAsJsonObject().getAsJsonArray("ravi@example.com");
        String order = "{\"state\":\"%s\",\"designer_orders\":[{\"line_items\":[{\"design_id\":%d,\"quantity\":%d}]}]}";
        // A confirmed order of 3 units of design 106 lifts the dupatta to the top. The pending
        // order of 5 units of design 105 is left out, which keeps the suit last.
        orders.add(JsonParser.parseString(String.format(order, "confirmed", 106, 3)));
        orders.add(JsonParser.parseString(String.format(order, "pending", 105, 5)));

        Activity hot = openPush("bundleFrom", "Clevertap", "type", "hot_selling", "notificationMainTitle", "Hot this week");
        assertTrue(hot instanceof WeeklyHotSellingProductsActivity);
        // Units sold: the dupatta 4, the saree, kurta and lehenga 2 each, the jhumkas and the suit 1.
        waitForDesigns(hot, "Ivory Embroidered Dupatta", "Red Silk Saree", "Blue Cotton Kurta", "Green Lehenga Choli",
                "Gold Plated Jhumkas", "Pink Anarkali Suit");
    }

    private static List<String> designers(Activity activity) {
        // The designers list is the container's first child. Only rows laid out as children are
        // read.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    @Test
    public void designersListPushListsTheDesignersAndATapOpensOne() {
        Activity all = openPush("bundleFrom", "Clevertap", "type", "Designers List", "notificationMainTitle", "Our designers");
        assertTrue(all instanceof DesignersListActivity);
        TestSupport.waitFor(() -> designers(all).equals(Arrays.asList("Anaya Studio", "Kora Crafts", "Meher Weaves")));
        ListView list = (ListView) ((ViewGroup) all.findViewById(R.id.container)).getChildAt(0);
        // Row 2 is Meher Weaves, so the designer page that opens shows the lehenga and the
        // dupatta.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Activity designer = TestSupport.next(all);
        waitForDesigns(designer, "Green Lehenga Choli", "Ivory Embroidered Dupatta");
        assertTrue(TestSupport.texts(designer).contains("Meher Weaves"));
    }

    @Test
    public void mostLikelyToBuyDesignerListPushListsTheDesignersLookedAtMostFirst() {
        // Opening and closing product screens records views. Meher Weaves' 103 (twice) and 106
        // give 3, Kora Crafts' 102 and 105 give 2, and Anaya Studio's 101 gives 1, which is the
        // expected order.
        for (String design : new String[]{"103", "105", "106", "101", "102", "103"}) {
            ProductDetailTest.open(design).finish();
        }
        Activity likeliest = openPush("bundleFrom", "Clevertap", "type", "mostLikelyToBuyDesignerList", "notificationMainTitle", "Your designers");
        assertTrue(likeliest instanceof DesignersListActivity);
        TestSupport.waitFor(() -> designers(likeliest).equals(Arrays.asList("Meher Weaves", "Kora Crafts", "Anaya Studio")));
    }
}
