/*
 * One product variant read from JSON by Gson: an id, a quantity and the names of its option
 * values.
 */
package com.synera.android.models.productDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Variant {

    @Expose
    @SerializedName("id")
    private Integer id;
    /**
     * Wrapper Integer, so it is null, not zero, when quantity is missing; check for null before
     * unboxing.
     */
    @Expose
    @SerializedName("quantity")
    private Integer quantity;
    @Expose
    @SerializedName("option_type_values")
    private List<OptionTypeValue> optionTypeValues;

    public Integer getId() {
        return id;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public List<OptionTypeValue> getOptionTypeValues() {
        return optionTypeValues;
    }
}
