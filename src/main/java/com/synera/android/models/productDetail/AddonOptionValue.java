/*
 * One selectable value of an add-on option group, read from JSON by Gson. Only pName has a getter,
 * while id, pName and position each have a setter.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddonOptionValue {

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
     * Wrapper Integer, so it is null when the JSON omits id.
     */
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
}
