/*
 * Gson model of one line shown with a survey: a design id, its title, whether stitching is
 * required, and its sizes, parsed with the search results' Sizes model. Every field is a boxed or
 * object type, so a key missing from the JSON gives null, not 0 or false.
 */
package com.synera.android.models.surveys;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.searchResults.Sizes;

public class LineItem {

    @Expose
    @SerializedName("design_id")
    private Long designId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("stitching_required")
    private Boolean stitchingRequired;
    @Expose
    @SerializedName("sizes")
    private Sizes sizes;

    public Long getDesignId() {
        return designId;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getStitchingRequired() {
        return stitchingRequired;
    }

    public Sizes getSizes() {
        return sizes;
    }
}
