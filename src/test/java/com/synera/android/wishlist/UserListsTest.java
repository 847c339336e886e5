/*
 * Tests the wishlist screen's two tabs, wishlist and recently viewed, and the screen for another
 * user's wishlist, against lists that the server stores for each user. The helpers find views by
 * walking the view tree: shownList picks the grid of the tab on screen, and card climbs from a
 * title up to its tappable card. tapHeart and scrollToEnd act on a grid and then advance time, so
 * that the work they start can run. The tests read and edit the server's stored lists directly, to
 * set up a case or to check what the app sent, and they wait on what the screen shows.
 */
package com.synera.android.wishlist;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synera.android.R;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.FollowersWishlistActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.WishlistActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's lists: the wishlist and recently viewed tabs, and a followed user's wishlist. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    /**
     * Sets the target class on the caller's intent, so callers supply only extras; the intent
     * passed in is changed.
     */
    private static Activity launch(Class<? extends Activity> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The card (the view with the given id) of the grid that shows a design's title. */
    private static View card(RecyclerView list, String title) {
        // withText must find the title, and the loop then climbs parents until it reaches the card
        // id, so the title has to sit inside such a card.
        View view = TestSupport.withText(list, title);
        while (view.getId() != R.id.rippleView) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void tapHeart(RecyclerView list, String title) {
        ((View) card(list, title).getParent()).findViewById(R.id.imageViewHeart).performClick();
        // The one-second advance lets the heart's work run before callers wait on its result.
        TestSupport.advance(Duration.ofSeconds(1));
    }

    /** The list on screen (of the tab shown). */
    private static RecyclerView shownList(Activity activity) {
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.userListsViewPager);
        for (RecyclerView list : all(activity.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            // A pager lays its pages side by side, so the tab shown is the list whose parent
            // starts at the current item times the pager width; for example, tab 1 in a
            // 360-pixel-wide pager starts at 360. Without a pager, the first list found is taken.
            if (pager == null || ((View) list.getParent()).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return list;
            }
        }
        throw new AssertionError("no list on screen");
    }

    /** Scrolls to the grid's end, where the next page is asked for. */
    private static void scrollToEnd(RecyclerView list) {
        // The last adapter position is the footer while one is shown, otherwise the last design.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.advance(Duration.ofMillis(100));
    }

    /**
     * Collects every RecyclerView at or below the view, depth-first in child order, into the given
     * list and returns that list.
     */
    private static List<RecyclerView> all(View view, List<RecyclerView> into) {
        if (view instanceof RecyclerView) {
            into.add((RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void theWishlistPagesInItsDesignsAndOpensAndRemovesThem() {
        TestSupport.signIn(1);
        Activity activity = launch(WishlistActivity.class, new Intent().putExtra("type", "Rate_Dropped_Wishlist"));
        // Five designs, four a page: the second page loads as the grid's end shows, then no footer.
        TestSupport.waitFor(() -> TestSupport.texts(activity).contains("Red Silk Saree"));
        RecyclerView list = shownList(activity);
        // The share header, the designs and, until a page comes back empty, the footer.
        TestSupport.waitFor(() -> {
            scrollToEnd(list);
            // 6 is 1 header plus 5 designs; a footer would make it 7, so the count is reached only
            // once no further page is expected.
            return list.getAdapter().getItemCount() == 1 + 5;
        });
        list.scrollToPosition(0);
        TestSupport.advance(Duration.ofMillis(100));

        TestSupport.tap(card(list, "Green Lehenga Choli"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("103", opened.getStringExtra("productId"));
        // The listing type differs by tab: recently viewed sends "Recents Listing" instead.
        assertEquals("Wishlist Listing", opened.getStringExtra("listingType"));

        tapHeart(list, "Green Lehenga Choli");
        TestSupport.waitFor(() -> TestSupport.withText(list, "Green Lehenga Choli") == null);
        // Only 103 leaves the stored list; the other four keep their order.
        assertEquals("[101,105,104,106]", TestSupport.server().store("wishlists").getAsJsonObject().get("ravi@example.com").toString());
    }

    @Test
    public void twoHeartsTappedBeforeTheFirstRemovalAnswersRemoveBothDesigns() {
        TestSupport.signIn(0);
        Activity activity = launch(WishlistActivity.class, new Intent());
        TestSupport.waitFor(() -> TestSupport.texts(activity).contains("Gold Plated Jhumkas"));
        RecyclerView list = shownList(activity);
        ((View) card(list, "Blue Cotton Kurta").getParent()).findViewById(R.id.imageViewHeart).performClick();
        ((View) card(list, "Gold Plated Jhumkas").getParent()).findViewById(R.id.imageViewHeart).performClick();
        TestSupport.waitFor(() -> TestSupport.withText(list, "Blue Cotton Kurta") == null && TestSupport.withText(list, "Gold Plated Jhumkas") == null);
        // Both removals reach the server, and the stored list ends empty.
        assertEquals("[]", TestSupport.server().store("wishlists").getAsJsonObject().get("asha@example.com").toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void bothGridsShowTheirDesignsAgainAfterAReload() {
        TestSupport.signIn(0);
        Activity activity = launch(WishlistActivity.class, new Intent());
        TestSupport.waitFor(() -> TestSupport.texts(activity).containsAll(List.of("Blue Cotton Kurta", "Red Silk Saree")));
        // A heart and a view elsewhere: the server holds one design more in each list, and the app broadcasts.
        TestSupport.server().store("wishlists").getAsJsonObject().getAsJsonArray("asha@example.com").add(103);
        TestSupport.server().store("recents").getAsJsonObject().getAsJsonArray("asha@example.com").add(106);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("new_wishlist"));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("new_recent"));
        TestSupport.waitFor(() -> TestSupport.texts(activity).containsAll(List.of("Blue Cotton Kurta", "Green Lehenga Choli",
                "Red Silk Saree", "Ivory Embroidered Dupatta")));
    }

    @Test
    public void recentlyViewedShowsTheDesignsLastOpenedAndOpensThem() {
        TestSupport.signIn(0);
        Activity product = launch(ProductDetailActivity.class, new Intent().putExtra("productId", "103").putExtra("listingType", "Feed Products List"));
        TestSupport.waitFor(() -> TestSupport.texts(product).contains("Green Lehenga Choli"));
        // Opening design 103 first puts it at the head of the recently viewed list, as the first
        // child checked below shows.
        product.finish();

        // From home's drawer.
        Activity home = org.robolectric.Robolectric.buildActivity(com.synera.android.ui.activities.TabbedHomeActivity.class).setup().get();
        ((android.support.design.widget.NavigationView) home.findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.nav_wishlist, 0);
        Activity activity = TestSupport.next(home);
        assertTrue(activity instanceof WishlistActivity);
        ((TabLayout) activity.findViewById(R.id.userListsTabLayout)).getTabAt(1).select();
        TestSupport.waitFor(() -> TestSupport.texts(activity).contains("Pink Anarkali Suit"));
        RecyclerView list = shownList(activity);
        // Child order is list order, so the design just opened comes first.
        assertEquals("Green Lehenga Choli", ((TextView) list.getChildAt(0).findViewById(R.id.searchResultTextView)).getText().toString());
        assertEquals("Pink Anarkali Suit", ((TextView) list.getChildAt(1).findViewById(R.id.searchResultTextView)).getText().toString());
        TestSupport.tap(card(list, "Green Lehenga Choli"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("103", opened.getStringExtra("productId"));
        assertEquals("Recents Listing", opened.getStringExtra("listingType"));
    }

    @Test
    public void aFollowedUsersWishlistMarksAndTogglesTheOwnWishlist() {
        TestSupport.signIn(0);
        // The user_name extra shows in the title, followed by "'s wishlist".
        Activity activity = launch(FollowersWishlistActivity.class, new Intent().putExtra("user_id", "ravi@example.com").putExtra("user_name", "Ravi"));
        TestSupport.waitFor(() -> TestSupport.texts(activity).contains("Red Silk Saree"));
        assertTrue(TestSupport.texts(activity).contains("Ravi's wishlist"));
        // Asha has 104 herself: a tap on its heart takes it out of her list, on 101's puts it in.
        RecyclerView list = shownList(activity);
        tapHeart(list, "Gold Plated Jhumkas");
        TestSupport.waitFor(() -> TestSupport.server().store("wishlists").getAsJsonObject().get("asha@example.com").toString().equals("[102]"));
        tapHeart(list, "Red Silk Saree");
        // A design that is put in is added at the end of the stored list.
        TestSupport.waitFor(() -> TestSupport.server().store("wishlists").getAsJsonObject().get("asha@example.com").toString().equals("[102,101]"));
    }

    @Test
    public void aListThatCannotLoadSaysWhyAndAFailedLaterPageIsRetriedFromItsFooter() {
        Activity signedOut = launch(WishlistActivity.class, new Intent());
        // Before sign-in, the list shows the login-required message instead of designs.
        TestSupport.waitFor(() -> TestSupport.texts(signedOut).contains(signedOut.getString(R.string.login_required)));

        TestSupport.signIn(0);
        // An empty stored recents list gives the no-products message on tab 1.
        TestSupport.server().store("recents").getAsJsonObject().add("asha@example.com", new com.google.gson.JsonArray());
        Activity empty = launch(WishlistActivity.class, new Intent());
        ((TabLayout) empty.findViewById(R.id.userListsTabLayout)).getTabAt(1).select();
        TestSupport.waitFor(() -> TestSupport.texts(empty).contains(empty.getString(R.string.no_products)));

        // The server cannot answer the second page (a broken entry), then can again.
        com.google.gson.JsonArray ravis = TestSupport.server().store("wishlists").getAsJsonObject().getAsJsonArray("ravi@example.com");
        // Index 4, the fifth entry, is the first of the second page at four a page, so only that
        // page's request fails.
        ravis.set(4, com.google.gson.JsonNull.INSTANCE);
        Activity followed = launch(FollowersWishlistActivity.class, new Intent().putExtra("user_id", "ravi@example.com"));
        TestSupport.waitFor(() -> TestSupport.texts(followed).contains("Gold Plated Jhumkas"));
        RecyclerView list = shownList(followed);
        TestSupport.waitFor(() -> {
            scrollToEnd(list);
            // The retry text shows in the footer once the later page has failed; the scroll
            // repeats so that the footer gets laid out.
            return TestSupport.withText(list, followed.getString(R.string.retry)) != null;
        });
        // The entry is put back before retry so that the retried page can load; its design then
        // shows at the grid's end.
        ravis.set(4, new com.google.gson.JsonPrimitive(106));
        // The footer is the last child laid out, and its retry control asks for that page again.
        TestSupport.tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.retry_button_ripple_container));
        TestSupport.waitFor(() -> {
            scrollToEnd(list);
            return TestSupport.withText(list, "Ivory Embroidered Dupatta") != null;
        });
    }
}
