/*
 * Offer details read by Gson: type, msg, key and value Strings, plus a tnc array of Strings.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductOffer {

    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("msg")
    private String msg;
    /**
     * A plain array filled from a JSON array, and null when tnc is absent. getTnc returns this
     * same array, so writing to it changes this object.
     */
    @Expose
    @SerializedName("tnc")
    private String[] tnc;
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("value")
    private String value;

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String[] getTnc() {
        return tnc;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
