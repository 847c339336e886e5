/*
 * Exercises the cart screen and the screens opened by the price-drop, wishlist and coupon pushes.
 * A user is signed in by setUp, and the cart is either seeded on the test server through
 * Checkout.seedCart or built by buy now on the product screen. buyNow() and fromPush() return
 * whatever activity the tap starts. The COD and payment steps need Checkout.keepAddresses() first,
 * so the addresses are on the device.
 */
package com.synera.android.checkout;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.synera.android.R;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.product.ProductDetailTest;
import com.synera.android.push.PushTest;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.CartActivity;
import com.synera.android.ui.activities.QuickCodActivity;
import com.synera.android.ui.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart screen, the price-drop and coupon pushes' screens, and the toolbar's cart count. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private String mUid;

    @Before
    public void setUp() {
        TestSupport.fresh();
        // The signed-in user's uid keys the server's carts and addresses, so every seeding call
        // passes it.
        mUid = TestSupport.signIn(0).get("uid").getAsString();
    }

    /** Buy now on the product screen (with a size, if given): the cart screen it opens. */
    private static Activity buyNow(String designId, String size) {
        Activity product = ProductDetailTest.open(designId);
        // A size is chosen by clicking its label's parent view. Designs without sizes pass null.
        if (size != null) {
            ((View) TestSupport.withText(product.findViewById(R.id.recyclerView), size).getParent()).performClick();
        }
        ProductDetailTest.bar(product, R.id.buyNowButton).performClick();
        // Buy now starts the cart screen only after the server answers, so the wait has to come
        // before next().
        TestSupport.waitFor(() -> shadowOf(product).peekNextStartedActivity() != null);
        return TestSupport.next(product);
    }

    /** A push of this type as the user taps it: the screen it opens after the splash and home. */
    private static Activity fromPush(String type) {
        PushTest.push("bundleFrom", "Clevertap", "type", type, "notificationMainTitle", type, "message", "Have a look");
        Notification tapped = null;
        // Every push of a test stays posted. The loop keeps the last notification whose title
        // equals the type, which is this push because notificationMainTitle is set to the type.
        for (Notification notification : PushTest.posted()) {
            tapped = type.equals(shadowOf(notification).getContentTitle().toString()) ? notification : tapped;
        }
        return PushTest.open(tapped);
    }

    @Test
    public void buyNowOnTwoDesignsShowsBothInTheCartWhichChecksOut() {
        // Both buy-nows add to the same server cart: 899 for the jhumkas plus 1199 for the kurta
        // in size M gives the 2098 total.
        buyNow("104", null);
        Activity cart = buyNow("102", "M");
        TestSupport.waitFor(() -> TestSupport.texts(cart).contains("Total: ₹2098"));
        assertTrue(TestSupport.texts(cart).toString(), TestSupport.texts(cart).containsAll(
                Arrays.asList("Gold Plated Jhumkas", " ₹899", "Blue Cotton Kurta", "Size: ", "M", " ₹1199")));

        // Addresses must be on the device before COD. The COD button then starts QuickCodActivity
        // with pincode 560001.
        Checkout.keepAddresses(mUid);
        cart.findViewById(R.id.codButton).performClick();
        Intent cod = shadowOf(cart).getNextStartedActivity();
        assertEquals(QuickCodActivity.class.getName(), cod.getComponent().getClassName());
        assertEquals("560001", cod.getStringExtra("pincode"));

        // Place order opens the payment screen with the same total and one line per design, in the
        // order they were added.
        cart.findViewById(R.id.placeOrderButton).performClick();
        Activity payment = TestSupport.next(cart);
        TestSupport.waitFor(() -> TestSupport.texts(payment).contains("₹2098.0"));
        assertEquals("Gold Plated Jhumkas x 1\nBlue Cotton Kurta x 1",
                ((TextView) payment.findViewById(R.id.orderItemsTextView)).getText().toString());
    }

    @Test
    public void theToolbarCountsWhatTheServerHoldsOnANewlyOpenedScreen() {
        // Two lines, 101 × 1 and 102 × 2. The toolbar counts units rather than lines, so the title
        // reads Cart (3), not Cart (2).
        Checkout.seedCart(mUid, 101, 1, 102, 2);
        Activity splash = TestSupport.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(mApp, SplashActivity.class));
        // The splash routes to home, and the drawer's offers entry opens a new screen whose
        // toolbar count is polled until it arrives.
        TestSupport.routed(splash);
        Activity home = TestSupport.next(splash);
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_offers, 0);
        Menu menu = ((Toolbar) TestSupport.next(home).findViewById(R.id.toolbar)).getMenu();
        TestSupport.waitFor(() -> menu.findItem(R.id.action_cart) != null
                && "Cart (3)".equals(menu.findItem(R.id.action_cart).getTitle().toString()));
    }

    @Test
    public void priceDropPushesShowTheDesignsOfTheCartOrOfTheWishlist() {
        Checkout.seedCart(mUid, 103, 1);
        // The cart push shows the cart's design 103, and tapping its card starts the product
        // screen for 103.
        Activity cart = fromPush("Price_Dropped_Cart");
        TestSupport.waitFor(() -> TestSupport.texts(cart).contains("Green Lehenga Choli"));
        ((RecyclerView) cart.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("103", shadowOf(cart).getNextStartedActivity().getStringExtra("productId"));

        // The wishlist push shows the wishlist's designs (kurta and jhumkas), not the cart's
        // lehenga.
        Activity wishlist = fromPush("price_dropped_wishlist");
        TestSupport.waitFor(() -> TestSupport.texts(wishlist).containsAll(Arrays.asList("Blue Cotton Kurta", "Gold Plated Jhumkas")));
        assertFalse(TestSupport.texts(wishlist).contains("Green Lehenga Choli"));
    }

    @Test
    public void aCouponsPushListsTheCouponsTheUserCanUse() {
        Activity coupons = fromPush("new_coupons");
        TestSupport.waitFor(() -> TestSupport.texts(coupons).contains("Coupon Code: SAVE10"));
        List<String> texts = TestSupport.texts(coupons);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("10% off up to ₹500 on orders of ₹1000 or more",
                "Coupon Code: FLAT300", "₹300 off on orders of ₹2500 or more", "Expires on: 2099-12-31")));
        // Only coupons the user can use are listed, so DIWALI15 must not appear.
        assertFalse(texts.contains("Coupon Code: DIWALI15"));
    }

    @Test
    public void anEmptyCartSaysSoAndSignedOutTheCartAsksForALogin() {
        // After the fresh state this user has no cart, so the screen shows the empty message and
        // hides the footer.
        Activity empty = TestSupport.launch(new Intent(mApp, CartActivity.class).putExtra("Source", "Home"));
        TestSupport.waitFor(() -> TestSupport.texts(empty).contains("Your cart is empty"));
        assertFalse(empty.findViewById(R.id.cartFooter).isShown());

        Checkout.seedCart(mUid, 104, 1);
        // The cart exists on the server but the login is cleared, so the screen asks for a login
        // and shows a toast instead of loading the cart.
        new SharedPreferencesManager(mApp).clearLogin();
        Activity signedOut = TestSupport.launch(new Intent(mApp, CartActivity.class));
        assertTrue(TestSupport.texts(signedOut).contains("Please log in to continue"));
        assertEquals("Log in to see your cart\n\nConnect using", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addOnsArePricedIntoTheLineTheCartAndQuickCod() {
        // Two units of design 101 with add-on value 502 (Fall and Pico, ₹150) give a line price of
        // 4149 and 8298 for the two. Quick COD then shows 8347.
        Checkout.seedCart(mUid, 101, 2);
        JsonObject fallAndPico = new JsonObject();
        fallAndPico.addProperty("addon_type_value_id", 502);
        fallAndPico.addProperty("notes", "");
        // The add-on is appended to the stored line directly, because seedCart always writes an
        // empty add-on list.
        Checkout.cart(mUid).getAsJsonArray("line_items").get(0).getAsJsonObject().getAsJsonArray("line_item_addons").add(fallAndPico);
        Activity cart = TestSupport.launch(new Intent(mApp, CartActivity.class));
        TestSupport.waitFor(() -> TestSupport.texts(cart).contains("Total: ₹8298"));
        assertTrue(TestSupport.texts(cart).toString(), TestSupport.texts(cart).containsAll(
                Arrays.asList("Fall and Pico: ", "₹150", " ₹4149", " ₹8298")));

        Checkout.keepAddresses(mUid);
        cart.findViewById(R.id.codButton).performClick();
        Activity cod = TestSupport.next(cart);
        TestSupport.waitFor(() -> "Place Order for ₹8347".equals(((TextView) cod.findViewById(R.id.placeOrderButton)).getText().toString()));
    }
}
