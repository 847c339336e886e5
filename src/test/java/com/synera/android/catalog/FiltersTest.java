/*
 * Each test opens a ProductListingActivity for one collection, opens the filter screen from its
 * filters button, taps group titles and choices by their shown text, and checks the query string
 * returned in filterQueryParams and the "Filtered by" line the listing shows once it receives the
 * result. openFilters records the request intent that backToListing delivers the result against,
 * so it must come first in each round. Every tap can make the server send narrowed columns, so
 * tests wait for those reloads before they assert.
 */
package com.synera.android.catalog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synera.android.R;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.ProductListingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A listing's filters: chosen in FiltersColumnActivity against the server, handed back on apply. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    private Activity mListing;
    /**
     * Set by each openFilters call and overwritten by the next; backToListing uses it to deliver
     * the result.
     */
    private Intent mFiltersRequest;

    @Before
    public void setUp() {
        TestSupport.fresh();
        // A listing of the whole catalogue, as a home tag opens it.
        mListing = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), ProductListingActivity.class)
                .putExtra("title", "New Arrivals").putExtra("key", "collection").putExtra("value", "new-arrivals")
                .putExtra("Source", "Banner"));
    }

    private Activity openFilters() {
        // A click on a disabled button does nothing, so this waits until the button is enabled.
        TestSupport.waitFor(() -> mListing.findViewById(R.id.filtersButton).isEnabled());
        mListing.findViewById(R.id.filtersButton).performClick();
        // peek leaves the started intent queued, so TestSupport.next(mListing) can still launch
        // it.
        mFiltersRequest = shadowOf(mListing).peekNextStartedActivityForResult().intent;
        return TestSupport.next(mListing);
    }

    /** The filter screen finished: its result goes back to the listing. */
    private void backToListing(Activity filters) {
        assertTrue(filters.isFinishing());
        // Delivers the screen's result code and intent to the listing as if it had just returned.
        shadowOf(mListing).receiveResult(mFiltersRequest, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
    }

    /** A tap on a shown text (a filter title or choice), a moment after the last one. */
    static void tap(Activity activity, String text) {
        // Advances the clock 400 ms before every tap, spacing taps apart in time.
        TestSupport.advance(Duration.ofMillis(400));
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text containing the given one, ignoring case, so "Sarees"
        // also finds "Silk Sarees"; the exact comparison and isShown pick the visible view with
        // exactly this text.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && ((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                // Runs the work the click posted to the main looper before the test goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure lists every shown text, so a missing or renamed choice is easy to see.
        throw new AssertionError("no " + text + " in " + TestSupport.texts(activity));
    }

    private static boolean ticked(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // True only when exactly one view contains the text and it is a ticked CheckBox.
        return found.size() == 1 && ((CheckBox) found.get(0)).isChecked();
    }

    private static void applyPincode(Activity filters, String pincode) {
        // Once the last choice's reload is in: it replaces the filter columns.
        TestSupport.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        ((EditText) filters.findViewById(R.id.pincode_edit_text)).setText(pincode);
        // The button checks the typed pincodes; a rejected entry shows a toast instead.
        TestSupport.tap((RippleView) filters.findViewById(R.id.pincode_button_rippleview));
    }

    @Test
    public void choosingFiltersAndApplyingReturnsThem() {
        Activity filters = openFilters();
        // The five group titles all appear when the screen first opens.
        assertTrue(TestSupport.texts(filters).containsAll(java.util.Arrays.asList("Cash On Delivery", "Price", "Discount", "Designer", "Category")));

        tap(filters, "Designer");
        tap(filters, "Anaya Studio");
        tap(filters, "Kora Crafts");
        tap(filters, "Price");
        // The server answers again with the designers chosen: their designs' price ranges only.
        TestSupport.waitFor(() -> !TestSupport.texts(filters).contains("6000 and above") && TestSupport.texts(filters).contains("Under 1000"));
        tap(filters, "1000 - 2999");
        tap(filters, "Cash On Delivery");
        applyPincode(filters, "400001");
        TestSupport.tap((RippleView) filters.findViewById(R.id.applyRippleView));

        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        // Order in the string: price range, then designer ids, then pincode; the Cash On Delivery
        // tick adds no key of its own here.
        assertEquals("&min_price=1000&max_price=2999&designer_ids=11,12&pincode=400001",
                shadowOf(filters).getResultIntent().getStringExtra("filterQueryParams"));
        backToListing(filters);
        // The summary lists the COD tick with its pincode first, then the price, then the
        // designers.
        assertTrue(TestSupport.texts(mListing).contains("Filtered by: Cash On Delivery 400001, 1000 - 2999, Anaya Studio, Kora Crafts"));
    }

    @Test
    public void filtersWithoutRangeFiltersOpenAndApplyAChoice() {
        TestSupport.waitFor(() -> mListing.findViewById(R.id.filtersButton).isEnabled());
        mListing.findViewById(R.id.filtersButton).performClick();
        // get, not peek, removes the intent, so a changed copy of it is launched instead.
        mFiltersRequest = shadowOf(mListing).getNextStartedActivityForResult().intent;
        // A listing whose filters came with no range filters hands them on without that key.
        JsonObject noRanges = JsonParser.parseString(mFiltersRequest.getStringExtra("filters")).getAsJsonObject();
        noRanges.remove("range_filters");
        Activity filters = TestSupport.launch(new Intent(mFiltersRequest).putExtra("filters", noRanges.toString()));
        // Without range_filters the Price group is not offered at all.
        assertFalse(TestSupport.texts(filters).contains("Price"));

        tap(filters, "Designer");
        tap(filters, "Anaya Studio");
        TestSupport.tap((RippleView) filters.findViewById(R.id.applyRippleView));
        // One designer gives one id, with no price keys.
        assertEquals("&designer_ids=11", shadowOf(filters).getResultIntent().getStringExtra("filterQueryParams"));
        backToListing(filters);
        assertTrue(TestSupport.texts(mListing).contains("Filtered by: Anaya Studio"));
    }

    @Test
    public void theServerNarrowsEachGroupByTheOthersChoices() {
        Activity filters = openFilters();
        tap(filters, "Price");
        tap(filters, "6000 and above");
        tap(filters, "Designer");
        // With the top price range ticked, the designer column holds only designers with designs
        // in that range.
        TestSupport.waitFor(() -> TestSupport.texts(filters).contains("Meher Weaves") && !TestSupport.texts(filters).contains("Anaya Studio"));
        assertFalse(TestSupport.texts(filters).contains("Kora Crafts"));

        // Unticking the range and giving pincodes: only designers delivering cash on delivery to both.
        tap(filters, "Price");
        TestSupport.waitFor(() -> TestSupport.texts(filters).contains("Under 1000"));
        tap(filters, "6000 and above");
        tap(filters, "Cash On Delivery");
        // Two pincodes separated by a comma are entered as one value.
        applyPincode(filters, "110001,560001");
        tap(filters, "Designer");
        TestSupport.waitFor(() -> TestSupport.texts(filters).contains("Meher Weaves") && !TestSupport.texts(filters).contains("Kora Crafts"));
        assertFalse(TestSupport.texts(filters).contains("Anaya Studio"));
    }

    @Test
    public void clearAndBackReturnNothing() {
        Activity filters = openFilters();
        tap(filters, "Category");
        tap(filters, "Sarees");
        TestSupport.tap((RippleView) filters.findViewById(R.id.applyRippleView));
        backToListing(filters);

        // The filters open again as applied; back leaves the listing's filters as they were.
        Activity again = openFilters();
        tap(again, "Category");
        // The screen reopens with the applied choice ticked again.
        assertTrue(ticked(again, "Sarees"));
        again.onBackPressed();
        // Back returns RESULT_CANCELED, so the listing keeps its "Filtered by: Sarees" line.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        backToListing(again);
        assertTrue(TestSupport.texts(mListing).contains("Filtered by: Sarees"));

        // Clear unticks everything and loads the filters afresh; applying then returns no choice.
        Activity cleared = openFilters();
        tap(cleared, "Category");
        TestSupport.tap((RippleView) cleared.findViewById(R.id.clearRippleView));
        // Clear reloads the columns, so the wait is for the choice to be shown again but unticked.
        TestSupport.waitFor(() -> TestSupport.texts(cleared).contains("Sarees") && !ticked(cleared, "Sarees"));
        assertFalse(cleared.isFinishing());
        TestSupport.tap((RippleView) cleared.findViewById(R.id.applyRippleView));
        // Nothing chosen gives an empty string, and the listing then shows "No filters applied".
        assertEquals("", shadowOf(cleared).getResultIntent().getStringExtra("filterQueryParams"));
        backToListing(cleared);
        assertTrue(TestSupport.texts(mListing).contains("No filters applied"));
    }

    @Test
    public void pincodesAreCheckedBeforeTheyFilter() {
        Activity filters = openFilters();
        applyPincode(filters, "");
        assertEquals("Field Cannot be Empty.", ShadowToast.getTextOfLatestToast());
        // "11000" has five characters, so the whole entry is rejected even though the first
        // pincode is valid.
        applyPincode(filters, "400001,11000");
        assertEquals("Invalid Pincode.", ShadowToast.getTextOfLatestToast());
        // One leading and one trailing comma are dropped; every pincode has six characters.
        applyPincode(filters, ",400001,110001,");
        // The field is rewritten with the edge commas dropped before the value is used.
        assertEquals("400001,110001", ((EditText) filters.findViewById(R.id.pincode_edit_text)).getText().toString());
        TestSupport.tap((RippleView) filters.findViewById(R.id.applyRippleView));
        assertEquals("&pincode=400001,110001", shadowOf(filters).getResultIntent().getStringExtra("filterQueryParams"));
    }
}
