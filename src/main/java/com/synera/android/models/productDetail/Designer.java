/*
 * Designer summary read from JSON by Gson: an id, a name, an image string and a positive_reviews
 * value.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Designer {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("image")
    private String image;
    /**
     * Kept as the String the JSON sends; nothing here parses it into a number.
     */
    @Expose
    @SerializedName("positive_reviews")
    private String positiveReviews;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPositiveReviews() {
        return positiveReviews;
    }
}
