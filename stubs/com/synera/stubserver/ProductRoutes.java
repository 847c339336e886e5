// Stand-in shop API, product part: designs, their policies, COD by pincode, similar designs,
// reviews, adding a line to the cart, wishlists, recently viewed designs, listings and search
// results, the designers, and saved addresses.
package com.synera.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.synera.stubserver.ShopServer.Call;
import com.synera.stubserver.ShopServer.Reply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Designs come from the "designs" store; reviews from "reviews" (design id -> reviews, newest
 * first; one that a user the server holds wrote names them in "user_id"), which also gives a design
 * its rating, review count and latest reviews; a design whose designer runs an offer carries its
 * end (promotion_offer_end_time, as designers/{id}/offers gives it). Wishlists and recents are
 * "wishlists" / "recents" (uid -> design ids, recents newest first); a wishlist entry is known by
 * its design's id. Lists of designs come in pages of {@link #PAGE_SIZE}.
 */
public class ProductRoutes implements ShopServer.Routes {
    private static final int PAGE_SIZE = 4;
    private static final int LATEST_REVIEWS = 2;

    private ShopServer mServer;

    @Override
    public void register(ShopServer server) {
        mServer = server;
        server.on("GET", "public:design_policies/?", call -> Reply.ok(server.store("product").getAsJsonObject().get("policies")));
        server.on("GET", "public:designs/{id}", call -> detail(call, call.params.get("id")));
        // A web page of a design (on the web or mobile site), asked for with ?api=true: its last
        // segment ends in the design's id.
        server.on("GET", "public:{host}/designers/{designer}/designs/{slug}", call -> detail(call, call.params.get("slug").replaceAll(".*\\D", "")));
        server.on("GET", "public:designers/{designer}/designs/{slug}", call -> detail(call, call.params.get("slug").replaceAll(".*\\D", "")));
        server.on("GET", "public:designs/{id}/similar_designs_unbxd", this::similar);
        server.on("GET", "public:designs/{id}/cod", this::cod);
        server.on("GET", "public:designs/{id}/reviews", this::reviews);
        server.on("GET", "user/reviewer", this::reviewer);
        server.on("POST", "user/reviews", this::addReview);
        server.on("POST", "user/cart/line_item", this::addLineItem);
        server.on("GET", "user/wishlists", call -> wishlistPage(call, call.uid()));
        server.on("POST", "user/wishlists", this::addToWishlist);
        server.on("DELETE", "designs/{id}/remove_wishlist", this::removeFromWishlist);
        server.on("GET", "users/{id}/wishlists", call -> isUser(call.params.get("id"))
                ? wishlistPage(call, call.params.get("id")) : Reply.error(404, "No such user"));
        server.on("GET", "public:users/{id}/reviews", this::userReviews);
        server.on("GET", "user/recent_designs", this::recents);
        server.on("GET", "public:search", this::search);
        server.on("GET", "public:designers", this::designers);
        server.on("GET", "user/addresses", call -> {
            JsonElement addresses = mServer.store("addresses").getAsJsonObject().get(call.uid());
            if (addresses == null || addresses.getAsJsonArray().size() == 0) {
                return new Reply(204, "");
            }
            JsonObject body = new JsonObject();
            body.add("addresses", addresses);
            return Reply.ok(body);
        });
    }

