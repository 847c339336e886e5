/*
 * One entry of a RangeFilter list: a name, a Values min and max pair, and a selected flag that
 * starts false and changes through setSelected.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Because this class is named List, a file in this package that imports java.util.List hides this
 * class and must write it with its full name.
 */
public class List {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("values")
    private Values values;
    @Expose
    @SerializedName("selected")
    private Boolean selected = false;

    public String getName() {
        return name;
    }

    public Values getValues() {
        return values;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
