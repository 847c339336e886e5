/*
 * Checks how TabbedHomeActivity routes on the extra it is started with, how its drawer opens and
 * dispatches a choice, and how the notifications entry shows the unread count. opened() builds the
 * activity with one string extra and returns the first intent it started, or null when it started
 * none. assertOpens compares that intent's target class. Every test begins from
 * TestSupport.fresh().
 */
package com.synera.android.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.synera.android.R;
import com.synera.android.Utils.Utils;
import com.synera.android.database.NotificationsManager;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.CartActivity;
import com.synera.android.ui.activities.OffersActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.OrdersNotificationsActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ProductListingActivity;
import com.synera.android.ui.activities.SubCategoryActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the hub does with what its openers send, its drawer and its unread badge. */
@RunWith(RobolectricTestRunner.class)
public class TabbedHomeTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    private static Intent opened(String name, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabbedHomeActivity.class).putExtra(name, value);
        // During setup() the activity reads the extra and may start another screen; the shadow
        // hands back the first intent started.
        return shadowOf(Robolectric.buildActivity(TabbedHomeActivity.class, intent).setup().get()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares class names, so the intent must name an explicit component; an implicit one
        // fails with a NullPointerException here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void targetsOpenTheirScreensAndHomeStays() {
        // A plain activity acts as the caller; the helper must start home with the Cart target,
        // and launching that intent must in turn start the cart.
        Activity payment = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.startTabbedHomeActivityWithTarget(payment, "Cart");
        Intent fromPayment = shadowOf(payment).getNextStartedActivity();
        assertOpens(CartActivity.class, shadowOf(TestSupport.launch(fromPayment)).getNextStartedActivity());

        assertOpens(OrdersNotificationsActivity.class, opened("target", "notifications"));
        // The pending-returns target opens orders and passes the target along so orders can pick
        // the matching view.
        Intent returns = opened("target", "pending_returns");
        assertOpens(OrdersActivity.class, returns);
        assertEquals("pending_returns", returns.getStringExtra("target"));
        // Both spellings of the home target must start no other screen, leaving the user on home.
        assertNull(opened("target", "home"));
        assertNull(opened("target", "Home"));
    }

    @Test
    public void deepLinksOpenTheScreenTheirLinkNames() {
        // A link whose path starts with lp opens the landing screen, with the last path segment as
        // the value and the title the test expects.
        Intent landing = opened("webDeepLink", "https://m.storefront.example/lp/festive-sarees");
        assertOpens(SubCategoryActivity.class, landing);
        assertEquals("landing_page", landing.getStringExtra("key"));
        assertEquals("festive-sarees", landing.getStringExtra("value"));
        assertEquals("Festive Sarees", landing.getStringExtra("title"));

        assertOpens(ProductDetailActivity.class, opened("webDeepLink", "https://m.storefront.example/designers/anaya-studio/designs/101"));
        // The path product detail's share puts into its Branch link.
        Intent shared = opened("deepLinkPath", "product?productId=105&listingType=deepLink");
        assertOpens(ProductDetailActivity.class, shared);
        assertEquals("105", shared.getStringExtra("productId"));
        // Custom-scheme links carry the key and value as query parameters.
        Intent listing = opened("deepLinkPath", "synera://listing?key=category_parent_id&value=1000");
        assertOpens(ProductListingActivity.class, listing);
        assertEquals("1000", listing.getStringExtra("value"));
        assertOpens(OffersActivity.class, opened("webDeepLink", "synera://offers"));
        assertOpens(CartActivity.class, opened("webDeepLink", "synera://cart"));

        // A link that matches no known screen opens in the web view, with the whole link passed as
        // webLink.
        Intent web = opened("webDeepLink", "https://m.storefront.example/gifting-guide");
        assertOpens(WebViewActivity.class, web);
        assertEquals("https://m.storefront.example/gifting-guide", web.getStringExtra("webLink"));
    }

    @Test
    public void theMenuOpensTheDrawerWhoseEntriesOpenTheirScreens() {
        Activity home = Robolectric.buildActivity(TabbedHomeActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        TestSupport.tap(home.findViewById(R.id.menuRippleView));
        // The drawer slides open over time. 50 steps of 20 ms advance the clock by 1 s, and
        // computeScroll on each step lets the slide finish before isDrawerOpen is checked.
        for (int i = 0; i < 50; i++) {
            TestSupport.advance(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        NavigationView navigation = home.findViewById(R.id.navigationView);
        // performIdentifierAction runs the item's selection path as a tap on that entry would.
        navigation.getMenu().performIdentifierAction(R.id.nav_pending_returns, 0);
        Intent returns = shadowOf(home).getNextStartedActivity();
        assertOpens(OrdersActivity.class, returns);
        assertEquals("pending_returns", returns.getStringExtra("target"));
    }

    @Test
    public void theBadgeCountsUnseenNotificationsAndReadingOneLowersIt() {
        Bundle push = new Bundle();
        push.putString("title", "Sale starts today");
        new NotificationsManager().insertRow(push);
        new NotificationsManager().insertRow(push);
        TabbedHomeActivity home = Robolectric.buildActivity(TabbedHomeActivity.class).setup().get();
        NavigationView navigation = home.findViewById(R.id.navigationView);
        // Two rows inserted before the activity starts must show as (2) once the count loads.
        TestSupport.waitFor(() -> "Notifications (2)".equals(navigation.getMenu().findItem(R.id.nav_notifications).getTitle().toString()));

        home.decrementOnceUnreadNotificationCount();
        assertEquals("Notifications (1)", navigation.getMenu().findItem(R.id.nav_notifications).getTitle().toString());
        home.decrementOnceUnreadNotificationCount();
        home.decrementOnceUnreadNotificationCount();
        // Two decrements take the count from 2 to 0, and the third leaves the plain title, so the
        // count stops at zero instead of going negative.
        assertEquals("Notifications", navigation.getMenu().findItem(R.id.nav_notifications).getTitle().toString());

        new NotificationsManager().insertRow(push);
        // The broadcast makes the open screen count again. The result is 3, not 1, because the
        // decrements changed only the shown count and the two earlier rows are still counted.
        NotificationsManager.sendBroadcastForNotificationReceived(home);
        TestSupport.waitFor(() -> "Notifications (3)".equals(navigation.getMenu().findItem(R.id.nav_notifications).getTitle().toString()));
    }
}
