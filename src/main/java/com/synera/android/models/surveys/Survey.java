/*
 * Gson model of a survey's questions in three groups, keyed by detractors, neutral and promoters,
 * the same three groups that Headings gives sub-headings for. Each getter returns the parsed list
 * itself, or null when that key is absent.
 */
package com.synera.android.models.surveys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Survey {

    @Expose
    @SerializedName("detractors")
    private List<Question> detractors;
    @Expose
    @SerializedName("neutral")
    private List<Question> neutral;
    @Expose
    @SerializedName("promoters")
    private List<Question> promoters;

    public List<Question> getDetractors() {
        return detractors;
    }

    public List<Question> getNeutral() {
        return neutral;
    }

    public List<Question> getPromoters() {
        return promoters;
    }
}
