/*
 * Gson model of one tag: the title, key and value as read, plus a click count kept beside them.
 */
package com.synera.android.models.BannersTags;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Tag {

    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("value")
    private String value;
    /**
     * Times the tag was tapped; kept on the device, absent from the server's tags.
     */
    @Expose
    @SerializedName("clicks")
    private Integer clicks = 0;

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * When the clicks key is absent, the initializer's 0 remains, because Gson builds the object
     * through the implicit no-argument constructor, which runs that initializer.
     */
    public Integer getClicks() {
        return clicks;
    }

    /**
     * Only clicks can be changed after parsing. A JSON null for clicks still sets it to null, so
     * unboxing needs a check.
     */
    public void setClicks(Integer clicks) {
        this.clicks = clicks;
    }
}
