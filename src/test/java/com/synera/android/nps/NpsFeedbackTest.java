/*
 * Runs the NPS survey for an order and the line-item review screen that follows it under
 * Robolectric. Each screen is opened with push-style extras, and the tests check both what it
 * shows and what the server store records under the order number. The until and tap helpers move
 * the clock in 100 ms steps so the screens' posted delays can run. Tests may seed a rating or a
 * review into the store before submitting, and the order of steps matters: the survey must start
 * the reviews screen before TestSupport.next can take it.
 */
package com.synera.android.nps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.synera.android.R;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.LineItemReviewActivity;
import com.synera.android.ui.activities.NpsFeedbackActivity;
import com.synera.android.ui.activities.TabbedHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The NPS survey of an order (from its push) and the reviews of the order's line items after it. */
@RunWith(RobolectricTestRunner.class)
public class NpsFeedbackTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test builds its own activities and store state from this
        // starting point.
        TestSupport.fresh();
    }

    /** Waits while letting time pass, for the screens' posted delays (300 ms, 1.5 s). */
    private static void until(BooleanSupplier done) {
        // Each poll moves the clock 100 ms before checking, so a 1.5 s delay takes about fifteen
        // polls. A condition that is already true still costs one step.
        TestSupport.waitFor(() -> {
            TestSupport.advance(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** A tap, then the frame that lays out what it showed. */
    private static void tap(View view) {
        view.performClick();
        // The 100 ms advance lets posted layout and click work run, so a later findViewById or
        // text check sees what the tap showed.
        TestSupport.advance(Duration.ofMillis(100));
    }

    /**
     * Builds the extras a push carries: source, type, order number, email and token. The same
     * bundle serves both the home screen, which forwards to the survey, and the survey screen
     * opened directly; the to argument picks which activity gets it.
     */
    private static Intent push(Class<?> to, String order, String token) {
        Bundle push = new Bundle();
        push.putString("bundleFrom", "Clevertap");
        push.putString("type", "NPS_FeedBack");
        push.putString("order_number", order);
        push.putString("user_email", "asha@example.com");
        push.putString("token", token);
        return new Intent(RuntimeEnvironment.getApplication(), to).putExtras(push);
    }

    /** The survey screen opened with the push's extras, once the order's status is known. */
    private static Activity survey(String order, String token) {
        // setup() drives create, start and resume. The wait accepts either the form or the message
        // view, so this helper also covers orders that end on a message instead of a survey.
        Activity nps = Robolectric.buildActivity(NpsFeedbackActivity.class, push(NpsFeedbackActivity.class, order, token)).setup().get();
        until(() -> nps.findViewById(R.id.feedback_layout).isShown() || nps.findViewById(R.id.feedBackMessage).isShown());
        return nps;
    }

    /**
     * radio is the view id of one rating button. After submit it waits until a started activity is
     * recorded, then TestSupport.next returns that next screen.
     */
    private static Activity rateAndSubmit(Activity nps, int radio) {
        tap(nps.findViewById(radio));
        tap(nps.findViewById(R.id.submit_button));
        until(() -> shadowOf(nps).peekNextStartedActivity() != null);
        return TestSupport.next(nps);
    }

    private static JsonObject order(String number) {
        // Returns the order's object from the store. Tests also call addProperty or add on it to
        // seed state before a submission.
        return TestSupport.server().store("surveys").getAsJsonObject().getAsJsonObject("orders").getAsJsonObject(number);
    }

    private static View row(Activity activity, int list, int position) {
        // getChildAt takes an index among laid-out children, not an adapter position, so this only
        // reaches rows that are on screen.
        return ((RecyclerView) activity.findViewById(list)).getChildAt(position);
    }

    @Test
    public void surveyFromPushSavesTheRatingAndAnswersThenAsksForReviews() {
        // The home screen gets the push extras and should start the survey, which TestSupport.next
        // picks up.
        Activity home = Robolectric.buildActivity(TabbedHomeActivity.class, push(TabbedHomeActivity.class, "SYN1001", "nps-7d41c2")).setup().get();
        Activity nps = TestSupport.next(home);
        assertTrue(nps instanceof NpsFeedbackActivity);
        until(() -> nps.findViewById(R.id.feedback_layout).isShown());
        assertTrue(TestSupport.texts(nps).contains("How likely are you to recommend Synera to a friend?"));

        // A rating of 3 brings up the question group headed by the "What went wrong?" text.
        tap(nps.findViewById(R.id.bg_radioButton3));
        assertTrue(TestSupport.texts(nps).contains("Sorry to hear that. What went wrong?"));
        // Answering yes to the first question is stored as {"1":"yes"}, as the assertion below
        // shows.
        tap(row(nps, R.id.questionnaire_list, 0).findViewById(R.id.radio_yes));
        tap(nps.findViewById(R.id.submit_button));
        until(() -> shadowOf(nps).peekNextStartedActivity() != null);

        assertEquals(3, order("SYN1001").get("rating").getAsInt());
        assertEquals("{\"1\":\"yes\"}", order("SYN1001").get("answers").toString());
        Activity reviews = TestSupport.next(nps);
        assertTrue(reviews instanceof LineItemReviewActivity);
        // "- 1/2 -" is the counter for the first of the order's two line items.
        assertTrue(TestSupport.texts(reviews).containsAll(List.of("- 1/2 -", "Red Silk Saree")));
        // The survey finishes itself once it hands over to the reviews.
        assertTrue(nps.isFinishing());
    }

    /** On a 360x640dp phone, where a plain ScrollView laid out only the questions that fit. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void eachLineItemReviewIsPostedInTurnAndTheLastOpensHome() {
        Activity reviews = rateAndSubmit(survey("SYN1001", "nps-7d41c2"), R.id.bg_radioButton10);
        // The saree needs no stitching, so only the fabric question is asked about it.
        assertFalse(TestSupport.texts(reviews).contains("Any problem with the stitching?"));
        ((RatingBar) reviews.findViewById(R.id.ratingBarInput)).setRating(4);
        // Tapping the header expands the question group into its child list. Answering no at child
        // index 1 becomes the answers entry {"22":"no"} in the posted review.
        tap(row(reviews, R.id.review_questionnaire, 0).findViewById(R.id.header_layout));
        RecyclerView children = row(reviews, R.id.review_questionnaire, 0).findViewById(R.id.item_child_recycler_view);
        tap(children.getChildAt(1).findViewById(R.id.radio_no));
        ((EditText) reviews.findViewById(R.id.review_text)).setText("Lovely colour, soft silk.");
        tap(reviews.findViewById(R.id.submit_review));
        // The second item's title appearing shows that the first review was posted and the screen
        // moved on.
        until(() -> TestSupport.texts(reviews).contains("Pink Anarkali Suit"));

        // The posted review holds the design id, the RatingBar value as a float (4 becomes 4.0),
        // the text, the issue and the answers.
        assertEquals("{\"design_id\":\"101\",\"rating\":4.0,\"review\":\"Lovely colour, soft silk.\",\"issue\":\"fabric\",\"answers\":{\"22\":\"no\"}}",
                order("SYN1001").getAsJsonObject("reviews").get("101").toString());
        assertTrue(TestSupport.texts(reviews).containsAll(List.of("- 2/2 -", "Any problem with the stitching?")));
        ((RatingBar) reviews.findViewById(R.id.ratingBarInput)).setRating(5);
        tap(reviews.findViewById(R.id.submit_review));
        // This is the last of the two items, so submitting starts home instead of showing another
        // item.
        until(() -> shadowOf(reviews).peekNextStartedActivity() != null);

        assertEquals(5.0, order("SYN1001").getAsJsonObject("reviews").getAsJsonObject("105").get("rating").getAsDouble(), 0);
        assertEquals(TabbedHomeActivity.class.getName(), shadowOf(reviews).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reviews.isFinishing());
    }

    @Test
    public void aRatingIsRequiredAndItsGroupPicksTheQuestions() {
        Activity nps = survey("SYN1001", "nps-7d41c2");
        // Submitting with no rating gives the "Rate Us!" toast. The 2 s advance then lets any
        // posted work run, and the stored rating is still null.
        tap(nps.findViewById(R.id.submit_button));
        assertEquals("Rate Us!", ShadowToast.getTextOfLatestToast());
        TestSupport.advance(Duration.ofSeconds(2));
        assertTrue(order("SYN1001").get("rating").isJsonNull());

        // The rating picks the question group: 7 shows the price question, 6 swaps in the delivery
        // and pictures questions and drops the price one, and 9 hides the questionnaire
        // altogether.
        tap(nps.findViewById(R.id.bg_radioButton7));
        assertTrue(TestSupport.texts(nps).containsAll(List.of("What could we do better?", "Was the price too high?")));
        tap(nps.findViewById(R.id.bg_radioButton6));
        assertTrue(TestSupport.texts(nps).containsAll(List.of("Was the delivery late?", "Was the product different from its pictures?")));
        assertFalse(TestSupport.texts(nps).contains("Was the price too high?"));
        tap(nps.findViewById(R.id.bg_radioButton9));
        assertFalse(nps.findViewById(R.id.nps_questionnaire_ll).isShown());
    }

    @Test
    public void refusalsMoveOnASurveyRatedMeanwhileAndAReviewAlreadyGiven() {
        Activity nps = survey("SYN1001", "nps-7d41c2");
        // These seeds go into the store after the survey has opened: a rating of 8 and an earlier
        // review of design 101. Both submissions below then meet existing entries.
        JsonObject earlier = new JsonObject();
        earlier.addProperty("rating", 2.0);
        order("SYN1001").getAsJsonObject("reviews").add("101", earlier);
        order("SYN1001").addProperty("rating", 8);
        // The server answers 400 (already rated): the reviews come next all the same.
        Activity reviews = rateAndSubmit(nps, R.id.bg_radioButton9);
        // The stored rating stays 8, not the 9 just tapped.
        assertEquals(8, order("SYN1001").get("rating").getAsInt());
        assertTrue(reviews instanceof LineItemReviewActivity);

        // Submitting without a rating gives the "Please Rate!" toast and posts nothing.
        tap(reviews.findViewById(R.id.submit_review));
        assertEquals("Please Rate!", ShadowToast.getTextOfLatestToast());
        ((RatingBar) reviews.findViewById(R.id.ratingBarInput)).setRating(3);
        tap(reviews.findViewById(R.id.submit_review));
        // Design 101 already has a review, so the update fails with a toast. The screen still
        // moves on to the second item, and the stored review is the seeded one unchanged.
        until(() -> TestSupport.texts(reviews).contains("Pink Anarkali Suit"));
        assertEquals("Failed to update Review", ShadowToast.getTextOfLatestToast());
        assertEquals(earlier, order("SYN1001").getAsJsonObject("reviews").get("101"));
    }

    @Test
    public void ordersTheSurveyCannotTakeEndOnTheirMessage() {
        // Three orders end on a message instead of the form: one that is already surveyed, a wrong
        // token, and an unknown order number.
        assertTrue(TestSupport.texts(survey("SYN1002", "nps-90ab33")).contains("Thank you, your feedback is submitted"));
        assertTrue(TestSupport.texts(survey("SYN1001", "nps-wrong")).contains("Please log in again"));
        assertTrue(TestSupport.texts(survey("SYN9999", "nps-7d41c2")).contains("Order not found"));
    }
}
