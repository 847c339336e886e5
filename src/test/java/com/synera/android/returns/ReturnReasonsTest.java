/*
 * Covers choosing reasons for products ticked on an order's details screen and submitting the
 * return, with user 0 signed in before each test. The reasons helper opens order SYN1001 the way
 * its push does, ticks the given products and taps the matching designer order's Return Products
 * button. Each test then picks per-product reasons, may attach a camera photo, chooses a return
 * method and submits. Results are read back from the server's returns store, and the screen or
 * dialog that follows leads to either pending returns or the refund bank form.
 */
package com.synera.android.returns;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synera.android.R;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.BankFormActivity;
import com.synera.android.ui.activities.OrderInformationActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ReturnReasonsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the products ticked on an order's screen get their reasons and are returned. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp") // room for every product of the order
public class ReturnReasonsTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
        // Every test here acts as user 0, whose returns are read back under that user's key.
        TestSupport.signIn(0);
    }

    /**
     * The order SYN1001 as its push opens it; ticks products (0: the saree of one designer, 1 and
     * 2: the kurta and the anarkali of another) and taps that designer order's Return.
     */
    private static Activity reasons(int... products) {
        // The type and orderNumber extras open the order screen as its push does; the screen is
        // ready once all three product radio buttons are shown.
        Activity order = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), OrderInformationActivity.class)
                .putExtra("type", "OrderDetail").putExtra("orderNumber", "SYN1001"));
        Screens.waitFor(() -> Screens.views(order, R.id.selectProductRadioButton).size() == 3);
        for (int product : products) {
            Screens.views(order, R.id.selectProductRadioButton).get(product).performClick();
        }
        // The first Return Products button belongs to product 0's designer and the second to
        // products 1 and 2, so the first ticked product chooses the button. For example,
        // reasons(1, 2) clicks button index 1.
        Screens.withText(order, "Return Products").get(products[0] == 0 ? 0 : 1).performClick();
        Activity reasons = TestSupport.next(order);
        assertTrue(reasons instanceof ReturnReasonsActivity);
        // Returns only after the reasons screen shows its product layout.
        Screens.waitFor(() -> reasons.findViewById(R.id.returnProductLL).isShown());
        return reasons;
    }

    private static Spinner reasonSpinner(Activity reasons, int product) {
        // The index counts only the products ticked on the order screen, so for reasons(1, 2)
        // index 0 is the kurta and index 1 the anarkali.
        return (Spinner) Screens.views(reasons, R.id.orderCancelReasonSpinner).get(product);
    }

    @Test
    public void oneProductIsReturnedWithItsReason() {
        Activity reasons = reasons(1);
        assertTrue(TestSupport.texts(reasons).contains("Blue Cotton Kurta"));
        // A size reason needs no photo. With Replacement chosen, the submit leads to the pending
        // returns tab with a toast asking the user to fill in the details there.
        Screens.pick(reasonSpinner(reasons, 0), "Size does not fit");
        Screens.withText(reasons, "Replacement").get(0).performClick();
        TestSupport.tap(reasons.findViewById(R.id.returnProductRippleView));
        Screens.waitFor(() -> shadowOf(reasons).peekNextStartedActivity() != null);
        Intent pending = shadowOf(reasons).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), pending.getComponent().getClassName());
        assertEquals("pending_returns", pending.getStringExtra("target"));
        assertEquals("Please go to Pending Returns tab to fill in the details", Screens.toast());

        // The saved return's first designer order holds the return type and the line item with its
        // id and reason.
        JsonObject rdo = Screens.lastReturn("asha@example.com").getAsJsonArray("designer_orders").get(0).getAsJsonObject();
        assertEquals("Replacement", rdo.get("return_type").getAsString());
        assertEquals(3003, rdo.getAsJsonArray("line_items").get(0).getAsJsonObject().get("line_item_id").getAsInt());
        assertEquals("Size does not fit", rdo.getAsJsonArray("line_items").get(0).getAsJsonObject().get("return_reason").getAsString());
    }

    @Test
    public void severalProductsAreReturnedWithTheirPhotoAndTheRefundAsksForTheBank() {
        Activity reasons = reasons(1, 2);
        Screens.pick(reasonSpinner(reasons, 0), "Quality not as expected");
        Screens.pick(reasonSpinner(reasons, 1), "Damaged product");
        // Granting CAMERA first lets the capture row start the camera for a result straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestSupport.tap(Screens.views(reasons, R.id.improperProductImageCaptureRippleView).get(0));
        Intent camera = shadowOf(reasons).getNextStartedActivityForResult().intent;
        // Consumes the same start from the plain started-activity queue as well, so the later
        // getNextStartedActivity call returns the bank form.
        shadowOf(reasons).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Answers with a 320 by 240 bitmap in the data extra, the way a camera thumbnail result
        // arrives; it is uploaded as cameraimage.jpg on the second item.
        shadowOf(reasons).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        Screens.withText(reasons, "Refund").get(0).performClick();
        TestSupport.tap(reasons.findViewById(R.id.returnProductRippleView));

        // A refund shows a dialog instead of starting an activity; the wait counts only a dialog
        // that carries the terms text view.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tnCTextView) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Your return request has been received. Your images will be verified first; please add your bank details for the refund.",
                ((TextView) done.findViewById(R.id.tnCTextView)).getText().toString());
        JsonObject created = Screens.lastReturn("asha@example.com");
        JsonArray items = created.getAsJsonArray("designer_orders").get(0).getAsJsonObject().getAsJsonArray("line_items");
        // Only the second product got a photo, so the first item's image is JSON null.
        assertEquals(2, items.size());
        assertEquals("Quality not as expected", items.get(0).getAsJsonObject().get("return_reason").getAsString());
        assertTrue(items.get(0).getAsJsonObject().get("image").isJsonNull());
        assertEquals("cameraimage.jpg", items.get(1).getAsJsonObject().getAsJsonObject("image").get("filename").getAsString());

        // Pressing OK on the dialog starts the bank form, carrying the new return's id.
        done.findViewById(R.id.okButton).performClick();
        Intent bankForm = shadowOf(reasons).getNextStartedActivity();
        assertEquals(BankFormActivity.class.getName(), bankForm.getComponent().getClassName());
        // The bank form's refund form reads the return it completes under this key.
        assertEquals(created.get("id").getAsString(), bankForm.getStringExtra("Return Id"));
    }

    @Test
    public void reasonsPhotosAndTheReturnMethodAreCheckedFirst() {
        // A wrong-product reason shows the photo section and blocks submission without an image. A
        // size reason then passes that check but fails on the missing return method.
        Activity one = reasons(1);
        Screens.pick(reasonSpinner(one, 0), "Wrong product delivered");
        assertTrue(one.findViewById(R.id.improperProductImageLayout).isShown());
        TestSupport.tap(one.findViewById(R.id.returnProductRippleView));
        assertTrue(TestSupport.texts(one).contains("Please upload the image"));
        Screens.pick(reasonSpinner(one, 0), "Size does not fit");
        TestSupport.tap(one.findViewById(R.id.returnProductRippleView));
        Screens.waitFor(() -> TestSupport.texts(one).contains("Please select your preferred return method"));

        // A second reasons screen opens on the same order with two products; the colour reason for
        // the second product demands a photo even with Coupon chosen.
        Activity several = reasons(1, 2);
        Screens.pick(reasonSpinner(several, 1), "Colour differs from the picture");
        Screens.withText(several, "Coupon").get(0).performClick();
        TestSupport.tap(several.findViewById(R.id.returnProductRippleView));
        Screens.waitFor(() -> TestSupport.texts(several).contains("Please input image for your product"));
        // Without a reason for the kurta the server refuses the return.
        Screens.pick(reasonSpinner(several, 1), "Size does not fit");
        // The first product still lacks a reason, so the server refuses the return: nothing starts
        // and user 0's returns store still holds three entries.
        TestSupport.tap(several.findViewById(R.id.returnProductRippleView));
        Screens.waitFor(() -> TestSupport.texts(several).contains("Please check the details you entered"));
        assertFalse(shadowOf(several).peekNextStartedActivity() != null);
        assertEquals(3, TestSupport.server().store("returns").getAsJsonObject().getAsJsonArray("asha@example.com").size());
    }
}
