/*
 * One entry of VariantSizeChart.sizes: a size label and a list of column strings, read by Gson.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VariantSize {

    @Expose
    @SerializedName("size")
    private String size;
    @Expose
    @SerializedName("columns")
    private List<String> columns;

    public String getSize() {
        return size;
    }

    public List<String> getColumns() {
        return columns;
    }
}
