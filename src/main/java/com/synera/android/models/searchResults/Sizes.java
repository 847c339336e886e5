/*
 * Five strings read by Gson under the keys small, small_m, large, original and main. Unlike Sizes
 * in orders, this class is not Parcelable. The Image class in productDetail and Photo in
 * subcategory both hold this type.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sizes {

    @Expose
    @SerializedName("small")
    private String small;
    @Expose
    @SerializedName("small_m")
    private String smallM;
    @Expose
    @SerializedName("large")
    private String large;
    @Expose
    @SerializedName("original")
    private String original;
    @Expose
    @SerializedName("main")
    private String main;

    public String getSmall() {
        return small;
    }

    public String getSmallM() {
        return smallM;
    }

    public String getLarge() {
        return large;
    }

    public String getOriginal() {
        return original;
    }

    public String getMain() {
        return main;
    }
}
