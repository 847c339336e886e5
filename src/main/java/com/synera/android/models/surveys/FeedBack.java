package com.synera.android.models.surveys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeedBack {

    @Expose
    @SerializedName("feedback_eligibility")
    private Boolean feedbackEligibility;
    @Expose
    @SerializedName("headings")
    private Headings headings;
    @Expose
    @SerializedName("survey")
    private Survey survey;

    public Boolean getFeedbackEligibility() {
        return feedbackEligibility;
    }

    public Headings getHeadings() {
        return headings;
    }

    public Survey getSurvey() {
        return survey;
    }
}
