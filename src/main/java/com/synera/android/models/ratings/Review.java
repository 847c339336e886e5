/*
 * One review read from JSON by Gson: the reviewer's name, the review text, a title, a Double
 * rating, a time_ago String, a user image string and the Integer id of the design reviewed. It has
 * no setters, so every value comes from parsing.
 */
package com.synera.android.models.ratings;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Review {

    @Expose
    @SerializedName("reviewers_name")
    private String reviewersName;
    @Expose
    @SerializedName("review")
    private String review;
    @Expose
    @SerializedName("rating")
    private Double rating;
    /**
     * Kept as the text the JSON sends; no time is computed here.
     */
    @Expose
    @SerializedName("time_ago")
    private String timeAgo;
    @Expose
    @SerializedName("user_image")
    private String userImage;
    @Expose
    @SerializedName("design_id")
    private Integer designId;
    @Expose
    @SerializedName("title")
    private String title;

    public String getReviewersName() {
        return reviewersName;
    }

    public String getReview() {
        return review;
    }

    public Double getRating() {
        return rating;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public String getUserImage() {
        return userImage;
    }

    public Integer getDesignId() {
        return designId;
    }

    public String getTitle() {
        return title;
    }
}
