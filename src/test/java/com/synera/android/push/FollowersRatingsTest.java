/*
 * Drives a followers_ratings push end to end under Robolectric. PushTest.push delivers the push,
 * and PushTest.open taps the notification it posted. The test then checks that the resulting
 * UserReviewNotificationActivity lists only the followed user's own reviews, and that tapping a
 * review row starts the product screen for that review. TestSupport.fresh runs first so that state
 * from other tests cannot affect the result.
 */
package com.synera.android.push;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.synera.android.R;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.ProductDetailActivity;
import com.synera.android.ui.activities.UserReviewNotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A followers_ratings push: its tap shows the followed user's ratings and reviews. */
@RunWith(RobolectricTestRunner.class)
public class FollowersRatingsTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void pushShowsTheFollowedUsersReviewsAndOneOpensItsProduct() {
        TestSupport.signIn(0);
        PushTest.push("bundleFrom", "Clevertap", "type", "followers_ratings", "notificationMainTitle", "Ravi rated two designs",
                "message", "See what Ravi thought", "user_id", "ravi@example.com", "user_name", "Ravi");
        // posted().get(0) depends on the fresh state leaving this push as the first and only
        // posted notification.
        Activity reviews = PushTest.open(PushTest.posted().get(0));
        assertTrue(reviews instanceof UserReviewNotificationActivity);

        // The review texts appear only after loading finishes, so the test polls for one product
        // title before it checks the rest of the screen in a single containsAll.
        TestSupport.waitFor(() -> TestSupport.texts(reviews).contains("Red Silk Saree"));
        assertTrue(TestSupport.texts(reviews).containsAll(Arrays.asList("Ravi's ratings and reviews", "4.5/5.0 based on 2 ratings",
                "Rich colour and neat zari work.", "Ivory Embroidered Dupatta", "Soft and light, a little sheer.")));
        // Others' reviews of the same designs are not his.
        assertFalse(TestSupport.texts(reviews).contains("Beautiful drape, the colour is exactly as shown."));

        // Taps the first row inside reviewsLL; the assertions below require that this row's tap
        // starts ProductDetailActivity with productId 101.
        TestSupport.tap(((ViewGroup) reviews.findViewById(R.id.reviewsLL)).getChildAt(0));
        Intent product = shadowOf(reviews).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("productId"));
    }
}
