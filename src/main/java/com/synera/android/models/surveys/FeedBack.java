/*
 * Feedback data read by Gson: an eligibility flag, headings, a survey, line items and review
 * questions, each under its own JSON key. The class has no setters.
 */
package com.synera.android.models.surveys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedBack {

    /**
     * A wrapper Boolean with no default, so it is null rather than false when feedback_eligibility
     * is missing. Unboxing that null throws NullPointerException.
     */
    @Expose
    @SerializedName("feedback_eligibility")
    private Boolean feedbackEligibility;
    @Expose
    @SerializedName("headings")
    private Headings headings;
    @Expose
    @SerializedName("survey")
    private Survey survey;
    @Expose
    @SerializedName("line_items")
    private List<LineItem> lineItems;
    @Expose
    @SerializedName("review_questions")
    private List<Question> reviewQuestions;

    public Boolean getFeedbackEligibility() {
        return feedbackEligibility;
    }

    public Headings getHeadings() {
        return headings;
    }

    public Survey getSurvey() {
        return survey;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }

    public List<Question> getReviewQuestions() {
        return reviewQuestions;
    }
}
