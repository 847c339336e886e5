/*
 * Gson model of an answer holding two lists, banners and tags. A list whose key is missing stays
 * null rather than empty.
 */
package com.synera.android.models.BannersTags;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerTags {

    @Expose
    @SerializedName("banners")
    private List<Banner> banners;
    @Expose
    @SerializedName("tags")
    private List<Tag> tags;

    public List<Banner> getBanners() {
        return banners;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
