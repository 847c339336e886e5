package com.synera.android.returns;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.synera.android.R;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.OrderInformationActivity;
import com.synera.android.ui.activities.ReturnProductsDetailActivity;
import com.synera.android.ui.activities.ReturnSelectionActivity;
import com.synera.android.ui.activities.ReturnSuccessActivity;
import com.synera.android.ui.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Random;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: from an order's screen, pick returnable products, give each a reason (and a photo), choose
 * the refund and post the return.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // photos are real bitmaps
public class StartReturnTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
        TestSupport.signIn(0);
        // The app's start stores the largest photo size from the remote config.
        Robolectric.buildActivity(SplashActivity.class).create();
    }

    /** An order's screen as the thank-you screen opens it, then its designer order's Return Products. */
    static Activity returnSelection(String id, String number, int designerOrder) {
        Activity order = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), OrderInformationActivity.class)
                .putExtra("orderId", id).putExtra("orderNumber", number).putExtra("source", "ThankYouActivity"));
        // Waits until there are more than designerOrder buttons, so get(designerOrder) exists. For
        // example, index 1 needs two buttons.
        Screens.waitFor(() -> Screens.withText(order, "Return Products").size() > designerOrder);
        Screens.withText(order, "Return Products").get(designerOrder).performClick();
        // Launches the activity that the click started.
        Activity selection = TestSupport.next(order);
        // Waits for at least one product row to be laid out, so that callers can find the row
        // views.
        Screens.waitFor(() -> ((RecyclerView) selection.findViewById(R.id.orderDetailsReturnRecyclerView)).getChildCount() > 0);
        return selection;
    }

    /** Ticks the shown products with these indexes and goes on to the return details. */
    private static Activity details(Activity selection, int... products) {
        for (int product : products) {
            // The index counts only the radio buttons that are shown, and only tickable products
            // have one (see onlyDeliveredReturnableProductsCanBeTicked).
            Screens.views(selection, R.id.selectProductRadioButton).get(product).performClick();
        }
        TestSupport.tap(selection.findViewById(R.id.returnProductRippleView));
        Activity details = TestSupport.next(selection);
        // The detail screen is ready once the last page exists and shows its one refund-type
        // group.
        Screens.waitFor(() -> refundPage() != null && Screens.views(refundPage(), R.id.refundTypeRadioGroup).size() == 1);
        return details;
    }

    private static View page(int index) {
        // The adapter is static, so this reads the detail screen created most recently.
        return ReturnProductsDetailActivity.mReturnsViewPagerAdapter.getItem(index).getView();
    }

    private static View refundPage() {
        // The refund page is always last. With one ticked product there are 2 pages, so it sits at
        // index 1, which matches the getCurrentPage() of 1 asserted after Next.
        return page(ReturnProductsDetailActivity.getTotalPages() - 1);
    }

    /** Picks a photo from the gallery for a product's page. */
    private static void attachPhoto(Activity details, View page) {
        // Granting the permission first means the tap goes straight to the chooser rather than a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.tap(page.findViewById(R.id.improperProductImageUploadRippleView));
        Intent chooser = shadowOf(details).getNextStartedActivityForResult().intent;
        // startActivityForResult is also recorded as a plain start. This drains that record so
        // later peekNextStartedActivity calls see only the success screen.
        shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The URI's last segment, 77, comes back as the sent filename "77.jpg".
        shadowOf(details).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/77")));
    }

    /** Takes a photo with the camera for a product's page. */
    private static void takePhoto(Activity details, View page, Bitmap photo) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestSupport.tap(page.findViewById(R.id.improperProductImageCaptureRippleView));
        Intent camera = shadowOf(details).getNextStartedActivityForResult().intent;
        shadowOf(details).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's answer carries the bitmap itself in the "data" extra.
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    private static Bitmap noise(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same pixels on every run.
        Random random = new Random(7);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // The OR forces the alpha byte to opaque, so every pixel is a solid colour. Random
            // pixels keep the JPEG from shrinking much.
            pixels[i] = random.nextInt() | 0xff000000;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** The photo the first product will be sent with. */
    private static Bitmap sentPhoto() {
        String base64 = ReturnProductsDetailActivity.getSelectedReturnableProductsList().get(0).getReturnImage().getContent();
        // The app sends the photo as NO_WRAP Base64 JPEG bytes. Decoding them gives back the size
        // that will actually be sent.
        byte[] jpeg = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static void pickBankAccount(View refund, String bank, String branch, String account) {
        // Picking a bank loads that bank's branches, hence the wait before the branch is picked.
        Screens.pick((Spinner) refund.findViewById(R.id.bankNameSearchableSpinner), bank);
        Spinner branches = refund.findViewById(R.id.branchNameSearchableSpinner);
        Screens.waitFor(() -> IntStream.range(0, branches.getCount()).anyMatch(i -> branches.getItemAtPosition(i).equals(branch)));
        Screens.pick(branches, branch);
        EditText ifsc = refund.findViewById(R.id.ifscCodeEditText);
        // Picking a branch fills the IFSC, which is 11 characters long, for example "SBIN0012345".
        Screens.waitFor(() -> ifsc.length() == 11);
        ((EditText) refund.findViewById(R.id.accountNumberEditText)).setText(account);
        ((EditText) refund.findViewById(R.id.accountHolderNameEditText)).setText("Asha Rao");
    }

    @Test
    public void productsAreReturnedForARefundToTheirBankAccount() {
        Activity selection = returnSelection("1001", "SYN1001", 0);
        assertTrue(selection instanceof ReturnSelectionActivity);
        Activity details = details(selection, 0);
        View product = page(0);
        assertTrue(TestSupport.texts(details).contains("Title: Red Silk Saree"));
        // This reason needs a photo, so the photo section appears (checked on the next line).
        Screens.pick((Spinner) product.findViewById(R.id.orderCancelReasonSpinner), "Damaged product");
        assertTrue(product.findViewById(R.id.improperProductImageLayout).isShown());
        attachPhoto(details, product);
        // Next only moves on if the reason and photo are valid; it goes to page 1, the refund
        // page.
        TestSupport.tap(product.findViewById(R.id.next_ripple_view));
        assertEquals(1, ReturnProductsDetailActivity.getCurrentPage());

        View refund = refundPage();
        assertTrue(refund.findViewById(R.id.bankDetailsLayout).isShown());
        pickBankAccount(refund, "State Bank of India", "Koramangala", "30012345678");
        assertEquals("SBIN0012345", ((EditText) refund.findViewById(R.id.ifscCodeEditText)).getText().toString());
        TestSupport.tap(refund.findViewById(R.id.next_ripple_view));
        // The post is asynchronous; the success screen starts only after the server answers.
        Screens.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Activity success = TestSupport.next(details);
        assertTrue(success instanceof ReturnSuccessActivity);
        // The trailing newline is part of the shown text, so it is matched exactly.
        assertTrue(TestSupport.texts(success).contains("Return 5003 has been requested for 1 product of order SYN1001.\n"));
        assertTrue(TestSupport.texts(success).contains("We will check the photos you sent before approving the return.\n"));

        JsonObject created = Screens.lastReturn("asha@example.com");
        assertEquals("Koramangala", created.getAsJsonObject("bank_details").get("branch").getAsString());
        JsonObject rdo = created.getAsJsonArray("designer_orders").get(0).getAsJsonObject();
        assertEquals("Refund", rdo.get("return_type").getAsString());
        JsonObject item = rdo.getAsJsonArray("line_items").get(0).getAsJsonObject();
        assertEquals(3001, item.get("line_item_id").getAsInt());
        assertEquals("Damaged product", item.get("return_reason").getAsString());
        assertEquals("77.jpg", item.getAsJsonObject("image").get("filename").getAsString());
        assertFalse(item.getAsJsonObject("image").get("content").getAsString().isEmpty());
        // The bank account is also saved on its own under the user's email, apart from the return.
        assertEquals("30012345678", TestSupport.server().store("bank_details").getAsJsonObject()
                .getAsJsonObject("asha@example.com").get("account_number").getAsString());
    }

    @Test
    public void onlyDeliveredReturnableProductsCanBeTicked() {
        Activity selection = returnSelection("1001", "SYN1001", 0);
        // The saree can be ticked, the jhumkas (jewellery) cannot.
        assertEquals(1, Screens.views(selection, R.id.selectProductRadioButton).size());
        // The same order's second designer order has two tickable products.
        Activity second = returnSelection("1001", "SYN1001", 1);
        assertEquals(2, Screens.views(second, R.id.selectProductRadioButton).size());

        // Order 1004 is not delivered, so nothing can be ticked and a message shows instead.
        Activity undelivered = returnSelection("1004", "SYN1004", 0);
        assertEquals(0, Screens.views(undelivered, R.id.selectProductRadioButton).size());
        assertTrue(TestSupport.texts(undelivered).contains("No Returnable Products"));
    }

    @Test
    public void quantityIsBoundedAndTheRefundTypeDecidesTheBankForm() {
        Activity details = details(returnSelection("1001", "SYN1001", 0), 0);
        View product = page(0);
        Spinner quantity = product.findViewById(R.id.returnQuantitySpinner);
        // The quantity choices run up to the ordered count: two sarees give "1" and "2".
        assertEquals(2, quantity.getCount());
        Screens.pick(quantity, "2");
        Screens.pick((Spinner) product.findViewById(R.id.orderCancelReasonSpinner), "Size does not fit");
        // This reason needs no photo, so the photo section stays hidden.
        assertFalse(product.findViewById(R.id.improperProductImageLayout).isShown());
        TestSupport.tap(product.findViewById(R.id.next_ripple_view));

        View refund = refundPage();
        assertTrue(TestSupport.texts(details).containsAll(java.util.Arrays.asList("Refund", "Replacement", "Coupon")));
        assertTrue(refund.findViewById(R.id.bankDetailsLayout).isShown());
        Screens.withText(details, "Replacement").get(0).performClick();
        // Only a Refund needs bank details; choosing Replacement hides the form.
        assertFalse(refund.findViewById(R.id.bankDetailsLayout).isShown());
        // One of the two sarees is already being returned.
        TestSupport.tap(refund.findViewById(R.id.next_ripple_view));
        // With one of the two sarees already in a return, only 1 is allowed, so asking for 2 is
        // refused with this range.
        Screens.waitFor(() -> "Return between 1 and 1 of this product".equals(Screens.toast()));
        // The user still has 3 returns, so the refused request stored nothing.
        assertEquals(3, TestSupport.server().store("returns").getAsJsonObject().getAsJsonArray("asha@example.com").size());

        // Back to page 0, lowering the quantity, and posting again succeeds.
        TestSupport.tap(refund.findViewById(R.id.prev_ripple_view));
        Screens.waitFor(() -> ReturnProductsDetailActivity.getCurrentPage() == 0);
        Screens.pick(quantity, "1");
        TestSupport.tap(product.findViewById(R.id.next_ripple_view));
        TestSupport.tap(refund.findViewById(R.id.next_ripple_view));
        Screens.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        JsonObject created = Screens.lastReturn("asha@example.com");
        // A replacement sends no bank details, so they are stored as JSON null.
        assertTrue(created.get("bank_details").isJsonNull());
        assertEquals("Replacement", created.getAsJsonArray("designer_orders").get(0).getAsJsonObject().get("return_type").getAsString());
    }

    @Test
    public void aReasonThatNeedsAPhotoWaitsForOneAndLargePhotosAreScaledDown() {
        Activity details = details(returnSelection("1001", "SYN1001", 1), 0);
        View product = page(0);
        // This reason also needs a photo; Next without one keeps the page at 0 and shows a toast.
        Screens.pick((Spinner) product.findViewById(R.id.orderCancelReasonSpinner), "Wrong product delivered");
        TestSupport.tap(product.findViewById(R.id.next_ripple_view));
        assertEquals("Please upload proper image", Screens.toast());
        assertEquals(0, ReturnProductsDetailActivity.getCurrentPage());

        // 300 by 200 pixels is small enough to be sent as it is.
        takePhoto(details, product, noise(300, 200));
        TestSupport.tap(product.findViewById(R.id.next_ripple_view));
        assertEquals(1, ReturnProductsDetailActivity.getCurrentPage());
        Bitmap sent = sentPhoto();
        assertEquals(300, sent.getWidth()); // a small photo goes as it is
        assertEquals(200, sent.getHeight());

        // Goes back to page 0 to replace the photo with a large one.
        TestSupport.tap(refundPage().findViewById(R.id.prev_ripple_view));
        Screens.waitFor(() -> ReturnProductsDetailActivity.getCurrentPage() == 0);
        takePhoto(details, product, noise(2000, 1500));
        TestSupport.tap(product.findViewById(R.id.next_ripple_view));
        sent = sentPhoto();
        // Above 1,000,000 bytes a photo is scaled to fit the 800 px the app start stored, keeping its shape.
        assertEquals(800, sent.getWidth());
        // Scaling 2000 by 1500 to fit 800 divides both sides by 2.5, which gives 800 by 600.
        assertEquals(600, sent.getHeight());
    }
}
