/*
 * Describes one add-on option group and its values, filled from JSON by Gson and then changed on
 * the device through setters. selectedId records the user's choice.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddonOptionType {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("p_name")
    private String pName;
    @Expose
    @SerializedName("position")
    private Integer position;
    /**
     * Each entry is one choice in this group. The list is null when the JSON has no
     * addon_option_values key.
     */
    @Expose
    @SerializedName("addon_option_values")
    private List<AddonOptionValue> addonOptionValues;
    /**
     * Set on the device: the option value the user chose.
     */
    @Expose
    @SerializedName("selected_id")
    private String selectedId;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPName() {
        return pName;
    }

    public void setPName(String pName) {
        this.pName = pName;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this object.
     */
    public List<AddonOptionValue> getAddonOptionValues() {
        return addonOptionValues;
    }

    public void setAddonOptionValues(List<AddonOptionValue> addonOptionValues) {
        this.addonOptionValues = addonOptionValues;
    }

    public String getSelectedId() {
        return selectedId;
    }

    /**
     * Kept as a String, while AddonOptionValue ids are Integer, so comparing them needs a
     * conversion. If this object is serialized with Gson, the value is written under selected_id.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }
}
