/*
 * One filter entry read by Gson, with name, key and value strings plus two flags, filterApplied
 * and selected. The device can change value and both flags through setters.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CodFilter {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("value")
    private String value;
    /**
     * Both flags start false when their keys are missing, because Gson runs the no-arg
     * constructor. A JSON null still overwrites them with null, and unboxing that null throws.
     */
    @Expose
    @SerializedName("filter_applied")
    private Boolean filterApplied = false;
    @Expose
    @SerializedName("selected")
    private Boolean selected = false;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getFilterApplied() {
        return filterApplied;
    }

    public void setFilterApplied(Boolean filterApplied) {
        this.filterApplied = filterApplied;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
