/*
 * Checks the My Orders screen, opened from the home drawer, with its three tabs for pending,
 * confirmed and cancelled orders. Each tab's shown texts are read through Screens.tab and
 * TestSupport.texts. One test compares what two signed-in users see and follows an order through
 * its details screen to the return selection list. The other test starts offline and loads a tab
 * through its retry button.
 */
package com.synera.android.returns;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.synera.android.R;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.OrderInformationActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ReturnSelectionActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My Orders: the signed-in user's pending, confirmed and cancelled orders, each opening its order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp") // room for every row of the lists
public class OrdersTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    /** Home's drawer, My Orders, once its three order tabs have loaded. */
    private static Activity myOrders() {
        // Waits until each of the three tabs shows at least one text; an empty tab still shows its
        // placeholder line, so every tab can be read right after this returns.
        Activity home = Robolectric.buildActivity(TabbedHomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_orders, 0);
        Activity orders = TestSupport.next(home);
        assertTrue(orders instanceof OrdersActivity);
        Screens.waitFor(() -> TestSupport.texts(Screens.tab(orders, 0)).size() > 0 && TestSupport.texts(Screens.tab(orders, 1)).size() > 0
                && TestSupport.texts(Screens.tab(orders, 2)).size() > 0);
        return orders;
    }

    private static List<String> numbers(Activity orders, int tab) {
        // Keeps only the lines that start with Order Number, one per row, dropping the date, total
        // and status lines.
        return TestSupport.texts(Screens.tab(orders, tab)).stream().filter(text -> text.startsWith("Order Number")).collect(Collectors.toList());
    }

    @Test
    public void eachUserSeesTheirOwnOrdersUnderTheirStatesAndOneOpensToStartAReturn() {
        TestSupport.signIn(0);
        Activity asha = myOrders();
        // User 0 has nothing pending, so that tab holds only its placeholder line.
        assertEquals(Collections.singletonList("No orders here yet"), TestSupport.texts(Screens.tab(asha, 0)));
        // Confirmed holds every order the shop went on with, delivered ones too, newest first.
        assertEquals(Arrays.asList("Order Number : SYN1004", "Order Number : SYN1002", "Order Number : SYN1001", "Order Number : SYN1000"),
                numbers(asha, 1));
        // Each row shows four lines: number, placed date, total and status. The first four texts
        // therefore form the newest order's row.
        assertEquals(Arrays.asList("Order Number : SYN1004", "Placed on : 2024-03-14", "Total : 1199.0", "Status : Confirmed"),
                TestSupport.texts(Screens.tab(asha, 1)).subList(0, 4));
        assertEquals(Arrays.asList("Order Number : SYN1005", "Placed on : 2024-03-20", "Total : 2448.0", "Status : Cancelled"),
                TestSupport.texts(Screens.tab(asha, 2)));

        // After signing in user 1, My Orders shows only that user's orders, and a delivered order
        // sits under the confirmed tab.
        TestSupport.signIn(1);
        Activity ravi = myOrders();
        assertEquals(Arrays.asList("Order Number : SYN1006", "Placed on : 2024-03-22", "Total : 3999.0", "Status : Pending"),
                TestSupport.texts(Screens.tab(ravi, 0)));
        assertEquals(Arrays.asList("Order Number : SYN1003", "Placed on : 2024-02-08", "Total : 7248.0", "Status : Delivered"),
                TestSupport.texts(Screens.tab(ravi, 1)));
        assertEquals(Collections.singletonList("No orders here yet"), TestSupport.texts(Screens.tab(ravi, 2)));

        ((TabLayout) ravi.findViewById(R.id.orderTabs)).getTabAt(1).select();
        ((View) Screens.withText(ravi, "Order Number : SYN1003").get(0).getParent()).performClick();
        // The tab is selected and then the parent of the order number text, the whole row, is
        // clicked to open the order.
        Activity order = TestSupport.next(ravi);
        assertTrue(order instanceof OrderInformationActivity);
        // The details screen loads asynchronously. Its single Return Products button leads to the
        // return selection list, which offers one selectable product for this order.
        Screens.waitFor(() -> Screens.withText(order, "Return Products").size() == 1);
        Screens.withText(order, "Return Products").get(0).performClick();
        Activity selection = TestSupport.next(order);
        assertTrue(selection instanceof ReturnSelectionActivity);
        Screens.waitFor(() -> ((RecyclerView) selection.findViewById(R.id.orderDetailsReturnRecyclerView)).getChildCount() > 0);
        assertEquals(1, Screens.views(selection, R.id.selectProductRadioButton).size());
    }

    @Test
    public void aTabThatGotNoAnswerLoadsOnRetry() {
        TestSupport.signIn(0);
        // With the network off at launch, the pending tab shows its no-internet layout.
        // TestSupport.server() is called before the retry so that the retried load gets an answer,
        // after which the tab shows user 0's empty placeholder.
        TestSupport.offline();
        Activity orders = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), OrdersActivity.class));
        View pending = Screens.tab(orders, 0);
        Screens.waitFor(() -> pending.findViewById(R.id.noInternetLL).isShown());
        TestSupport.server();
        TestSupport.tap(pending.findViewById(R.id.retry_button_ripple_container));
        Screens.waitFor(() -> TestSupport.texts(pending).equals(Collections.singletonList("No orders here yet")));
    }
}
