// Stand-in for Google Analytics' HitBuilders (not served): builds the parameter map of a hit.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects products, one product action and named impression lists, then build flattens them into
 * one parameter map, numbering impression lists in first-added order.
 */
public class HitBuilders {
    public static class EventBuilder {
        private final List<Product> mProducts = new ArrayList<>();
        private final Map<String, List<Product>> mImpressions = new LinkedHashMap<>();
        private ProductAction mProductAction;

        public EventBuilder addProduct(Product product) {
            mProducts.add(product);
            return this;
        }

        public EventBuilder addImpression(Product product, String impressionList) {
            if (!mImpressions.containsKey(impressionList)) mImpressions.put(impressionList, new ArrayList<Product>());
            mImpressions.get(impressionList).add(product);
            return this;
        }

        public EventBuilder setProductAction(ProductAction action) {
            mProductAction = action;
            return this;
        }

        /** "&t" is "event"; products are "&pr<n>...", impressions "&il<l>nm" and "&il<l>pi<n>...". */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "event");
            if (mProductAction != null) hit.putAll(mProductAction.build());
            for (int i = 0; i < mProducts.size(); i++) hit.putAll(mProducts.get(i).build("&pr" + (i + 1)));
            int list = 1;
            for (Map.Entry<String, List<Product>> impressions : mImpressions.entrySet()) {
                hit.put("&il" + list + "nm", impressions.getKey());
                for (int i = 0; i < impressions.getValue().size(); i++) {
                    hit.putAll(impressions.getValue().get(i).build("&il" + list + "pi" + (i + 1)));
                }
                list++;
            }
            return hit;
        }
    }
}