    private boolean isUser(String uid) {
        for (JsonElement user : mServer.getUsers()) {
            if (user.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** The design with this id from the catalogue, or null. */
    private JsonObject design(String id) {
        for (JsonElement element : mServer.store("designs").getAsJsonArray()) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The list of a user (or design) in an object store, created empty when it has none. */
    private static JsonArray ids(JsonElement store, String key) {
        JsonObject object = store.getAsJsonObject();
        if (!object.has(key)) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    private static boolean holds(JsonArray ids, int id) {
        for (JsonElement element : ids) {
            if (element.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JsonArray ids, int id) {
        for (int i = ids.size() - 1; i >= 0; i--) {
            if (ids.get(i).getAsInt() == id) {
                ids.remove(i);
            }
        }
    }

    /** The design's reviews with its rating and count worked out from them. */
    private void rate(JsonObject design, JsonArray reviews) {
        double sum = 0;
        for (JsonElement review : reviews) {
            sum += review.getAsJsonObject().get("rating").getAsDouble();
        }
        design.addProperty("total_review", reviews.size());
        if (reviews.size() > 0) {
            design.addProperty("average_rating", Math.round(sum * 10 / reviews.size()) / 10.0);
        } else {
            design.add("average_rating", null);
        }
    }

    private Reply detail(Call call, String id) {
        JsonObject stored = design(id);
        if (stored == null) {
            return Reply.error(404, "No such design");
        }
        int designId = stored.get("id").getAsInt();
        JsonObject design = stored.deepCopy();
        design.remove("cod_pincodes");
        Long offerEnds = OffersRoutes.offerEnd(mServer, design.getAsJsonObject("designer").get("id").getAsString());
        if (offerEnds != null) {
            design.addProperty("promotion_offer_end_time", offerEnds);
        }
        JsonArray reviews = ids(mServer.store("reviews"), id);
        rate(design, reviews);
        JsonArray latest = new JsonArray();
        for (int i = 0; i < Math.min(LATEST_REVIEWS, reviews.size()); i++) {
            latest.add(reviews.get(i));
        }
        design.add("latest_reviews", latest);
        int wishlisted = 0;
        for (Map.Entry<String, JsonElement> list : mServer.store("wishlists").getAsJsonObject().entrySet()) {
            wishlisted += holds(list.getValue().getAsJsonArray(), designId) ? 1 : 0;
        }
        design.addProperty("wishlist_count", wishlisted);
        if (call.user != null) {
            if (holds(ids(mServer.store("wishlists"), call.uid()), designId)) {
                design.addProperty("wishlist_id", designId);
            }
            if ("true".equals(call.query.get("track_recent"))) {
                JsonArray recents = ids(mServer.store("recents"), call.uid());
                remove(recents, designId);
                JsonArray reordered = new JsonArray();
                reordered.add(designId);
                reordered.addAll(recents);
                mServer.store("recents").getAsJsonObject().add(call.uid(), reordered);
            }
        }
        return Reply.ok(design);
    }

    /** A design as lists show it (designer by name, the first image's sizes). */
    private JsonObject listed(JsonObject design, String uid) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "title", "category_name", "hex_symbol", "string_symbol", "symbol", "price",
                "discount_price", "discount_percent", "synera_certified", "product_offer"}) {
            if (design.has(key)) {
                item.add(key, design.get(key));
            }
        }
        item.addProperty("designer", design.getAsJsonObject("designer").get("name").getAsString());
        JsonObject rated = new JsonObject();
        rate(rated, ids(mServer.store("reviews"), design.get("id").getAsString()));
        item.add("rating", rated.get("average_rating"));
        item.add("total_review", rated.get("total_review"));
        item.add("sizes", design.getAsJsonArray("images").get(0).getAsJsonObject().get("sizes"));
        if (uid != null && holds(ids(mServer.store("wishlists"), uid), design.get("id").getAsInt())) {
            item.addProperty("wishlist_id", design.get("id").getAsInt());
        }
        return item;
    }

    /** Page "page" (from 1) of the designs with these ids, as lists show them. */
    private JsonArray page(Call call, JsonArray designIds, String viewer) {
        int page = Integer.parseInt(call.query.getOrDefault("page", "1"));
        JsonArray designs = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(designIds.size(), page * PAGE_SIZE); i++) {
            JsonObject design = design(designIds.get(i).getAsString());
            if (design != null) {
                designs.add(listed(design, viewer));
            }
        }
        return designs;
    }

    private Reply wishlistPage(Call call, String owner) {
        return designsPage(call, ids(mServer.store("wishlists"), owner));
    }

    /** A page of the designs with these ids as the caller sees them, and the shop's currency. */
    private Reply designsPage(Call call, JsonArray designIds) {
        JsonObject body = new JsonObject();
        body.add("designs", page(call, designIds, call.user == null ? null : call.uid()));
        body.addProperty("hex_symbol", "20B9");
        body.addProperty("string_symbol", "\u20B9");
        body.addProperty("symbol", "Rs");
        return Reply.ok(body);
    }

    private Reply addToWishlist(Call call) {
        JsonObject design = design(call.query.getOrDefault("design_id", ""));
        if (design == null) {
            return Reply.error(404, "No such design");
        }
        int designId = design.get("id").getAsInt();
        JsonArray wishlist = ids(mServer.store("wishlists"), call.uid());
        if (!holds(wishlist, designId)) {
            wishlist.add(designId);
        }
        JsonObject body = new JsonObject();
        body.addProperty("id", designId);
        return Reply.ok(body);
    }

    private Reply removeFromWishlist(Call call) {
        JsonArray wishlist = ids(mServer.store("wishlists"), call.uid());
        int designId = Integer.parseInt(call.params.get("id"));
        if (!holds(wishlist, designId)) {
            return Reply.error(404, "Not in the wishlist");
        }
        remove(wishlist, designId);
        return new Reply(201, "{}");
    }

    /** Each viewed design carries its own currency. */
    private Reply recents(Call call) {
        JsonObject body = new JsonObject();
        body.add("designs", page(call, ids(mServer.store("recents"), call.uid()), call.uid()));
        return Reply.ok(body);
    }

    /** Other designs by the same designer or in a category of this one; 204 when there are none. */
    private Reply similar(Call call) {
        JsonObject design = design(call.params.get("id"));
        if (design == null) {
            return Reply.error(404, "No such design");
        }
        JsonArray designs = new JsonArray();
        for (JsonElement element : mServer.store("designs").getAsJsonArray()) {
            JsonObject other = element.getAsJsonObject();
            if (other.get("id").equals(design.get("id"))) {
                continue;
            }
            boolean sameCategory = false;
            for (JsonElement category : other.getAsJsonArray("categories")) {
                sameCategory |= design.getAsJsonArray("categories").contains(category);
            }
            if (sameCategory || other.getAsJsonObject("designer").get("id").equals(design.getAsJsonObject("designer").get("id"))) {
                designs.add(listed(other, null));
            }
        }
        if (designs.size() == 0) {
            return new Reply(204, "");
        }
        JsonObject body = new JsonObject();
        body.add("designs", designs);
        return Reply.ok(body);
    }

    /** Cash on delivery reaches the pincodes the design's designer ships to that way. */
    private Reply cod(Call call) {
        JsonObject design = design(call.params.get("id"));
        String pincode = call.query.getOrDefault("pincode", "");
        if (design == null) {
            return Reply.error(404, "No such design");
        }
        if (!pincode.matches("\\d{6}")) {
            return Reply.error(422, "Invalid pincode");
        }
        JsonObject body = new JsonObject();
        body.addProperty("cod", design.has("cod_pincodes") && design.getAsJsonArray("cod_pincodes").contains(new JsonPrimitive(pincode)));
        return Reply.ok(body);
    }

    private Reply reviews(Call call) {
        JsonObject design = design(call.params.get("id"));
        if (design == null) {
            return Reply.error(404, "No such design");
        }
        return ratings(ids(mServer.store("reviews"), call.params.get("id")));
    }

    /** Reviews as the reviews lists read them: their average rating, their count and themselves. */
    private Reply ratings(JsonArray reviews) {
        JsonObject rated = new JsonObject();
        rate(rated, reviews);
        JsonObject body = new JsonObject();
        body.add("design_avg_rating", rated.get("average_rating"));
        body.add("total_ratings", rated.get("total_review"));
        body.add("reviews", reviews);
        return Reply.ok(body);
    }

    /** The reviews a user has written (newest first per design), each with its design's id and title. */
    private Reply userReviews(Call call) {
        if (!isUser(call.params.get("id"))) {
            return Reply.error(404, "No such user");
        }
        JsonArray written = new JsonArray();
        for (Map.Entry<String, JsonElement> designReviews : mServer.store("reviews").getAsJsonObject().entrySet()) {
            JsonObject design = design(designReviews.getKey());
            for (JsonElement element : designReviews.getValue().getAsJsonArray()) {
                JsonObject review = element.getAsJsonObject();
                if (design != null && review.has("user_id") && review.get("user_id").getAsString().equals(call.params.get("id"))) {
                    JsonObject listed = review.deepCopy();
                    listed.add("design_id", design.get("id"));
                    listed.add("title", design.get("title"));
                    written.add(listed);
                }
            }
        }
        return ratings(written);
    }

    /** Only a buyer of the design whose order was delivered may review it (else 403). */
    private boolean bought(String uid, int designId) {
        JsonElement orders = mServer.store("orders").getAsJsonObject().get(uid);
        return units(orders == null ? new JsonArray() : orders.getAsJsonArray(), "delivered"::equals).containsKey(String.valueOf(designId));
    }

    /** Units of each design (by id) on these orders, counting the orders whose state passes. */
    private static Map<String, Integer> units(JsonArray orders, java.util.function.Predicate<String> state) {
        Map<String, Integer> units = new HashMap<>();
        for (JsonElement order : orders) {
            if (!state.test(order.getAsJsonObject().get("state").getAsString())) {
                continue;
            }
            for (JsonElement designerOrder : order.getAsJsonObject().getAsJsonArray("designer_orders")) {
                for (JsonElement line : designerOrder.getAsJsonObject().getAsJsonArray("line_items")) {
                    units.merge(line.getAsJsonObject().get("design_id").getAsString(), line.getAsJsonObject().get("quantity").getAsInt(), Integer::sum);
                }
            }
        }
        return units;
    }

    /**
     * GET search?[KEY=VALUE][&filters][&term=T][&sort=newest|hot_selling][&page=N]: the designs of
     * the listing that pass every filter chosen, both as the filters route reads them
     * (CatalogRoutes), whose title, designer or category holds the term (ignoring case). Newest
     * puts the latest created_at first; hot_selling keeps the designs sold, most units first,
     * counted on every user's orders but those still waiting for their payment and those cancelled.
     */
    private Reply search(Call call) {
        JsonObject config = mServer.store("filters").getAsJsonObject();
        String term = call.query.getOrDefault("term", "").trim().toLowerCase(Locale.ROOT);
        String sort = call.query.getOrDefault("sort", "");
        JsonArray orders = new JsonArray();
        for (Map.Entry<String, JsonElement> user : mServer.store("orders").getAsJsonObject().entrySet()) {
            orders.addAll(user.getValue().getAsJsonArray());
        }
        Map<String, Integer> sold = units(orders, state -> !"pending".equals(state) && !"cancelled".equals(state));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : mServer.store("designs").getAsJsonArray()) {
            JsonObject design = element.getAsJsonObject();
            String text = String.join("\n", design.get("title").getAsString(),
                    design.getAsJsonObject("designer").get("name").getAsString(), design.get("category_name").getAsString());
            if (CatalogRoutes.inListing(design, call.query) && CatalogRoutes.passesAllBut(null, CatalogRoutes.groups(config), design, call.query, config)
                    && text.toLowerCase(Locale.ROOT).contains(term) && (!"hot_selling".equals(sort) || sold.containsKey(design.get("id").getAsString()))) {
                found.add(design);
            }
        }
        if ("newest".equals(sort)) {
            found.sort(Comparator.comparing((JsonObject design) -> design.get("created_at").getAsString()).reversed());
        } else if ("hot_selling".equals(sort)) {
            found.sort(Comparator.comparing((JsonObject design) -> -sold.get(design.get("id").getAsString())));
        }
        JsonArray ids = new JsonArray();
        for (JsonObject design : found) {
            ids.add(design.get("id"));
        }
        return designsPage(call, ids);
    }

    /** GET designers[?ids=A,B]: the catalogue's designers (id, name), or those of the ids in their order. */
    private Reply designers(Call call) {
        Map<String, JsonElement> designers = new LinkedHashMap<>();
        for (JsonElement design : mServer.store("designs").getAsJsonArray()) {
            JsonObject designer = design.getAsJsonObject().getAsJsonObject("designer");
            designers.putIfAbsent(designer.get("id").getAsString(), designer);
        }
        Collection<String> ids = call.query.containsKey("ids") ? Arrays.asList(call.query.get("ids").split(",")) : designers.keySet();
        JsonArray answer = new JsonArray();
        for (String id : ids) {
            if (designers.containsKey(id)) {
                answer.add(designers.get(id));
            }
        }
        return Reply.ok(answer);
    }

    private Reply reviewer(Call call) {
        JsonObject design = design(call.query.getOrDefault("design_id", ""));
        if (design == null) {
            return Reply.error(404, "No such design");
        }
        if (!bought(call.uid(), design.get("id").getAsInt())) {
            return Reply.error(403, "No delivered order of this design");
        }
        return Reply.ok(new JsonObject());
    }

    private Reply addReview(Call call) {
        JsonObject body = call.json();
        JsonObject design = body.has("design_id") ? design(body.get("design_id").getAsString()) : null;
        if (design == null) {
            return Reply.error(404, "No such design");
        }
        int rating = body.has("rating") ? body.get("rating").getAsInt() : 0;
        if (rating < 1 || rating > 5) {
            return Reply.error(422, "Rating must be from 1 to 5");
        }
        if (!bought(call.uid(), design.get("id").getAsInt())) {
            return Reply.error(403, "No delivered order of this design");
        }
        JsonObject review = new JsonObject();
        review.addProperty("reviewers_name", call.user.get("name").getAsString());
        review.addProperty("review", body.has("review") ? body.get("review").getAsString() : "");
        review.addProperty("rating", rating);
        review.addProperty("time_ago", "just now");
        review.addProperty("user_image", "");
        review.addProperty("user_id", call.uid());
        JsonArray reviews = ids(mServer.store("reviews"), design.get("id").getAsString());
        JsonArray reordered = new JsonArray();
        reordered.add(review);
        reordered.addAll(reviews);
        mServer.store("reviews").getAsJsonObject().add(design.get("id").getAsString(), reordered);
        rate(design, reordered);
        return new Reply(201, review.toString());
    }

    /**
     * Adds {"line_item":{design_id, variant_id?, quantity, line_item_addons_attributes?:{"0":
     * {addon_type_value_id, notes}}}} to the user's cart: a design with variants needs one of
     * them, and the stock (of the variant, if any) must cover the quantity already in the cart
     * plus this one. Answers the stored line; errors are {"errors":{field:[message]}}.
     */
    private Reply addLineItem(Call call) {
        JsonObject line = call.json().getAsJsonObject("line_item");
        JsonObject design = line == null || !line.has("design_id") ? null : design(line.get("design_id").getAsString());
        if (design == null) {
            return invalid("design", "does not exist");
        }
        int quantity = line.has("quantity") ? line.get("quantity").getAsInt() : 1;
        Integer variantId = null;
        int stock = design.get("quantity").getAsInt();
        JsonArray variants = design.getAsJsonArray("variants");
        if (variants.size() > 0) {
            JsonObject variant = null;
            for (JsonElement element : variants) {
                if (line.has("variant_id") && element.getAsJsonObject().get("id").getAsString().equals(line.get("variant_id").getAsString())) {
                    variant = element.getAsJsonObject();
                }
            }
            if (variant == null) {
                return invalid("variant", "must be chosen");
            }
            variantId = variant.get("id").getAsInt();
            stock = variant.get("quantity").getAsInt();
        }
        JsonObject cart = mServer.store("carts").getAsJsonObject();
        if (!cart.has(call.uid())) {
            JsonObject empty = new JsonObject();
            empty.add("line_items", new JsonArray());
            empty.add("coupon", null);
            cart.add(call.uid(), empty);
        }
        JsonArray lines = cart.getAsJsonObject(call.uid()).getAsJsonArray("line_items");
        int nextId = 1;
        int inCart = 0;
        for (JsonElement element : lines) {
            JsonObject other = element.getAsJsonObject();
            nextId = Math.max(nextId, other.get("id").getAsInt() + 1);
            if (other.get("design_id").equals(design.get("id")) && String.valueOf(variantId).equals(String.valueOf(other.get("variant_id").isJsonNull() ? null : other.get("variant_id").getAsInt()))) {
                inCart += other.get("quantity").getAsInt();
            }
        }
        if (quantity < 1 || inCart + quantity > stock) {
            return invalid("quantity", "is out of stock");
        }
        JsonArray addons = new JsonArray();
        JsonObject attributes = line.has("line_item_addons_attributes") ? line.getAsJsonObject("line_item_addons_attributes") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : attributes.entrySet()) {
            JsonObject given = entry.getValue().getAsJsonObject();
            if (!addonValueExists(design, given.get("addon_type_value_id").getAsInt())) {
                return invalid("addon", "is not offered for this design");
            }
            JsonObject addon = new JsonObject();
            addon.addProperty("addon_type_value_id", given.get("addon_type_value_id").getAsInt());
            addon.addProperty("notes", given.has("notes") ? given.get("notes").getAsString() : "");
            addons.add(addon);
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("id", nextId);
        stored.add("design_id", design.get("id"));
        stored.addProperty("variant_id", variantId);
        stored.addProperty("quantity", quantity);
        stored.add("line_item_addons", addons);
        lines.add(stored);
        return Reply.ok(stored);
    }

    private static boolean addonValueExists(JsonObject design, int valueId) {
        for (JsonElement type : design.getAsJsonArray("addon_types")) {
            for (JsonElement value : type.getAsJsonObject().getAsJsonArray("addon_type_values")) {
                if (value.getAsJsonObject().get("id").getAsInt() == valueId) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Reply invalid(String field, String message) {
        JsonObject errors = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        errors.add(field, messages);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return new Reply(422, body.toString());
    }
}
