/*
 * Gson model of an answer that lists returns, each a Return under the returns key.
 */
package com.synera.android.models.OrderReturns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderReturns {

    @Expose
    @SerializedName("returns")
    private List<Return> returns;

    public List<Return> getReturns() {
        return returns;
    }
}
