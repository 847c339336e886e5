/*
 * Exercises the notifications list and NotificationsManager.parseNotificationData, which turns a
 * notification bundle into the screen to open. The first test starts from a pushed product
 * notification and goes through the home drawer's Notifications entry to the list. It taps a row
 * and follows the read status into storage, the row's unread marker and the drawer count. The
 * second test feeds bundles straight into parseNotificationData through route and checks each
 * resulting intent with assertOpens. The last test replays a status-bar tap. Pushes and storage
 * reads come from PushTest's shared helpers.
 */
package com.synera.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.synera.android.R;
import com.synera.android.database.NotificationsManager;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.MyWalletActivity;
import com.synera.android.ui.activities.NpsFeedbackActivity;
import com.synera.android.ui.activities.OrdersNotificationsActivity;
import com.synera.android.ui.activities.PriceDropActivity;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.SubCategoryActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;
import com.synera.android.ui.activities.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notifications list (home's drawer, target "notifications") and where a notification leads. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void listShowsThePushAndItsTapOpensTheProductAndMarksItRead() throws Exception {
        PushTest.pushProduct("Back in stock");
        TabbedHomeActivity home = Robolectric.buildActivity(TabbedHomeActivity.class).setup().get();
        NavigationView drawer = home.findViewById(R.id.navigationView);
        // The drawer title carries the unread count, so "Notifications (1)" means the single
        // pushed notification was counted. waitFor polls because the title may be filled in after
        // setup returns.
        TestSupport.waitFor(() -> "Notifications (1)".contentEquals(drawer.getMenu().findItem(R.id.nav_notifications).getTitle()));

        // Under Robolectric, selecting the drawer item only records the started intent. That
        // intent is taken and used to build the list activity by hand.
        drawer.getMenu().performIdentifierAction(R.id.nav_notifications, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        ActivityController<OrdersNotificationsActivity> list = Robolectric.buildActivity(OrdersNotificationsActivity.class, open).setup();
        TestSupport.waitFor(() -> TestSupport.texts(list.get()).contains("Back in stock"));
        assertTrue(TestSupport.texts(list.get()).contains("The silk saree is back"));
        View row = ((RecyclerView) list.get().findViewById(R.id.recyclerView)).getChildAt(0);
        // notification_status is the row's unread marker, visible here because the stored status
        // is still unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.notification_status).getVisibility());

        TestSupport.tap(row);
        Intent product = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("productId"));
        // stored() and getString throw checked exceptions, so inside the polled condition they are
        // wrapped in AssertionError. The row's stored status must turn from unread to read after
        // the tap.
        TestSupport.waitFor(() -> {
            try {
                return "read".equals(PushTest.stored().get(0).getString("status"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The marker is hidden only after a delay, so the clock is moved on 1.5 s before the test
        // checks for GONE.
        TestSupport.advance(Duration.ofMillis(1500));
        assertEquals(View.GONE, row.findViewById(R.id.notification_status).getVisibility());

        // Pausing and resuming the list is followed by the drawer title losing its count suffix,
        // now that nothing is unread.
        list.pause().resume();
        TestSupport.waitFor(() -> "Notifications".contentEquals(drawer.getMenu().findItem(R.id.nav_notifications).getTitle()));
    }

    /**
     * Builds a Bundle from key/value pairs; an odd count throws on the last key. It runs
     * parseNotificationData from the given activity and returns the next started intent, or null
     * when nothing was started.
     */
    private static Intent route(Activity from, String... extras) throws Exception {
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            bundle.putString(extras[i], extras[i + 1]);
        }
        new NotificationsManager().parseNotificationData(bundle, from);
        return shadowOf(from).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Because the whole flag set is compared, FLAG_ACTIVITY_CLEAR_TOP must be the only flag,
        // not one among several.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
    }

    @Test
    public void eachTypeOpensItsScreenOnlyForCampaignSources() throws Exception {
        Activity from = Robolectric.buildActivity(OrdersNotificationsActivity.class).setup().get();

        Intent product = route(from, "bundleFrom", "Clevertap", "type", "productdetail", "productId", "104");
        assertOpens(ProductDetailActivity.class, product);
        // The product route adds this fixed listingType extra alongside productId.
        assertEquals("Product Notification Listing", product.getStringExtra("listingType"));
        // A second bundleFrom value is accepted as well. The price-drop route forwards the type to
        // PriceDropActivity as the extra Price_Dropped_Cart.
        Intent priceDrop = route(from, "bundleFrom", "localytics", "type", "price_dropped_cart");
        assertOpens(PriceDropActivity.class, priceDrop);
        assertEquals("Price_Dropped_Cart", priceDrop.getStringExtra("type"));
        assertOpens(MyWalletActivity.class, route(from, "bundleFrom", "Clevertap", "type", "refund_money_credited"));
        assertOpens(NpsFeedbackActivity.class, route(from, "bundleFrom", "Clevertap", "type", "NPS_FeedBack", "order_number", "SYN1001"));
        assertOpens(OrdersNotificationsActivity.class, route(from, "bundleFrom", "Clevertap", "type", "OrderDispatched"));
        assertOpens(SubCategoryActivity.class, route(from, "bundleFrom", "Clevertap", "type", "SubCategory", "key", "category"));
        assertOpens(WebViewActivity.class, route(from, "bundleFrom", "Clevertap", "type", "Web", "webLink", "shop.example/sale"));
        // An unrecognised type falls back to home. getExtras is null, so productId 101 is not
        // carried over.
        Intent unknown = route(from, "bundleFrom", "Clevertap", "type", "flash_sale", "productId", "101");
        assertOpens(TabbedHomeActivity.class, unknown);
        assertNull(unknown.getExtras());

        // A bundleFrom value outside the accepted sources, or no bundleFrom at all, starts
        // nothing, so route returns null.
        assertNull(route(from, "bundleFrom", "branch", "type", "ProductDetail", "productId", "101"));
        assertNull(route(from, "type", "ProductDetail", "productId", "101"));
    }

    @Test
    public void statusBarTapMarksItsRowReadAndSeen() throws Exception {
        PushTest.pushProduct("Back in stock");
        Activity from = Robolectric.buildActivity(OrdersNotificationsActivity.class).setup().get();
        Bundle tapped = new Bundle();
        tapped.putString("bundleFrom", "Clevertap");
        tapped.putString("type", "ProductDetail");
        tapped.putString("onNotificationClickFromStatusBar", "true");
        // rowId 1 refers to the row stored by the single push above; the assertions below show
        // that this row is the one marked read.
        tapped.putInt("rowId", 1);
        new NotificationsManager().parseNotificationData(tapped, from);

        assertEquals("read", PushTest.stored().get(0).getString("status"));
        // The unseen count dropping to 0 shows the tap also marks the row seen, not only read.
        assertEquals(0, new NotificationsManager().getUnseenCount());
        // Handling the tap posts nothing new, so only the original push's notification remains.
        assertEquals(1, PushTest.posted().size());
    }
}
