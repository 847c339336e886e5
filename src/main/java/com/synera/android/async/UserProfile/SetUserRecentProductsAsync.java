/*
 * Turns a product detail JSON string into a smaller entry on a worker thread. It merges that entry
 * into the recents list, which shared preferences hold as one JSON array string. The new entry
 * always goes first. Older entries follow in their stored order, minus any with the same id, until
 * the list is full. Any error before the list is written is logged, and the stored list stays as
 * it was.
 */
package com.synera.android.async.UserProfile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synera.android.Synera;
import com.synera.android.Utils.SharedPreferencesManager;
import com.synera.android.async.CoreAsync;
import com.synera.android.managers.CrashReportManager;

/**
 * Remembers a product the user opened: the product detail body given is stored in the listing form
 * of models.Recents.Design (designer name, first image's sizes, average rating) at the head of the
 * device's recent products, replacing an earlier entry of the same product; at most MAX_RECENTS
 * are kept.
 */
public class SetUserRecentProductsAsync extends CoreAsync<String, Void, Void> {
    private static final String TAG = SetUserRecentProductsAsync.class.getSimpleName();
    /**
     * Counts the new entry too, so at most 29 earlier products survive a save.
     */
    private static final int MAX_RECENTS = 30;
    /**
     * These keys are copied unchanged when present; a key the product lacks is left out of the
     * entry, not set to null.
     */
    private static final String[] COPIED_KEYS = {"id", "title", "category_name", "hex_symbol", "string_symbol",
            "symbol", "price", "discount_price", "discount_percent", "total_review", "synera_certified", "product_offer"};

    @Override
    protected Void doInBackground(String... params) {
        try {
            JsonObject product = JsonParser.parseString(params[0]).getAsJsonObject();
            JsonObject design = new JsonObject();
            for (String key : COPIED_KEYS) {
                if (product.has(key)) {
                    design.add(key, product.get(key));
                }
            }
            // Only the designer's name is kept, under the same key, which flattens the object into
            // one value.
            if (product.has("designer") && product.get("designer").isJsonObject()) {
                design.add("designer", product.getAsJsonObject("designer").get("name"));
            }
            if (product.has("average_rating")) {
                design.add("rating", product.get("average_rating"));
            }
            JsonElement images = product.get("images");
            if (images != null && images.isJsonArray() && images.getAsJsonArray().size() > 0) {
                // Only the first image's sizes are kept; a first element that is not an object
                // throws and is logged.
                design.add("sizes", images.getAsJsonArray().get(0).getAsJsonObject().get("sizes"));
            }

            // Locking on the class makes the read-merge-write steps of concurrent saves run one
            // after another, so one save cannot overwrite the entry another just added.
            synchronized (SetUserRecentProductsAsync.class) {
                SharedPreferencesManager preferences = new SharedPreferencesManager(Synera.getAppContext());
                String stored = preferences.getUserRecentProducts();
                JsonArray recents = new JsonArray();
                recents.add(design);
                if (!stored.isEmpty()) {
                    for (JsonElement recent : JsonParser.parseString(stored).getAsJsonArray()) {
                        // Example: 30 stored entries with no match give the new entry plus stored
                        // 1 to 29, and stored 30 is dropped. If stored 5 has the same id, it is
                        // skipped and stored 1 to 4 and 6 to 30 all fit.
                        if (recents.size() < MAX_RECENTS && !recent.getAsJsonObject().get("id").equals(design.get("id"))) {
                            recents.add(recent);
                        }
                    }
                }
                preferences.setUserRecentProducts(recents.toString());
            }
        } catch (Exception e) {
            CrashReportManager.logException(TAG + " saving recent product issue\n" + e.toString());
        }
        return null;
    }
}
