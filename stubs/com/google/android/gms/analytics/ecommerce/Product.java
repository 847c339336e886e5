// Stand-in for Google Analytics' ecommerce Product (not served): the product fields of a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> mFields = new LinkedHashMap<>();

    public Product setId(String id) {
        mFields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        mFields.put("nm", name);
        return this;
    }

    public Product setCategory(String category) {
        mFields.put("ca", category);
        return this;
    }

    public Product setPrice(double price) {
        mFields.put("pr", String.valueOf(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        mFields.put("qt", String.valueOf(quantity));
        return this;
    }

    public Product setCustomDimension(int index, String value) {
        mFields.put("cd" + index, value);
        return this;
    }

    /** The fields as hit parameters, each name after the given prefix (e.g. "&pr1"). */
    public Map<String, String> build(String prefix) {
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : mFields.entrySet()) {
            if (field.getValue() != null) params.put(prefix + field.getKey(), field.getValue());
        }
        return params;
    }
}
