// Stand-in server part: the designers' offers and coupons, page by page, from stubs/data/offers.json.
package com.synera.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * GET offers?page=N: the storefront's offers, ten a page, with total_pages and next_page (null on
 * the last page); a page past the end has no content (204). GET designers/{id}/offers: one
 * designer's offers and coupons in one answer, 204 when it has none. The data holds how long each
 * offer still runs (ends_in_hours); answers carry its end_date in epoch milliseconds.
 */
public class OffersRoutes implements ShopServer.Routes {
    static final int PAGE_SIZE = 10;

    @Override
    public void register(ShopServer server) {
        server.on("GET", "public:offers", call -> {
            JsonArray offers = offers(server).getAsJsonArray("offers");
            int page;
            try {
                page = Integer.parseInt(call.query.getOrDefault("page", "1"));
            } catch (NumberFormatException e) {
                return ShopServer.Reply.error(400, "page must be a number");
            }
            int totalPages = (offers.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            if (page < 1 || page > totalPages) {
                return new ShopServer.Reply(204, "");
            }
            JsonArray slice = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(offers.size(), page * PAGE_SIZE); i++) {
                slice.add(withEndDate(offers.get(i).getAsJsonObject()));
            }
            JsonObject answer = new JsonObject();
            answer.add("offers", slice);
            answer.add("coupons", offers(server).getAsJsonArray("coupons"));
            answer.addProperty("total_pages", totalPages);
            answer.addProperty("next_page", page < totalPages ? page + 1 : null);
            return ShopServer.Reply.ok(answer);
        });
        server.on("GET", "public:designers/{id}/offers", call -> {
            JsonObject answer = new JsonObject();
            answer.add("offers", ofDesigner(offers(server).getAsJsonArray("offers"), call.params.get("id")));
            answer.add("coupons", ofDesigner(offers(server).getAsJsonArray("coupons"), call.params.get("id")));
            if (answer.getAsJsonArray("offers").size() + answer.getAsJsonArray("coupons").size() == 0) {
                return new ShopServer.Reply(204, "");
            }
            return ShopServer.Reply.ok(answer);
        });
    }

    private static JsonObject offers(ShopServer server) {
        return server.store("offers").getAsJsonObject();
    }

    private static JsonArray ofDesigner(JsonArray entries, String designerId) {
        JsonArray matching = new JsonArray();
        for (JsonElement entry : entries) {
            if (entry.getAsJsonObject().get("designer_id").getAsString().equals(designerId)) {
                matching.add(withEndDate(entry.getAsJsonObject()));
            }
        }
        return matching;
    }

    /** When the designer's (first) running offer ends, in epoch milliseconds; null when it runs none. */
    static Long offerEnd(ShopServer server, String designerId) {
        JsonArray running = ofDesigner(offers(server).getAsJsonArray("offers"), designerId);
        return running.size() == 0 ? null : running.get(0).getAsJsonObject().get("end_date").getAsLong();
    }

    private static JsonObject withEndDate(JsonObject entry) {
        JsonObject copy = entry.deepCopy();
        if (copy.has("ends_in_hours")) {
            copy.addProperty("end_date", System.currentTimeMillis() + copy.remove("ends_in_hours").getAsLong() * 3600000L);
        }
        return copy;
    }
}
