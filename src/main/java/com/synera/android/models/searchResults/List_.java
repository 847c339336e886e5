/*
 * One option of an IdFilter: a display name, an Integer value from the JSON, and a selected flag
 * that starts false and changes through setSelected.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class List_ {

    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Wrapper Integer, so it is null when value is missing; unbox it only after a null check.
     */
    @Expose
    @SerializedName("value")
    private Integer value;
    @Expose
    @SerializedName("selected")
    private Boolean selected = false;

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
