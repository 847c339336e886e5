/*
 * A size chart read by Gson: an image string, a list of heads and a list of VariantSize entries,
 * each with its own columns list. heads and each entry's columns are separate lists, and nothing
 * here checks that their lengths agree.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VariantSizeChart {

    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("heads")
    private List<String> heads;
    @Expose
    @SerializedName("sizes")
    private List<VariantSize> sizes;

    public String getImage() {
        return image;
    }

    public List<String> getHeads() {
        return heads;
    }

    public List<VariantSize> getSizes() {
        return sizes;
    }
}
