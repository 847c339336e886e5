// Stand-in shop API, returns part: an order with its returnable items and returns, return reasons,
// creating returns, their tracking and bank details, the user's bank details and the bank list;
// also the bank-branch service (branches of a bank, the IFSC code of a branch).
package com.synera.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.synera.stubserver.ShopServer.Call;
import com.synera.stubserver.ShopServer.Reply;

/**
 * Orders are the "orders" store (uid -> orders, each with its date and total), returns the
 * "returns" store (uid -> returns, each with return designer orders whose state runs pending ->
 * approved -> shipped -> completed; all but completed are pending returns), reasons
 * "return_reasons" (reason -> photo required), banks "banks" (with branches and IFSC codes) and
 * saved bank details "bank_details" (uid -> details).
 * A line item can be returned while its order is delivered, the item is returnable and some of its
 * quantity is not yet in a return.
 */
public class ReturnsRoutes implements ShopServer.Routes {
    private static final String[] REFUND_TYPES = {"Refund", "Replacement", "Coupon"};

    private ShopServer mServer;

    @Override
    public void register(ShopServer server) {
        mServer = server;
        server.on("GET", "user/orders", this::orders);
        server.on("GET", "user/orders/{key}", this::order);
        server.on("GET", "public:return_reason", call -> {
            JsonObject body = new JsonObject();
            body.add("reasons", server.store("return_reasons"));
            return Reply.ok(body);
        });
        server.on("GET", "user/returns/pending", call -> returns(call, false));
        server.on("GET", "user/returns/completed", call -> returns(call, true));
        server.on("POST", "user/returns", this::createReturn);
        server.on("PUT", "user/returns/{id}", this::updateReturn);
        server.on("GET", "public:banks", call -> {
            JsonArray banks = new JsonArray();
            for (JsonElement element : server.store("banks").getAsJsonArray()) {
                JsonObject bank = element.getAsJsonObject();
                JsonObject detail = new JsonObject();
                detail.add("id", bank.get("id"));
                detail.add("bank_name", bank.get("bank_name"));
                detail.add("account_no_length", bank.get("account_no_length"));
                banks.add(detail);
            }
            JsonObject body = new JsonObject();
            body.add("bank_details", banks);
            return Reply.ok(body);
        });
        server.on("GET", "user/bank_detail", call -> {
            JsonObject saved = server.store("bank_details").getAsJsonObject();
            if (!saved.has(call.uid())) {
                return new Reply(204, "");
            }
            JsonObject body = new JsonObject();
            body.add("bank_details", saved.get(call.uid()));
            return Reply.ok(body);
        });
        server.on("POST", "user/bank_detail", call -> saveBankDetails(call, false));
        server.on("PUT", "user/bank_detail", call -> saveBankDetails(call, true));
        server.on("GET", "service:listbranches/{bank}", call -> {
            JsonObject bank = bank(call.params.get("bank"));
            JsonArray names = new JsonArray();
            if (bank != null) {
                for (JsonElement branch : bank.getAsJsonArray("branches")) {
                    names.add(branch.getAsJsonObject().get("name"));
                }
            }
            return branchService(bank != null, names);
        });
        server.on("GET", "service:getbank/{bank}/{branch}", call -> {
            JsonObject branch = branch(bank(call.params.get("bank")), call.params.get("branch"));
            JsonObject data = new JsonObject();
            if (branch != null) {
                data.add("IFSC", branch.get("ifsc"));
            }
            return branchService(branch != null, branch != null ? data : JsonNull.INSTANCE);
        });
    }

    private static Reply branchService(boolean found, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", found ? "Success" : "Failure");
        body.add("data", data);
        return new Reply(found ? 200 : 404, body.toString());
    }

    /** The user's list in an object store (uid -> list), created empty when there is none. */
    private JsonArray list(String store, String uid) {
        JsonObject object = mServer.store(store).getAsJsonObject();
        if (!object.has(uid)) {
            object.add(uid, new JsonArray());
        }
        return object.getAsJsonArray(uid);
    }

