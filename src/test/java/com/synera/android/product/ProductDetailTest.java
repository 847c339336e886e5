/*
 * Tests the product screen opened by a design id, a web link or from recents. It covers details
 * and prices in the design's currency, COD checks for a pincode, similar designs, reviews, sizes
 * and add-ons going into the cart, the deal countdown, quick COD, stock limits, the wishlist,
 * recents, sharing, and ordering through WhatsApp. open() waits for the "Specification" text as
 * the sign that the screen has loaded. Tests seed or read server state with
 * TestSupport.server().store, mostly keyed by the signed-in email. The helpers bar() and withId()
 * find views in the bottom bar and in dialog trees where a plain findViewById does not reach.
 */
package com.synera.android.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synera.android.R;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.ReviewsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product screen, opened with a design's id as the listings, pushes and returns open it. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    public static Activity open(String designId) {
        // The listingType and Source extras are those a feed listing sends. The recents test shows
        // that listingType changes what opening does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("productId", designId).putExtra("listingType", "Feed Products List").putExtra("Source", "Feed");
        Activity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> TestSupport.texts(activity).contains("Specification"));
        return activity;
    }

    private static JsonArray cartLines() {
        JsonObject carts = TestSupport.server().store("carts").getAsJsonObject();
        // Returns an empty array when the user has no cart yet, so size checks read 0 before the
        // first add.
        return carts.has("asha@example.com") ? carts.getAsJsonObject("asha@example.com").getAsJsonArray("line_items") : new JsonArray();
    }

    @Test
    public void showsTheDesignWithPricesSizesPoliciesAndSizeChart() throws ReflectiveOperationException {
        Activity activity = open("102");
        List<String> texts = TestSupport.texts(activity);
        for (String shown : new String[]{"Blue Cotton Kurta", "Sold by: Kora Crafts", "₹ 1199", "₹ 1599", "25% OFF", "S", "M", "L", "XL", "based on 2 ratings"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(3).select();
        TestSupport.waitFor(() -> TestSupport.texts(activity).toString().contains("returned within 7 days"));

        activity.findViewById(R.id.size_chart).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        List<String> chart = TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(chart.toString(), chart.contains("Chest\n(in)") && chart.contains("42"));

        // The app is killed behind the open chart: the screen comes back with it.
        android.os.Bundle state = new android.os.Bundle();
        // Saves the state while the chart is open. It then clears the fragment's static
        // sSizeChart, so the rebuilt activity can only get the chart back from the saved Bundle.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        java.lang.reflect.Field kept = com.synera.android.ui.fragments.VariantSizeChartDialogFragment.class.getDeclaredField("sSizeChart");
        kept.setAccessible(true);
        kept.set(null, null);
        // The same intent with the saved state stands for the process being recreated. The chart
        // texts are then read from the newest dialog.
        Robolectric.buildActivity(ProductDetailActivity.class, activity.getIntent()).setup(state);
        chart = TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(chart.toString(), chart.contains("Chest\n(in)") && chart.contains("42"));
    }

    @Test
    public void aWebPageOfADesignOpensThatDesign() {
        // Two hosts, one with a query string. Both paths end in the slug of design 102, which must
        // open.
        for (String page : new String[]{"https://www.storefront.example/designers/kora-crafts/designs/blue-cotton-kurta-102?utm_source=mail",
                "https://m.storefront.example/designers/kora-crafts/designs/blue-cotton-kurta-102"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                    .putExtra("webDeepLink", page).putExtra("Source", "webview");
            Activity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
            TestSupport.waitFor(() -> TestSupport.texts(activity).contains("Blue Cotton Kurta"));
        }
    }

    @Test
    public void pricesShowInTheDesignsCurrency() {
        // The fourth design in the store, which open("104") then shows. Its currency symbol and
        // prices are changed before opening.
        JsonObject design = TestSupport.server().store("designs").getAsJsonArray().get(3).getAsJsonObject();
        design.addProperty("hex_symbol", "0024");
        design.addProperty("price", 14.5);
        design.addProperty("discount_price", 12.25);
        design.addProperty("discount_percent", 15.5);
        List<String> texts = TestSupport.texts(open("104"));
        // Decimal prices and percent show as they are: 12.25, 14.5 and 15.5% OFF.
        assertTrue(texts.toString(), texts.contains("$ 12.25") && texts.contains("$ 14.5") && texts.contains("15.5% OFF"));

        // Rupees drop the paise and an undiscounted design shows one price.
        design.addProperty("hex_symbol", "20B9");
        design.addProperty("price", 899.9);
        design.addProperty("discount_price", 899.9);
        texts = TestSupport.texts(open("104"));
        // 899.9 shows as "₹ 899", so rupee prices are cut to whole rupees, not rounded to 900.
        // Equal price and discount price remove the percent label.
        assertTrue(texts.toString(), texts.contains("₹ 899") && !texts.contains("15.5% OFF"));
    }

    @Test
    public void codIsCheckedForTheTypedPincode() {
        Activity activity = open("101");
        EditText pincode = activity.findViewById(R.id.txtCheckCod);
        TextView answer = activity.findViewById(R.id.txtAvailable);
        // 682031 is a COD pincode in the store, and 600001 is one without COD.
        pincode.setText("682031");
        TestSupport.tap(activity.findViewById(R.id.check_cod_ripple_view));
        TestSupport.waitFor(() -> answer.isShown() && answer.getText().toString().equals(activity.getString(R.string.cod_available)));

        pincode.setText("600001");
        TestSupport.tap(activity.findViewById(R.id.check_cod_ripple_view));
        TestSupport.waitFor(() -> answer.isShown() && answer.getText().toString().equals(activity.getString(R.string.cod_unavailable)));

        // Four digits with spaces is not a valid pincode, so the answer view hides and the invalid
        // text shows.
        pincode.setText(" 6820 ");
        TestSupport.tap(activity.findViewById(R.id.check_cod_ripple_view));
        assertFalse(answer.isShown());
        assertTrue(TestSupport.texts(activity).contains(activity.getString(R.string.invalid_pincode)));
    }

    @Test
    public void similarDesignsAreShownAndOpen() {
        Activity activity = open("101");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 2);
        // Scrolling to the last position makes that card bind, so its title can be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestSupport.waitFor(() -> TestSupport.texts(activity).contains("Gold Plated Jhumkas"));
        View card = TestSupport.withText(list, "Gold Plated Jhumkas");
        // The text view is nested inside the card. Climbing parents to the rippleView reaches the
        // view that handles the tap.
        while (card.getId() != R.id.rippleView) {
            card = (View) card.getParent();
        }
        TestSupport.tap(card);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The opened design id travels as the string "104", not a number.
        assertEquals("104", opened.getStringExtra("productId"));
    }

    @Test
    public void reviewsOpenTheirListAndOnlyABuyerMayWriteOne() {
        Activity activity = open("101");
        activity.findViewById(R.id.reviews_container).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Reviews get the design id as an int extra, unlike productId.
        assertEquals(101, intent.getIntExtra("design_id", 0));
        Activity reviews = TestSupport.launch(intent);
        assertTrue(reviews instanceof ReviewsListActivity);
        TestSupport.waitFor(() -> TestSupport.texts(reviews).contains("Kavya R"));

        TestSupport.signIn(0);
        // An empty order list for the user means they bought nothing, so tapping the ratings gives
        // the purchase-history message instead of a form.
        TestSupport.server().store("orders").getAsJsonObject().add("asha@example.com", new com.google.gson.JsonArray());
        Activity unreviewed = open("103");
        unreviewed.findViewById(R.id.ratingsRL).performClick();
        TestSupport.waitFor(() -> TestSupport.texts(unreviewed).toString().contains("successful purchase history"));

        JsonObject orders = TestSupport.server().store("orders").getAsJsonObject();
        // A delivered order holding design 103 makes the user a buyer, so the next tap opens the
        // review dialog.
        orders.add("asha@example.com", JsonParser.parseString("[{\"id\":1,\"number\":\"SYN1001\",\"state\":\"delivered\","
                + "\"designer_orders\":[{\"id\":1,\"designer_id\":13,\"line_items\":[{\"id\":1,\"design_id\":103,\"quantity\":1}]}]}]"));
        unreviewed.findViewById(R.id.ratingsRL).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.reviewRatingBar) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.RatingBar) dialog.findViewById(R.id.reviewRatingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.reviewEditText)).setText("Rich colour and neat stitching.");
        dialog.findViewById(R.id.submitReviewButton).performClick();
        // Waits until the store has exactly one review for 103, which also shows a single submit
        // posted once.
        TestSupport.waitFor(() -> TestSupport.server().store("reviews").getAsJsonObject().has("103")
                && TestSupport.server().store("reviews").getAsJsonObject().getAsJsonArray("103").size() == 1);
        JsonObject review = TestSupport.server().store("reviews").getAsJsonObject().getAsJsonArray("103").get(0).getAsJsonObject();
        assertEquals("Asha Rao", review.get("reviewers_name").getAsString());
        assertEquals(4, review.get("rating").getAsInt());
    }

    public static View bar(Activity activity, int button) {
        // The bottom bar is the last child of the container's parent, and the button is looked up
        // inside it.
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.container).getParent();
        return screen.getChildAt(screen.getChildCount() - 1).findViewById(button);
    }

    /**
     * Depth-first, adding a parent before its children, in child order. The tests pick spinners by
     * index in this order.
     */
    private static List<View> withId(View root, int id, List<View> found) {
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                withId(((ViewGroup) root).getChildAt(i), id, found);
            }
        }
        return found;
    }

    @Test
    public void aSizeInStockMustBeChosenBeforeTheDesignGoesToTheCart() {
        TestSupport.signIn(0);
        Activity activity = open("102");
        bar(activity, R.id.addToCartButton).performClick();
        // With no size chosen, adding prompts for a size.
        TestSupport.waitFor(() -> TestSupport.texts(activity).contains("Select your size"));
        ((View) TestSupport.withText(activity.findViewById(R.id.recyclerView), "XL").getParent()).performClick();
        bar(activity, R.id.addToCartButton).performClick();
        TestSupport.advance(java.time.Duration.ofSeconds(1));
        // XL was tapped but nothing was added after a 1 s wait, so that size cannot go to the
        // cart.
        assertEquals(0, cartLines().size());

        ((View) TestSupport.withText(activity.findViewById(R.id.recyclerView), "M").getParent()).performClick();
        bar(activity, R.id.addToCartButton).performClick();
        TestSupport.waitFor(() -> TestSupport.texts(activity).contains("Added to cart"));
        assertEquals(1, cartLines().size());
        // Size M of design 102 is variant 1022.
        assertEquals(1022, cartLines().get(0).getAsJsonObject().get("variant_id").getAsInt());
    }

    @Test
    public void addonsChosenInTheCustomizationGoWithTheLine() {
        TestSupport.signIn(0);
        Activity activity = open("101");
        bar(activity, R.id.addToCartButton).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.doneButton) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) withId(dialog.getWindow().getDecorView(), R.id.main_addon_spinner, new ArrayList<>()).get(1)).setSelection(1);
        TestSupport.waitFor(() -> withId(dialog.getWindow().getDecorView(), R.id.main_addon_spinner, new ArrayList<>()).size() == 3);
        ((android.widget.Spinner) withId(dialog.getWindow().getDecorView(), R.id.main_addon_spinner, new ArrayList<>()).get(2)).setSelection(2);
        TestSupport.advance(java.time.Duration.ofMillis(100));
        dialog.findViewById(R.id.doneButton).performClick();
        TestSupport.waitFor(() -> cartLines().size() == 1);
        JsonArray addons = cartLines().get(0).getAsJsonObject().getAsJsonArray("line_item_addons");
        assertEquals(501, addons.get(0).getAsJsonObject().get("addon_type_value_id").getAsInt());
        assertEquals(512, addons.get(1).getAsJsonObject().get("addon_type_value_id").getAsInt());
        assertEquals("Standard Stitching Size:size-36, ", addons.get(1).getAsJsonObject().get("notes").getAsString());
    }

    @Test
    public void withTheDropdownFlagAddonsArePickedInlineAndGoWithTheLine() {
        // With this flag the add-on spinners sit inline in main_addon_layout, and adding to cart
        // sends them without a dialog.
        TestSupport.remoteConfig("customization_dropdown=true");
        TestSupport.signIn(0);
        Activity activity = open("101");
        View addons = activity.findViewById(R.id.main_addon_layout);
        ((android.widget.Spinner) withId(addons, R.id.main_addon_spinner, new ArrayList<>()).get(0)).setSelection(1, false);
        TestSupport.advance(java.time.Duration.ofMillis(100));
        ((android.widget.Spinner) withId(addons, R.id.main_addon_spinner, new ArrayList<>()).get(1)).setSelection(1, false);
        TestSupport.waitFor(() -> withId(addons, R.id.main_addon_spinner, new ArrayList<>()).size() == 3);
        TestSupport.advance(java.time.Duration.ofMillis(100));
        bar(activity, R.id.addToCartButton).performClick();
        TestSupport.waitFor(() -> cartLines().size() == 1);
        JsonArray lineAddons = cartLines().get(0).getAsJsonObject().getAsJsonArray("line_item_addons");
        assertEquals(502, lineAddons.get(0).getAsJsonObject().get("addon_type_value_id").getAsInt());
        assertEquals(512, lineAddons.get(1).getAsJsonObject().get("addon_type_value_id").getAsInt());
        assertEquals("Standard Stitching Size:size-32, ", lineAddons.get(1).getAsJsonObject().get("notes").getAsString());
    }

    @Test
    public void theDealCountdownShowsWhileTheDesignersOfferRuns() {
        TestSupport.remoteConfig("promotion_message=Deal ends in");
        Activity activity = open("101");
        TextView counter = activity.findViewById(R.id.countDownTimerTextViewCounter);
        // The pattern needs a leading space and a digit, which shows the counter has started
        // ticking.
        TestSupport.waitFor(() -> counter.getText().toString().matches(" .*\\d.*"));
        assertEquals("Deal ends in", ((TextView) activity.findViewById(R.id.countDownTimerTextView)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red_wishlist), counter.getCurrentTextColor());

        JsonArray offers = TestSupport.server().store("offers").getAsJsonObject().getAsJsonArray("offers");
        // After the second offer is removed, design 102 shows no counter.
        offers.remove(1);
        Activity noOffer = open("102");
        assertEquals(View.GONE, noOffer.findViewById(R.id.countDownTimerTextViewCounter).getVisibility());
    }

    @Test
    public void buyNowOpensTheCartAndQuickCodOpensQuickCodForACodPincode() {
        TestSupport.signIn(0);
        Activity activity = open("104");
        // Buy now adds the design as one cart line and starts CartActivity.
        bar(activity, R.id.buyNowButton).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent cart = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.synera.android.ui.activities.CartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals(1, cartLines().size());

        TestSupport.tap(activity.findViewById(R.id.quickCodOrderButtonRippleView));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText has no id, so it is found by type among the views with NO_ID.
        EditText input = (EditText) withId(dialog.getWindow().getDecorView(), View.NO_ID, new ArrayList<>()).stream()
                .filter(v -> v instanceof EditText).findFirst().get();
        input.setText("5600");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // 5600 is too short. The toast shows and the dialog stays open for another try.
        assertEquals(activity.getString(R.string.invalid_pincode), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        input.setText("110092");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // 110092 is a valid pincode without COD, so only the toast shows and the cart keeps one
        // line.
        TestSupport.waitFor(() -> activity.getString(R.string.cod_unavailable).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(1, cartLines().size());

        TestSupport.tap(activity.findViewById(R.id.quickCodOrderButtonRippleView));
        // A second tap makes a new dialog, so the wait is for an instance other than the first.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        android.support.v7.app.AlertDialog again = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) withId(again.getWindow().getDecorView(), View.NO_ID, new ArrayList<>()).stream()
                .filter(v -> v instanceof EditText).findFirst().get()).setText("560001");
        again.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent quickCod = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.synera.android.ui.activities.QuickCodActivity.class.getName(), quickCod.getComponent().getClassName());
        assertEquals("560001", quickCod.getStringExtra("pincode"));
        assertEquals("Quick COD", quickCod.getStringExtra("Source"));
        // 560001 has COD: the design is added as a second line, QuickCodActivity starts with the
        // pincode, and the address is kept in preferences.
        assertEquals(2, cartLines().size());
        assertTrue(new com.synera.android.Utils.SharedPreferencesManager(activity).getAddresses().contains("12 MG Road"));
    }

    @Test
    public void soldOutDesignsOfferNoBuyingAndTheServerRefusesMoreThanItsStock() {
        Activity soldOut = open("106");
        // Design 106 is sold out: the bar shows the out-of-stock button and hides add to cart.
        assertEquals(View.VISIBLE, bar(soldOut, R.id.outOfStockButton).getVisibility());
        assertEquals(View.GONE, bar(soldOut, R.id.addToCartButton).getVisibility());

        TestSupport.signIn(0);
        Activity activity = open("103");
        // The stock is set to 0 after the screen has loaded, so only the server's refusal at add
        // time stops the purchase.
        TestSupport.server().store("designs").getAsJsonArray().get(2).getAsJsonObject().addProperty("quantity", 0);
        bar(activity, R.id.buyNowButton).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.doneButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.doneButton).performClick();
        TestSupport.waitFor(() -> "quantity is out of stock".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Nothing is added and nothing is started after the refusal.
        assertEquals(0, cartLines().size());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theHeartAddsAndRemovesTheDesignFromTheWishlistOnceSignedIn() {
        Activity signedOut = open("101");
        android.widget.ToggleButton heart = signedOut.findViewById(R.id.wishlistIcon);
        // Signed out, the heart stays unchecked and the login toast shows.
        heart.performClick();
        assertFalse(heart.isChecked());
        assertEquals("Log in to add to Wishlist\n\nConnect using", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        TestSupport.signIn(0);
        Activity activity = open("101");
        android.widget.ToggleButton toggle = activity.findViewById(R.id.wishlistIcon);
        TextView count = activity.findViewById(R.id.wishlistTextView);
        // The user already has one wishlisted design, so the count starts at (1). Adding 101 makes
        // it (2) and removing it gives (1) again.
        assertEquals("(1)", count.getText().toString());
        toggle.performClick();
        TestSupport.waitFor(() -> count.getText().toString().equals("(2)"));
        assertTrue(TestSupport.server().store("wishlists").getAsJsonObject().getAsJsonArray("asha@example.com").contains(new com.google.gson.JsonPrimitive(101)));
        TestSupport.advance(java.time.Duration.ofSeconds(2));
        toggle.performClick();
        TestSupport.waitFor(() -> count.getText().toString().equals("(1)"));
        assertFalse(TestSupport.server().store("wishlists").getAsJsonObject().getAsJsonArray("asha@example.com").contains(new com.google.gson.JsonPrimitive(101)));
    }

    @Test
    public void theFirstTapOnTheHeartOfAWishlistedDesignRemovesIt() {
        TestSupport.signIn(0);
        Activity activity = open("102");
        android.widget.ToggleButton heart = activity.findViewById(R.id.wishlistIcon);
        TextView count = activity.findViewById(R.id.wishlistTextView);
        // 102 is already wishlisted, so the heart starts checked. The first tap removes it,
        // leaving [104].
        assertTrue(heart.isChecked());
        assertEquals("(1)", count.getText().toString());
        heart.performClick();
        TestSupport.waitFor(() -> count.getText().toString().equals("(0)"));
        assertEquals("[104]", TestSupport.server().store("wishlists").getAsJsonObject().get("asha@example.com").toString());
    }

    @Test
    public void openingADesignPutsItFirstInTheRecentsUnlessOpenedFromThem() {
        TestSupport.signIn(0);
        open("104");
        // Opening 104 moves it to the front: [104,105,101]. Opening 101 from the recents listing
        // leaves that order as it is.
        assertEquals("[104,105,101]", TestSupport.server().store("recents").getAsJsonObject().get("asha@example.com").toString());
        Intent fromRecents = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("productId", "101").putExtra("listingType", "Recents Listing");
        Activity activity = Robolectric.buildActivity(ProductDetailActivity.class, fromRecents).setup().get();
        TestSupport.waitFor(() -> TestSupport.texts(activity).contains("Red Silk Saree"));
        assertEquals("[104,105,101]", TestSupport.server().store("recents").getAsJsonObject().get("asha@example.com").toString());
    }

    /** Puts a picture in the image pipeline's disk cache, as a loaded page would have it. */
    private static void cachePicture(String url) throws java.io.IOException {
        // Stores the bytes under the encoded cache key of the URL's request, so a lookup for that
        // URL finds them.
        com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().insert(
                com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(
                        com.facebook.imagepipeline.request.ImageRequest.fromUri(android.net.Uri.parse(url)), null),
                out -> out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
    }

    private static boolean branchSessionOpen() {
        try {
            // initState_ is private, so it is read by reflection. Reflective failures become
            // unchecked so the method can serve as a waitFor condition.
            java.lang.reflect.Field state = io.branch.referral.Branch.class.getDeclaredField("initState_");
            state.setAccessible(true);
            return "INITIALISED".equals(String.valueOf(state.get(io.branch.referral.Branch.getInstance())));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void shareMakesABranchLinkAndSendsItToTheChosenApp() throws Exception {
        Activity activity = open("104");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The image is not cached yet, so sharing stops with the error toast.
        assertEquals("Error Loading Image", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Once the picture has loaded (it sits in the image cache), a Branch link is made for it.
        cachePicture("https://images.synera.example/designs/104.png");
        // Branch makes links only once its session (with the stand-in link service) is open; it
        // opens as the activity starts, and may still be opening here.
        TestSupport.waitFor(ProductDetailTest::branchSessionOpen);
        // Registers an app that takes ACTION_SEND for any type, so the share sheet lists it at
        // position 0.
        android.content.ComponentName messenger = new android.content.ComponentName("com.example.messenger", "com.example.messenger.Share");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("*/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(messenger, filter);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.design.widget.BottomSheetDialog);
        android.widget.ListView apps = (android.widget.ListView) withId(ShadowDialog.getLatestDialog().getWindow().getDecorView(), View.NO_ID, new ArrayList<>())
                .stream().filter(v -> v instanceof android.widget.ListView).findFirst().get();
        apps.performItemClick(null, 0, 0);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(messenger, shared.getComponent());
        // The shared text is the design's title on one line, then the link carrying
        // product_id=104.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT)
                .matches("Gold Plated Jhumkas\\nhttps://bnc\\.lt/\\w+\\?product_id=104"));
    }

    @Test
    public void orderOnWhatsappTakesTheShopsNumberFromTheRunThenSendsTheDesignToWhatsapp() throws Exception {
        TestSupport.signIn(0);
        // These remote config values turn on the WhatsApp button and give the contact number later
        // copied to the clipboard.
        System.setProperty(com.google.firebase.remoteconfig.FirebaseRemoteConfig.VALUES_PROPERTY,
                "order_on_whatsapp=true,synera_contacts=[{\"mobile_number\":\"919800012345\"}]");
        TestSupport.routed(Robolectric.buildActivity(com.synera.android.ui.activities.SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get());
        Activity activity = open("101");
        View orderOnWhatsapp = activity.findViewById(R.id.orderOnWhatsappRippleContainer);
        assertEquals(View.VISIBLE, orderOnWhatsapp.getVisibility());

        // No contacts access yet: the dialog offers to copy the number instead.
        TestSupport.tap(orderOnWhatsapp);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // A zero advance runs the tasks already posted, such as the clipboard copy and the toast.
        TestSupport.advance(java.time.Duration.ZERO);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("919800012345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Please save our number in your contacts", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The next tap sends the loaded picture with the price and the design's link to WhatsApp.
        cachePicture("https://images.synera.example/designs/101.png");
        TestSupport.tap(orderOnWhatsapp);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        // The message carries the price, 3999, and the design's web page link.
        assertEquals("Hi, I'm looking to buy this product for Rs 3999. https://www.storefront.example/designers/anaya-studio/designs/red-silk-saree-101",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
