/*
 * A named group of add-on values read from JSON by Gson. It has no setters; only the list returned
 * by its getter can be changed.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddonType {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("addon_type_values")
    private List<AddonTypeValue> addonTypeValues;

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list, not a copy. It is null when addon_type_values is absent.
     */
    public List<AddonTypeValue> getAddonTypeValues() {
        return addonTypeValues;
    }
}
