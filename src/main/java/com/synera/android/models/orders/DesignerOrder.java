/*
 * Groups the order items under "line_items"; LineItem here is the Parcelable one from this orders
 * package, not the cart one.
 */
package com.synera.android.models.orders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DesignerOrder {

    @Expose
    @SerializedName("line_items")
    private List<LineItem> lineItems;

    public List<LineItem> getLineItems() {
        return lineItems;
    }
}
