// Stand-in server part: landing pages (stubs/data/landing.json) and the filters of a listing, worked
// out from the catalogue (designs) and stubs/data/filters.json.
package com.synera.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET landing?KEY=VALUE: the blocks of the landing page named by a query pair, 404 for none.
 * GET filters?KEY=VALUE[&selections]: the listing is the designs matching its key (designer_id,
 * category_parent_id or category_id; other keys list the whole catalogue). Each filter group
 * offers the choices found among the listed designs that pass every other group's selection (a
 * range is listed when a design falls in it) and the choices the query picks, marked selected:
 * ranges by their min/max keys, id filters by a comma list under their key, cash on delivery by
 * pincodes (a design qualifies when its designer delivers cash on delivery to every one).
 */
public class CatalogRoutes implements ShopServer.Routes {

    @Override
    public void register(ShopServer server) {
        server.on("GET", "public:landing", call -> {
            for (JsonElement page : server.store("landing").getAsJsonArray()) {
                JsonObject landing = page.getAsJsonObject();
                if (landing.get("value").getAsString().equals(call.query.get(landing.get("key").getAsString()))) {
                    JsonObject answer = new JsonObject();
                    answer.add("blocks", landing.get("blocks"));
                    return ShopServer.Reply.ok(answer);
                }
            }
            return ShopServer.Reply.error(404, "No such landing page");
        });
        server.on("GET", "public:filters", call -> filters(server, call.query));
    }

    private static ShopServer.Reply filters(ShopServer server, Map<String, String> query) {
        JsonObject config = server.store("filters").getAsJsonObject();
        List<JsonObject> listed = new ArrayList<>();
        for (JsonElement design : server.store("designs").getAsJsonArray()) {
            if (inListing(design.getAsJsonObject(), query)) {
                listed.add(design.getAsJsonObject());
            }
        }
        // Each design checked against all groups but the one being built.
        List<JsonObject> groups = groups(config);
        JsonObject cod = config.getAsJsonObject("cod_filter");

        JsonObject filters = new JsonObject();
        JsonArray rangeFilters = new JsonArray();
        JsonArray idFilters = new JsonArray();
        for (JsonObject group : groups) {
            List<JsonObject> candidates = new ArrayList<>();
            for (JsonObject design : listed) {
                if (passesAllBut(group, groups, design, query, config)) {
                    candidates.add(design);
                }
            }
            if (group == cod) {
                String pincodes = query.get(cod.get("key").getAsString());
                JsonObject answer = cod.deepCopy();
                answer.addProperty("value", pincodes == null ? "" : pincodes);
                answer.addProperty("filter_applied", pincodes != null && !pincodes.isEmpty());
                answer.addProperty("selected", false);
                filters.add("cod_filter", answer);
            } else if (group.has("keys")) {
                rangeFilters.add(rangeFilter(group, candidates, query));
            } else {
                idFilters.add(idFilter(group, listed, candidates, query));
            }
        }
        filters.add("range_filters", rangeFilters);
        filters.add("id_filters", idFilters);
        JsonObject answer = new JsonObject();
        answer.add("filters", filters);
        return ShopServer.Reply.ok(answer);
    }

