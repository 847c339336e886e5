/*
 * Groups one CodFilter with lists of RangeFilter and IdFilter entries, as Gson reads them from a
 * filters object. Each part can be replaced through its setter. The getters return the stored
 * objects, so changes made to them show here.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Filters {

    @Expose
    @SerializedName("cod_filter")
    private CodFilter codFilter;
    @Expose
    @SerializedName("range_filters")
    private List<RangeFilter> rangeFilters;
    @Expose
    @SerializedName("id_filters")
    private List<IdFilter> idFilters;

    public CodFilter getCodFilter() {
        return codFilter;
    }

    public void setCodFilter(CodFilter codFilter) {
        this.codFilter = codFilter;
    }

    /**
     * Null, not an empty list, when range_filters is missing.
     */
    public List<RangeFilter> getRangeFilters() {
        return rangeFilters;
    }

    public void setRangeFilters(List<RangeFilter> rangeFilters) {
        this.rangeFilters = rangeFilters;
    }

    public List<IdFilter> getIdFilters() {
        return idFilters;
    }

    public void setIdFilters(List<IdFilter> idFilters) {
        this.idFilters = idFilters;
    }
}
