/*
 * Gson model of a survey's heading texts: one overall heading and one sub-heading each for
 * detractors, neutral and promoters. Gson fills each field from the JSON key in its
 * @SerializedName. A key missing from the answer leaves its field, and so its getter, null.
 */
package com.synera.android.models.surveys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Headings {

    @Expose
    @SerializedName("survey_heading")
    private String surveyHeading;
    @Expose
    @SerializedName("detractors_sub_heading")
    private String detractorsSubHeading;
    @Expose
    @SerializedName("neutral_sub_heading")
    private String neutralSubHeading;
    @Expose
    @SerializedName("promoters_sub_heading")
    private String promotersSubHeading;

    public String getSurveyHeading() {
        return surveyHeading;
    }

    public String getDetractorsSubHeading() {
        return detractorsSubHeading;
    }

    public String getNeutralSubHeading() {
        return neutralSubHeading;
    }

    public String getPromotersSubHeading() {
        return promotersSubHeading;
    }
}