    /** The filter groups in order: the ranges, the id filters, cash on delivery. */
    static List<JsonObject> groups(JsonObject config) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement group : config.getAsJsonArray("range_filters")) groups.add(group.getAsJsonObject());
        for (JsonElement group : config.getAsJsonArray("id_filters")) groups.add(group.getAsJsonObject());
        groups.add(config.getAsJsonObject("cod_filter"));
        return groups;
    }

    static boolean inListing(JsonObject design, Map<String, String> query) {
        if (query.containsKey("designer_id")) {
            return design.getAsJsonObject("designer").get("id").getAsString().equals(query.get("designer_id"));
        }
        String category = query.containsKey("category_parent_id") ? query.get("category_parent_id") : query.get("category_id");
        return category == null || ids(design, "categories").containsKey(category);
    }

    /** Whether the design passes the query's choice in every group but skipped (null: in every group). */
    static boolean passesAllBut(JsonObject skipped, List<JsonObject> groups, JsonObject design,
                                Map<String, String> query, JsonObject config) {
        for (JsonObject group : groups) {
            if (group == skipped) continue;
            if (group.has("keys")) {
                String min = query.get(group.getAsJsonObject("keys").get("min").getAsString());
                String max = query.get(group.getAsJsonObject("keys").get("max").getAsString());
                double value = design.get(group.get("field").getAsString()).getAsDouble();
                if ((min != null && value < Double.parseDouble(min)) || (max != null && value > Double.parseDouble(max))) {
                    return false;
                }
            } else if (group.has("field")) {
                String chosen = query.get(group.get("key").getAsString());
                if (chosen != null && !chosen.isEmpty()) {
                    boolean any = false;
                    for (String id : chosen.split(",")) {
                        any |= ids(design, group.get("field").getAsString()).containsKey(id);
                    }
                    if (!any) return false;
                }
            } else {
                String pincodes = query.get(group.get("key").getAsString());
                if (pincodes != null && !pincodes.isEmpty()) {
                    JsonArray served = config.getAsJsonObject("cod_pincodes")
                            .getAsJsonArray(design.getAsJsonObject("designer").get("id").getAsString());
                    for (String pincode : pincodes.split(",")) {
                        if (served == null || !served.contains(new JsonPrimitive(pincode))) return false;
                    }
                }
            }
        }
        return true;
    }

    private static JsonObject rangeFilter(JsonObject group, List<JsonObject> candidates, Map<String, String> query) {
        JsonObject keys = group.getAsJsonObject("keys");
        JsonObject answer = new JsonObject();
        answer.add("name", group.get("name"));
        answer.add("keys", keys);
        answer.addProperty("selected", false);
        JsonArray list = new JsonArray();
        for (JsonElement element : group.getAsJsonArray("list")) {
            JsonObject range = element.getAsJsonObject().deepCopy();
            double min = range.getAsJsonObject("values").get("min").getAsDouble();
            double max = range.getAsJsonObject("values").get("max").getAsDouble();
            boolean found = false;
            for (JsonObject design : candidates) {
                double value = design.get(group.get("field").getAsString()).getAsDouble();
                found |= value >= min && value <= max;
            }
            boolean selected = range.getAsJsonObject("values").get("min").getAsString().equals(query.get(keys.get("min").getAsString()))
                    && range.getAsJsonObject("values").get("max").getAsString().equals(query.get(keys.get("max").getAsString()));
            if (found || selected) {
                range.addProperty("selected", selected);
                list.add(range);
            }
        }
        answer.add("list", list);
        return answer;
    }

    private static JsonObject idFilter(JsonObject group, List<JsonObject> listed, List<JsonObject> candidates, Map<String, String> query) {
        String chosen = query.get(group.get("key").getAsString());
        List<String> chosenIds = chosen == null || chosen.isEmpty() ? new ArrayList<>() : Arrays.asList(chosen.split(","));
        Map<String, String> found = new LinkedHashMap<>();
        for (JsonObject design : listed) {
            for (Map.Entry<String, String> id : ids(design, group.get("field").getAsString()).entrySet()) {
                if (candidates.contains(design) || chosenIds.contains(id.getKey())) {
                    found.put(id.getKey(), id.getValue());
                }
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> entry : found.entrySet()) {
            JsonObject option = new JsonObject();
            option.addProperty("name", entry.getValue());
            option.addProperty("value", Integer.parseInt(entry.getKey()));
            option.addProperty("selected", chosenIds.contains(entry.getKey()));
            list.add(option);
        }
        JsonObject answer = new JsonObject();
        answer.add("name", group.get("name"));
        answer.add("key", group.get("key"));
        answer.addProperty("filter_applied", !chosenIds.isEmpty());
        answer.addProperty("selected", false);
        answer.add("list", list);
        return answer;
    }

    /** The {id,name} objects a design holds under field (one object or an array), id to name. */
    private static Map<String, String> ids(JsonObject design, String field) {
        Map<String, String> ids = new LinkedHashMap<>();
        JsonElement value = design.get(field);
        JsonArray objects = new JsonArray();
        if (value != null && value.isJsonArray()) objects = value.getAsJsonArray();
        else if (value != null && value.isJsonObject()) objects.add(value);
        for (JsonElement object : objects) {
            ids.put(object.getAsJsonObject().get("id").getAsString(), object.getAsJsonObject().get("name").getAsString());
        }
        return ids;
    }
}
