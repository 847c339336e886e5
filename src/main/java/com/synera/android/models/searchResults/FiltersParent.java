/*
 * Wraps the top-level filters key so Gson can read the nested Filters object.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FiltersParent {

    @Expose
    @SerializedName("filters")
    private Filters filters;

    public Filters getFilters() {
        return filters;
    }
}
