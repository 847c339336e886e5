/*
 * One block of a subcategory read by Gson: name, key and value strings, plus a Photo whose sizes
 * use the searchResults Sizes type.
 */
package com.synera.android.models.subcategory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Block {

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
     * Null when the block's JSON has no photo key.
     */
    @Expose
    @SerializedName("photo")
    private Photo photo;

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Photo getPhoto() {
        return photo;
    }
}
