/*
 * One priced add-on value of an AddonType, read from JSON by Gson, which may carry standard
 * stitching sizes and its own option groups as AddonOptionType objects. Beside the server fields
 * it keeps device-side state: setters cover hasChild, the chosen stitching size and the option
 * groups. Those fields also carry @Expose and JSON names, so serializing the object with Gson
 * writes the device-side choices out as well.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddonTypeValue {

    @Expose
    @SerializedName("id")
    private Integer id;
    /**
     * Wrapper Double, so it is null when the JSON has no price; unboxing it without a check throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("price")
    private Double price;
    @Expose
    @SerializedName("prod_time")
    private Integer prodTime;
    /**
     * Set on the device: whether the chosen value opens option spinners.
     */
    @Expose
    @SerializedName("has_child")
    private Boolean hasChild = false;
    /**
     * Gson matches this key letter for letter as written here, and its spelling differs from
     * selected_standard_stitching_size. Changing the key's spelling would stop this field from
     * being filled.
     */
    @Expose
    @SerializedName("standard_stiching_sizes")
    private List<String> standardStichingSizes;
    @Expose
    @SerializedName("addon_option_types")
    private List<AddonOptionType> addonOptionTypes;
    /**
     * Set on the device: the standard stitching size the user chose.
     */
    @Expose
    @SerializedName("selected_standard_stitching_size")
    private String selectedStandardStitchingSize;

    public Integer getId() {
        return id;
    }

    public Double getPrice() {
        return price;
    }

    public Integer getProdTime() {
        return prodTime;
    }

    /**
     * False when has_child is missing, because Gson builds the object with its no-arg constructor,
     * which runs the initializer. An explicit JSON null still sets it to null.
     */
    public Boolean getHasChild() {
        return hasChild;
    }

    public void setHasChild(Boolean hasChild) {
        this.hasChild = hasChild;
    }

    public List<String> getStandardStichingSizes() {
        return standardStichingSizes;
    }

    public List<AddonOptionType> getAddonOptionTypes() {
        return addonOptionTypes;
    }

    public void setAddonOptionTypes(List<AddonOptionType> addonOptionTypes) {
        this.addonOptionTypes = addonOptionTypes;
    }

    public String getSelectedStandardStitchingSize() {
        return selectedStandardStitchingSize;
    }

    public void setSelectedStandardStitchingSize(String selectedStandardStitchingSize) {
        this.selectedStandardStitchingSize = selectedStandardStitchingSize;
    }

    /**
     * Declared after the methods. Gson maps fields by name, not by position, so where it sits has
     * no effect.
     */
    @Expose
    @SerializedName("p_name")
    private String pName;

    public String getPName() {
        return pName;
    }
}
