/*
 * A range filter read by Gson: a name, a Keys min and max pair, a list of this package's List
 * entries, and a selected flag that defaults to false.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RangeFilter {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("keys")
    private Keys keys;
    /**
     * java.util.List is imported, which hides this package's List class in this file, so the
     * element type must be written with its full name.
     */
    @Expose
    @SerializedName("list")
    private List<com.synera.android.models.searchResults.List> list;
    @Expose
    @SerializedName("selected")
    private Boolean selected = false;

    public String getName() {
        return name;
    }

    public Keys getKeys() {
        return keys;
    }

    public List<com.synera.android.models.searchResults.List> getList() {
        return list;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
