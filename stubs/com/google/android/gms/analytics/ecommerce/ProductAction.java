// Stand-in for Google Analytics' ecommerce ProductAction (not served): the action fields of a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the action and transaction fields under hit parameter names; build returns a copy.
 */
public class ProductAction {
    public static final String ACTION_ADD = "add";
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> mFields = new LinkedHashMap<>();

    public ProductAction(String action) {
        mFields.put("&pa", action);
    }

    public ProductAction setTransactionId(String id) {
        mFields.put("&ti", id);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        mFields.put("&tr", String.valueOf(revenue));
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        mFields.put("&ts", String.valueOf(shipping));
        return this;
    }

    public Map<String, String> build() {
        return new LinkedHashMap<>(mFields);
    }
}
