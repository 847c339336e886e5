/*
 * Wraps the sizes object of a block's photo, reusing the searchResults Sizes class that Gson
 * fills.
 */
package com.synera.android.models.subcategory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synera.android.models.searchResults.Sizes;

public class Photo {

    @Expose
    @SerializedName("sizes")
    private Sizes sizes;

    public Sizes getSizes() {
        return sizes;
    }
}
