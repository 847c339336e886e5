package com.synera.android.returns;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.synera.android.R;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ProductsListActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the returns tabs of the orders screen list pending and completed returns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp") // room for every row of the lists

public class SeeReturnsTest {

    @Before
    public void setUp() {
        // Must come before signIn: fresh() resets the server whose users signIn reads, and it
        // rebuilds the singletons that still point at the last test's application.
        TestSupport.fresh();
    }

    /** The orders screen as the home drawer's Pending Returns item opens it. */
    private static Activity pendingReturns() {
        // The Source extra decides where back leads. "Home" is used here; backAfterAReturnGoesHome
        // passes "Return Success" instead.
        return TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), OrdersActivity.class)
                .putExtra("target", "pending_returns").putExtra("Source", "Home"));
    }

    /**
     * Tab 4 is the completed returns page. Tabs 0 to 2 are order tabs, which is why the signed-out
     * case counts five retry views.
     */
    private static void completedTab(Activity orders) {
        ((TabLayout) orders.findViewById(R.id.orderTabs)).getTabAt(4).select();
    }

    @Test
    public void pendingAndCompletedReturnsAreListedAndTrackingIsSaved() {
        TestSupport.signIn(0);
        Activity orders = pendingReturns();
        // "Add Bank Details" belongs to the return that is waiting for approval, so seeing it
        // means the pending list has loaded.
        Screens.waitFor(() -> TestSupport.texts(orders).contains("Add Bank Details"));
        // The "pending_returns" target opens the pager at item 3.
        assertEquals(3, ((ViewPager) orders.findViewById(R.id.orderTabsViewPager)).getCurrentItem());
        assertTrue(TestSupport.texts(Screens.tab(orders, 3)).containsAll(Arrays.asList("Approved: ship the product back", "Green Lehenga Choli",
                "Order Number : SYN1001", "Waiting for Approval", "Add Bank Details")));
        // SYN1000's return is completed, so it must appear only on tab 4.
        assertFalse(TestSupport.texts(Screens.tab(orders, 3)).contains("Order Number : SYN1000"));
        completedTab(orders);
        // Waits rather than asserting at once, because the completed list can arrive after the tab
        // is selected.
        Screens.waitFor(() -> TestSupport.texts(Screens.tab(orders, 4)).contains("Order Number : SYN1000"));
        assertTrue(TestSupport.texts(Screens.tab(orders, 4)).containsAll(Arrays.asList("Completed", "Blue Dart", "BD40021877")));
        ((TabLayout) orders.findViewById(R.id.orderTabs)).getTabAt(3).select();

        ((EditText) Screens.views(orders, R.id.courierCompanyEditText).get(0)).setText("Delhivery");
        ((EditText) Screens.views(orders, R.id.trackingNumberEditText).get(0)).setText("DLV7781234");
        // Taken after switching back to tab 3 so that the first shown Save belongs to a pending
        // row with tracking fields.
        Screens.withText(orders, "Save").get(0).performClick();
        // The row's status switches to this text once the server has accepted the tracking
        // details.
        Screens.waitFor(() -> TestSupport.texts(orders).contains("Product on its way back"));
        assertEquals("Return request updated successfully", Screens.toast());
        // Return 5001 is the one with tracking fields; its first designer order is where the
        // courier and number are stored.
        JsonObject rdo = Screens.storedReturn("asha@example.com", 5001).getAsJsonArray("designer_orders").get(0).getAsJsonObject();
        assertEquals("Delhivery", rdo.get("tracking_company").getAsString());
        assertEquals("DLV7781234", rdo.get("tracking_number").getAsString());

        // Tapping the first row's products area opens the list of that return's products.
        TestSupport.tap(Screens.views(orders, R.id.products_rippleview).get(0));
        Activity products = TestSupport.next(orders);
        assertTrue(products instanceof ProductsListActivity);
        assertTrue(TestSupport.texts(products).contains("Green Lehenga Choli"));
    }

    @Test
    public void noReturnsAndNoAnswerShowTheirStates() {
        TestSupport.signIn(1);
        Activity orders = pendingReturns();
        // With no returns, each tab shows its own empty-state text instead of a list.
        Screens.waitFor(() -> TestSupport.texts(orders).contains("You have no pending returns"));
        completedTab(orders);
        Screens.waitFor(() -> TestSupport.texts(orders).contains("You have no completed returns"));

        // Signed out, the server refuses the lists: every tab (the three order tabs too) offers a retry instead.
        RuntimeEnvironment.getApplication().getSharedPreferences("synera_preferences", 0).edit().clear().commit();
        // A new launch after the stored login was cleared sends requests without auth headers.
        Activity signedOut = pendingReturns();
        completedTab(signedOut);
        Screens.waitFor(() -> Screens.views(signedOut, R.id.noInternetLL).size() == 5);
        // The empty-state text needs a successful answer, so it must not show when the request is
        // refused.
        assertFalse(TestSupport.texts(signedOut).contains("You have no pending returns"));
    }

    @Test
    public void trackingIsCheckedBeforeItIsSent() {
        TestSupport.signIn(0);
        Activity orders = pendingReturns();
        Screens.waitFor(() -> TestSupport.texts(orders).contains("Save"));
        Screens.withText(orders, "Save").get(0).performClick();
        // The check is local: the message shows and, as the next lines confirm, nothing reaches
        // the server.
        Screens.waitFor(() -> TestSupport.texts(orders).contains("Please fill in all the details"));
        JsonObject rdo = Screens.storedReturn("asha@example.com", 5001).getAsJsonArray("designer_orders").get(0).getAsJsonObject();
        // The stored tracking number stays JSON null because no update was sent.
        assertTrue(rdo.get("tracking_number").isJsonNull());
        // The return awaiting approval offers no tracking fields, only its bank details button.
        assertEquals(1, Screens.views(orders, R.id.saveInformationButton).size());
    }

    @Test
    public void backAfterAReturnGoesHome() {
        TestSupport.signIn(0);
        // Source "Return Success" is the case where back must not return to the previous screen.
        Activity orders = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), OrdersActivity.class)
                .putExtra("target", "pending_returns").putExtra("Source", "Return Success"));
        orders.onBackPressed();
        // Back starts home with target "home" and finishes the orders screen, so it does not stay
        // on the back stack.
        Intent home = shadowOf(orders).getNextStartedActivity();
        assertEquals(TabbedHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("target"));
        assertTrue(orders.isFinishing());
    }
}
