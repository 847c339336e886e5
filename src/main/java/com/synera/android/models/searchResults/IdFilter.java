/*
 * A filter made of named options: a name, a key and a list of List_ entries read by Gson. Its
 * filterApplied and selected flags default to false and can be set on the device.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdFilter {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("key")
    private String key;
    /**
     * java.util.List is imported, so List here is the library type, and List_ is the element class
     * from this package.
     */
    @Expose
    @SerializedName("list")
    private List<List_> list;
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

    public List<List_> getList() {
        return list;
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