    private JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement element : list) {
            JsonElement field = element.getAsJsonObject().get(key);
            if (field != null && !field.isJsonNull() && field.getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject design(int id) {
        return find(mServer.store("designs").getAsJsonArray(), "id", String.valueOf(id));
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    // ---- orders ----

    /**
     * The user's orders of a tab's state, newest first: "pending" and "cancelled" are those states,
     * "confirmed" every other order the shop went on with, delivered ones too.
     */
    private Reply orders(Call call) {
        String state = call.query.getOrDefault("state", "");
        if (!state.equals("pending") && !state.equals("confirmed") && !state.equals("cancelled")) {
            return Reply.error(422, "Unknown order state");
        }
        JsonArray orders = list("orders", call.uid());
        JsonArray answer = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject order = orders.get(i).getAsJsonObject();
            String held = text(order, "state");
            if (held.equals(state) || state.equals("confirmed") && !held.equals("pending") && !held.equals("cancelled")) {
                JsonObject listed = new JsonObject();
                for (String key : new String[]{"id", "number", "state", "created_at"}) {
                    listed.add(key, order.get(key));
                }
                JsonObject details = new JsonObject();
                details.add("total", order.get("total"));
                listed.add("order_details", details);
                answer.add(listed);
            }
        }
        JsonObject body = new JsonObject();
        body.add("orders", answer);
        return Reply.ok(body);
    }

    private Reply order(Call call) {
        String key = call.params.get("key");
        JsonArray orders = list("orders", call.uid());
        JsonObject order = find(orders, "number", key);
        if (order == null) {
            order = find(orders, "id", key);
        }
        if (order == null) {
            return Reply.error(400, "Order not found");
        }
        JsonObject body = new JsonObject();
        body.add("id", order.get("id"));
        body.add("number", order.get("number"));
        body.add("state", order.get("state"));
        body.addProperty("req_bank_info", requiresBankInfo(order));
        addSymbols(body);
        JsonArray refundTypes = new JsonArray();
        for (String type : REFUND_TYPES) {
            refundTypes.add(type);
        }
        body.add("refund_type", refundTypes);
        JsonArray designerOrders = new JsonArray();
        for (JsonElement element : order.getAsJsonArray("designer_orders")) {
            JsonObject designerOrder = element.getAsJsonObject();
            JsonArray lineItems = new JsonArray();
            for (JsonElement item : designerOrder.getAsJsonArray("line_items")) {
                JsonObject lineItem = lineItem(designerOrder, item.getAsJsonObject());
                String reason = nonReturnableReason(call.uid(), order, item.getAsJsonObject());
                lineItem.addProperty("returnable", reason == null);
                lineItem.addProperty("non_returnable_reason", reason);
                lineItems.add(lineItem);
            }
            JsonObject answer = new JsonObject();
            answer.add("line_items", lineItems);
            designerOrders.add(answer);
        }
        body.add("designer_orders", designerOrders);
        JsonArray returns = new JsonArray();
        for (JsonElement element : list("returns", call.uid())) {
            if (element.getAsJsonObject().get("order_id").getAsInt() == order.get("id").getAsInt()) {
                returns.add(renderReturn(call.uid(), element.getAsJsonObject()));
            }
        }
        body.add("returns", returns);
        return Reply.ok(body);
    }

    /** Cash on delivery is refunded to a bank account. */
    private static boolean requiresBankInfo(JsonObject order) {
        return "Cash On Delivery".equalsIgnoreCase(text(order, "pay_type"));
    }

    private static void addSymbols(JsonObject object) {
        object.addProperty("hex_symbol", "20B9");
        object.addProperty("currency_symbol", "Rs");
        object.addProperty("string_symbol", "\u20B9");
    }

    /** A line item as the order and return screens read it, for quantity items. */
    private JsonObject lineItem(JsonObject designerOrder, JsonObject item) {
        JsonObject design = design(item.get("design_id").getAsInt());
        int quantity = item.get("quantity").getAsInt();
        JsonObject lineItem = new JsonObject();
        lineItem.add("line_item_id", item.get("id"));
        lineItem.add("design_id", item.get("design_id"));
        lineItem.addProperty("designer_id", designerOrder.get("designer_id").getAsString());
        lineItem.add("designer_name", designerOrder.get("designer_name"));
        lineItem.addProperty("title", text(design, "title"));
        addSymbols(lineItem);
        lineItem.addProperty("price", item.get("price").getAsBigDecimal().toPlainString());
        lineItem.addProperty("total", item.get("price").getAsBigDecimal().multiply(java.math.BigDecimal.valueOf(quantity)).toPlainString());
        lineItem.addProperty("quantity", quantity);
        lineItem.addProperty("synera_certified", design != null && design.has("synera_certified") && design.get("synera_certified").getAsBoolean());
        JsonObject sizes = new JsonObject();
        if (design != null && design.getAsJsonArray("images").size() > 0) {
            JsonObject imageSizes = design.getAsJsonArray("images").get(0).getAsJsonObject().getAsJsonObject("sizes");
            sizes.add("small_m", imageSizes.get("small_m"));
            sizes.add("large", imageSizes.get("large"));
        }
        lineItem.add("sizes", sizes);
        lineItem.add("line_item_addons", new JsonArray());
        return lineItem;
    }

    /** How much of a line item is already in a return. */
    private int returnedQuantity(String uid, int lineItemId) {
        int returned = 0;
        for (JsonElement ret : list("returns", uid)) {
            for (JsonElement rdo : ret.getAsJsonObject().getAsJsonArray("designer_orders")) {
                for (JsonElement item : rdo.getAsJsonObject().getAsJsonArray("line_items")) {
                    if (item.getAsJsonObject().get("line_item_id").getAsInt() == lineItemId) {
                        returned += item.getAsJsonObject().get("return_quantity").getAsInt();
                    }
                }
            }
        }
        return returned;
    }

    /** Why a line item cannot be returned, or null when it can. */
    private String nonReturnableReason(String uid, JsonObject order, JsonObject item) {
        if (!"delivered".equals(text(order, "state"))) {
            return "Products can be returned once the order is delivered";
        }
        if (!item.get("returnable").getAsBoolean()) {
            return text(item, "non_returnable_reason");
        }
        if (returnedQuantity(uid, item.get("id").getAsInt()) >= item.get("quantity").getAsInt()) {
            return "A return has already been requested for this product";
        }
        return null;
    }

    // ---- returns ----

    private Reply returns(Call call, boolean completed) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : list("returns", call.uid())) {
            JsonObject ret = element.getAsJsonObject();
            if (isCompleted(ret) == completed) {
                answer.add(renderReturn(call.uid(), ret));
            }
        }
        if (answer.size() == 0) {
            return new Reply(200, "");
        }
        JsonObject body = new JsonObject();
        body.add("returns", answer);
        return Reply.ok(body);
    }

    private static boolean isCompleted(JsonObject ret) {
        for (JsonElement rdo : ret.getAsJsonArray("designer_orders")) {
            if (!"completed".equals(text(rdo.getAsJsonObject(), "state"))) {
                return false;
            }
        }
        return true;
    }

    private static String stateText(String state) {
        switch (state) {
            case "pending":
                return "Waiting for Approval";
            case "approved":
                return "Approved: ship the product back";
            case "shipped":
                return "Product on its way back";
            default:
                return "Completed";
        }
    }

    /** A stored return as the returns lists read it: "id" is the order number. */
    private JsonObject renderReturn(String uid, JsonObject ret) {
        JsonObject order = find(list("orders", uid), "id", ret.get("order_id").getAsString());
        String number = text(order, "number");
        JsonObject answer = new JsonObject();
        answer.addProperty("id", number);
        answer.add("return_id", ret.get("id"));
        answer.addProperty("domestic", true);
        addSymbols(answer);
        JsonArray designerOrders = new JsonArray();
        for (JsonElement element : ret.getAsJsonArray("designer_orders")) {
            JsonObject rdo = element.getAsJsonObject();
            String state = text(rdo, "state");
            JsonObject designerOrder = new JsonObject();
            designerOrder.addProperty("id", number);
            designerOrder.add("return_id", ret.get("id"));
            designerOrder.add("return_designer_order_id", rdo.get("id"));
            designerOrder.addProperty("return_designer_order_state", state);
            designerOrder.addProperty("return_state", stateText(state));
            designerOrder.add("return_return_type", rdo.get("return_type"));
            designerOrder.addProperty("req_bank_info", !"completed".equals(state) && "Refund".equalsIgnoreCase(text(rdo, "return_type"))
                    && order != null && requiresBankInfo(order) && (ret.get("bank_details") == null || ret.get("bank_details").isJsonNull()));
            designerOrder.addProperty("fill_tracking_details", "approved".equals(state));
            designerOrder.add("return_tracking_company", rdo.get("tracking_company"));
            designerOrder.add("return_tracking_number", rdo.get("tracking_number"));
            designerOrder.addProperty("return_tracking_filled", !text(rdo, "tracking_number").isEmpty());
            designerOrder.addProperty("domestic", true);
            JsonArray lineItems = new JsonArray();
            for (JsonElement returned : rdo.getAsJsonArray("line_items")) {
                int lineItemId = returned.getAsJsonObject().get("line_item_id").getAsInt();
                for (JsonElement orderDesignerOrder : order.getAsJsonArray("designer_orders")) {
                    JsonObject item = find(orderDesignerOrder.getAsJsonObject().getAsJsonArray("line_items"), "id", String.valueOf(lineItemId));
                    if (item != null) {
                        JsonObject lineItem = lineItem(orderDesignerOrder.getAsJsonObject(), item);
                        lineItem.add("quantity", returned.getAsJsonObject().get("return_quantity"));
                        lineItems.add(lineItem);
                    }
                }
            }
            designerOrder.add("line_items", lineItems);
            designerOrders.add(designerOrder);
        }
        answer.add("designer_orders", designerOrders);
        return answer;
    }

    /**
     * Creates a return from any of the app's three request forms: one product
     * ({return:{..., return_designer_orders_attributes:[{designer_id, return_type, line_item_ids}]},
     * return_quantity, image}), several products of one designer ({return, return_designer_order:
     * {designer_id, return_type, line_items_attributes}}) or products of several designers
     * ({return, return_designer_order:{return_type, rdo_attributes:[{designer_id,
     * line_items_attributes}]}}).
     */
    private Reply createReturn(Call call) {
        JsonObject body = call.json();
        JsonObject request = body.getAsJsonObject("return");
        JsonObject order = request == null ? null : find(list("orders", call.uid()), "id", text(request, "order_id"));
        if (order == null) {
            return Reply.error(400, "Order not found");
        }
        JsonObject rdoRequest = body.has("return_designer_order") ? body.getAsJsonObject("return_designer_order") : null;
        // One group per designer: its id, the return type and the requested items, each
        // {id, return_quantity, return_reason, return_image}.
        JsonArray groups = new JsonArray();
        if (rdoRequest == null) {
            for (JsonElement element : request.getAsJsonArray("return_designer_orders_attributes")) {
                JsonObject attributes = element.getAsJsonObject();
                JsonArray items = new JsonArray();
                for (JsonElement id : attributes.getAsJsonArray("line_item_ids")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", id.getAsString());
                    item.addProperty("return_quantity", body.has("return_quantity") ? text(body, "return_quantity") : "1");
                    item.addProperty("return_reason", text(request, "reason"));
                    if (body.has("image")) {
                        item.add("return_image", body.get("image"));
                    }
                    items.add(item);
                }
                groups.add(group(text(attributes, "designer_id"), text(attributes, "return_type"), items));
            }
        } else if (rdoRequest.has("rdo_attributes")) {
            for (JsonElement element : rdoRequest.getAsJsonArray("rdo_attributes")) {
                JsonObject attributes = element.getAsJsonObject();
                groups.add(group(text(attributes, "designer_id"), text(rdoRequest, "return_type"), attributes.getAsJsonArray("line_items_attributes")));
            }
        } else {
            groups.add(group(text(rdoRequest, "designer_id"), text(rdoRequest, "return_type"), rdoRequest.getAsJsonArray("line_items_attributes")));
        }

        JsonArray returns = list("returns", call.uid());
        int returnId = 5000;
        int rdoId = 6000;
        for (String uid : mServer.store("returns").getAsJsonObject().keySet()) {
            for (JsonElement ret : list("returns", uid)) {
                returnId = Math.max(returnId, ret.getAsJsonObject().get("id").getAsInt());
                for (JsonElement rdo : ret.getAsJsonObject().getAsJsonArray("designer_orders")) {
                    rdoId = Math.max(rdoId, rdo.getAsJsonObject().get("id").getAsInt());
                }
            }
        }
        JsonObject reasons = mServer.store("return_reasons").getAsJsonObject();
        JsonArray designerOrders = new JsonArray();
        int products = 0;
        boolean photos = false;
        boolean refund = false;
        for (JsonElement element : groups) {
            JsonObject group = element.getAsJsonObject();
            String returnType = text(group, "return_type");
            String type = null;
            for (String known : REFUND_TYPES) {
                type = known.equalsIgnoreCase(returnType) ? known : type;
            }
            if (type == null) {
                return Reply.error(422, "Choose how the product is to be returned");
            }
            JsonObject designerOrder = find(order.getAsJsonArray("designer_orders"), "designer_id", text(group, "designer_id"));
            if (designerOrder == null || group.getAsJsonArray("items").size() == 0) {
                return Reply.error(422, "No products of this designer in the order");
            }
            JsonArray lineItems = new JsonArray();
            for (JsonElement requested : group.getAsJsonArray("items")) {
                JsonObject wanted = requested.getAsJsonObject();
                JsonObject item = find(designerOrder.getAsJsonArray("line_items"), "id", String.valueOf(new java.math.BigDecimal(text(wanted, "id")).intValue()));
                if (item == null || nonReturnableReason(call.uid(), order, item) != null) {
                    return Reply.error(422, "This product cannot be returned");
                }
                int quantity = Integer.parseInt(text(wanted, "return_quantity"));
                int left = item.get("quantity").getAsInt() - returnedQuantity(call.uid(), item.get("id").getAsInt());
                if (quantity < 1 || quantity > left) {
                    return Reply.error(422, "Return between 1 and " + left + " of this product");
                }
                String reason = text(wanted, "return_reason");
                if (!reasons.has(reason)) {
                    return Reply.error(422, "Select a reason for the return");
                }
                JsonObject image = wanted.has("return_image") ? wanted.getAsJsonObject("return_image") : null;
                if (reasons.get(reason).getAsBoolean() && (image == null || text(image, "content").isEmpty())) {
                    return Reply.error(422, "Add a photo of the product for this reason");
                }
                JsonObject returned = new JsonObject();
                returned.add("line_item_id", item.get("id"));
                returned.addProperty("return_quantity", quantity);
                returned.addProperty("return_reason", reason);
                if (image != null) {
                    try {
                        java.util.Base64.getMimeDecoder().decode(text(image, "content"));
                    } catch (IllegalArgumentException e) {
                        return Reply.error(422, "The photo could not be read");
                    }
                    JsonObject stored = new JsonObject();
                    stored.addProperty("filename", text(image, "filename"));
                    stored.addProperty("content_type", text(image, "content_type"));
                    stored.addProperty("content", text(image, "content"));
                    returned.add("image", stored);
                    photos = true;
                } else {
                    returned.add("image", JsonNull.INSTANCE);
                }
                lineItems.add(returned);
                products++;
            }
            refund |= type.equals("Refund");
            JsonObject rdo = new JsonObject();
            rdo.addProperty("id", ++rdoId);
            rdo.add("designer_id", designerOrder.get("designer_id"));
            rdo.addProperty("return_type", type);
            rdo.addProperty("state", "pending");
            rdo.add("tracking_company", JsonNull.INSTANCE);
            rdo.add("tracking_number", JsonNull.INSTANCE);
            rdo.add("line_items", lineItems);
            designerOrders.add(rdo);
        }
        JsonObject bank = bankFields(request);
        if (bank != null) {
            String error = bankError(bank);
            if (error != null) {
                return Reply.error(422, error);
            }
        }
        JsonObject ret = new JsonObject();
        ret.addProperty("id", ++returnId);
        ret.add("order_id", order.get("id"));
        ret.addProperty("reason", text(request, "reason"));
        ret.addProperty("notes", text(request, "notes"));
        ret.add("bank_details", refund && bank != null ? bank : JsonNull.INSTANCE);
        ret.add("designer_orders", designerOrders);
        returns.add(ret);

        JsonArray messages = new JsonArray();
        messages.add("Return " + returnId + " has been requested for " + products + (products == 1 ? " product" : " products") + " of order " + text(order, "number") + ".");
        if (photos) {
            messages.add("We will check the photos you sent before approving the return.");
        }
        messages.add("Once the return is approved, ship the products back and fill in the courier and tracking number under Pending Returns.");
        if (refund && requiresBankInfo(order) && bank == null) {
            messages.add("Add your bank details under Pending Returns to receive the refund.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", returnId);
        answer.add("success_msg", messages);
        return Reply.ok(answer);
    }

    private static JsonObject group(String designerId, String returnType, JsonArray items) {
        JsonObject group = new JsonObject();
        group.addProperty("designer_id", designerId);
        group.addProperty("return_type", returnType);
        group.add("items", items == null ? new JsonArray() : items);
        return group;
    }

    /** Saves a return's tracking details ({return:{return_designer_orders_attributes}}) or bank details. */
    private Reply updateReturn(Call call) {
        JsonObject ret = find(list("returns", call.uid()), "id", call.params.get("id"));
        JsonObject request = call.json().getAsJsonObject("return");
        if (ret == null || request == null) {
            return Reply.error(400, "Return not found");
        }
        if (request.has("return_designer_orders_attributes")) {
            for (JsonElement element : request.getAsJsonArray("return_designer_orders_attributes")) {
                JsonObject attributes = element.getAsJsonObject();
                JsonObject rdo = find(ret.getAsJsonArray("designer_orders"), "id", String.valueOf(new java.math.BigDecimal(text(attributes, "id")).intValue()));
                if (rdo == null) {
                    return Reply.error(400, "Return not found");
                }
                if (!"approved".equals(text(rdo, "state")) && !"shipped".equals(text(rdo, "state"))) {
                    return Reply.error(422, "You can fill details after approval");
                }
                if (text(attributes, "tracking_company").isEmpty() || text(attributes, "tracking_number").isEmpty()) {
                    return Reply.error(422, "Fill in the courier company and the tracking number");
                }
                rdo.addProperty("tracking_company", text(attributes, "tracking_company"));
                rdo.addProperty("tracking_number", text(attributes, "tracking_number"));
                rdo.addProperty("state", "shipped");
            }
        } else {
            JsonObject bank = bankFields(request);
            String error = bank == null ? "Fill in your bank details" : bankError(bank);
            if (error != null) {
                return Reply.error(422, error);
            }
            ret.add("bank_details", bank);
        }
        return Reply.ok(renderReturn(call.uid(), ret));
    }

    // ---- banks ----

    private JsonObject bank(String name) {
        return find(mServer.store("banks").getAsJsonArray(), "bank_name", name == null ? "" : name.trim());
    }

    private JsonObject branch(JsonObject bank, String name) {
        return bank == null ? null : find(bank.getAsJsonArray("branches"), "name", name == null ? "" : name.trim());
    }

    private static final String[] BANK_FIELDS = {"bank_name", "branch", "ifsc_code", "account_holder_name", "account_number"};

    /** The bank fields of a request, or null when it has none of them. */
    private static JsonObject bankFields(JsonObject request) {
        JsonObject bank = new JsonObject();
        boolean any = false;
        for (String field : BANK_FIELDS) {
            bank.addProperty(field, text(request, field));
            any |= !text(request, field).isEmpty();
        }
        return any ? bank : null;
    }

    /** What is wrong with bank details, or null: the bank, its branch and IFSC and the account must match. */
    private String bankError(JsonObject details) {
        JsonObject bank = bank(text(details, "bank_name"));
        JsonObject branch = branch(bank, text(details, "branch"));
        if (bank == null) {
            return "Select your bank";
        }
        if (branch == null) {
            return "Select the branch of your account";
        }
        if (!text(branch, "ifsc").equalsIgnoreCase(text(details, "ifsc_code"))) {
            return "The IFSC code does not match the branch";
        }
        if (text(details, "account_holder_name").isEmpty()) {
            return "Fill in the account holder's name";
        }
        String number = text(details, "account_number");
        if (!number.matches("\\d+") || number.length() != bank.get("account_no_length").getAsInt()) {
            return "The account number must have " + bank.get("account_no_length").getAsInt() + " digits";
        }
        return null;
    }

    /** POST adds the user's bank details, PUT changes them (204 when there are none to change). */
    private Reply saveBankDetails(Call call, boolean change) {
        JsonObject saved = mServer.store("bank_details").getAsJsonObject();
        if (change && !saved.has(call.uid())) {
            return new Reply(204, "");
        }
        JsonObject request = call.json().getAsJsonObject("bank_details");
        JsonObject details = request == null ? null : bankFields(request);
        String error = details == null ? "Fill in your bank details" : bankError(details);
        if (error != null) {
            return Reply.error(422, error);
        }
        saved.add(call.uid(), details);
        JsonObject body = new JsonObject();
        body.add("bank_details", details);
        return Reply.ok(body);
    }
}
