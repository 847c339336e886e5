/*
 * A ratings summary read by Gson: a Double average, an Integer total and a list of Review objects.
 * All three are null when their keys are missing.
 */
package com.synera.android.models.ratings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RatingsList {

    @Expose
    @SerializedName("design_avg_rating")
    private Double designAvgRating;
    @Expose
    @SerializedName("total_ratings")
    private Integer totalRatings;

    public Double getDesignAvgRating() {
        return designAvgRating;
    }

    public Integer getTotalRatings() {
        return totalRatings;
    }

    /**
     * Declared after the getters. Gson maps by name, so the position has no effect.
     */
    @Expose
    @SerializedName("reviews")
    private List<Review> reviews;

    public List<Review> getReviews() {
        return reviews;
    }
}
