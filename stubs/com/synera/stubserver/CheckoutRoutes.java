// Stand-in for the shop API's cart, checkout and order paths: prices the user's cart from the
// catalogue (add-ons included), lists and applies coupons, checks cash on delivery, issues and
// checks OTPs, creates orders.
package com.synera.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Carts live in the "carts" store (uid -> {line_items, coupon}); the cart also keeps the OTP issued
 * for its cash-on-delivery checkout and the phone it verified. Coupons come from coupons.json, the
 * cash-on-delivery rules and payment options from checkout.json. An order is made from the whole
 * cart and appended to the "orders" store unpaid; cash on delivery and bank deposit use the cart up,
 * an online payment keeps it for another try.
 */
public class CheckoutRoutes implements ShopServer.Routes {
    static final String COD = "Cash On Delivery";
    private static final SecureRandom RANDOM = new SecureRandom();
    private ShopServer mServer;

    @Override
    public void register(ShopServer server) {
        mServer = server;
        server.on("GET", "user/cart", call -> {
            JsonObject cart = cart(call);
            return cart == null || cart.getAsJsonArray("line_items").size() == 0
                    ? ShopServer.Reply.error(404, "No cart") : ShopServer.Reply.ok(answer(call, cart));
        });
        server.on("GET", "user/cart/quick_cod", this::quickCod);
        server.on("PUT", "user/cart/line_item/{id}", this::updateLine);
        server.on("DELETE", "user/cart/line_item/{id}", call -> removeLine(call, false));
        server.on("DELETE", "user/cart/line_item/{id}/move_to_wishlist", call -> removeLine(call, true));
        server.on("PUT", "user/cart/assign_coupon", this::assignCoupon);
        server.on("GET", "user/coupons", this::coupons);
        server.on("POST", "user/cart/generate_otp", this::generateOtp);
        server.on("POST", "user/cart/verify_otp", this::verifyOtp);
        server.on("POST", "user/orders", this::createOrder);
        server.on("POST", "user/addresses", this::addAddress);
    }

    private JsonObject cart(ShopServer.Call call) {
        JsonElement cart = mServer.store("carts").getAsJsonObject().get(call.uid());
        return cart == null || cart.isJsonNull() ? null : cart.getAsJsonObject();
    }

    private JsonObject checkout() {
        return mServer.store("checkout").getAsJsonObject();
    }

    /** {cart: priced cart, details: totals and the payment options the cart can be paid with}. */
    private JsonObject answer(ShopServer.Call call, JsonObject cart) {
        JsonObject priced = price(cart, call.uid());
        JsonObject details = new JsonObject();
        int count = 0;
        for (JsonElement line : cart.getAsJsonArray("line_items")) {
            count += line.getAsJsonObject().get("quantity").getAsInt();
        }
        details.addProperty("item_count", count);
        details.addProperty("item_total", priced.get("item_total").getAsDouble());
        details.addProperty("shipping_total", 0);
        details.addProperty("discount", priced.get("discount").getAsDouble());
        details.addProperty("total", priced.get("total").getAsDouble());
        for (String key : new String[]{"hex_symbol", "string_symbol", "symbol"}) {
            details.add(key, priced.get(key));
        }
        details.add("payment_options", checkout().get("payment_options"));
        JsonObject body = new JsonObject();
        body.add("cart", priced);
        body.add("details", details);
        return body;
    }

    /** The cart as the app shows it: each line priced from the catalogue, then the totals. */
    private JsonObject price(JsonObject cart, String uid) {
        JsonArray lines = new JsonArray();
        double itemTotal = 0;
        JsonObject anyDesign = null;
        for (JsonElement element : cart.getAsJsonArray("line_items")) {
            JsonObject line = element.getAsJsonObject();
            JsonObject design = design(line.get("design_id").getAsInt());
            anyDesign = design;
            double price = linePrice(design, line);
            int quantity = line.get("quantity").getAsInt();
            int stock = stock(design, line);
            JsonObject priced = new JsonObject();
            priced.add("id", line.get("id"));
            priced.add("design_id", line.get("design_id"));
            priced.add("title", design.get("title"));
            priced.add("designer", design.getAsJsonObject("designer").get("name"));
            priced.add("category_name", design.get("category_name"));
            for (String key : new String[]{"hex_symbol", "string_symbol", "symbol", "synera_certified"}) {
                priced.add(key, design.get(key));
            }
            priced.addProperty("snapshot_price", amount(price));
            priced.addProperty("total", amount(price * quantity));
            priced.addProperty("quantity", quantity);
            priced.addProperty("stock", stock);
            priced.addProperty("required_stock", quantity <= stock);
            priced.add("sizes", design.getAsJsonArray("images").get(0).getAsJsonObject().get("sizes"));
            priced.add("variant", variantValues(design, line));
            JsonArray addons = new JsonArray();
            for (JsonObject value : addonValues(design, line)) {
                JsonObject addon = new JsonObject();
                addon.add("name", value.get("p_name"));
                addon.addProperty("snapshot_price", amount(value.get("price").getAsDouble()));
                addons.add(addon);
            }
            priced.add("line_item_addons", addons);
            lines.add(priced);
            itemTotal += price * quantity;
        }
        String coupon = cart.has("coupon") && !cart.get("coupon").isJsonNull() ? cart.get("coupon").getAsString() : null;
        double discount = coupon != null && couponError(coupon, itemTotal) == null ? couponDiscount(coupon(coupon), itemTotal) : 0;
        double codCharge = checkout().get("cod_charge").getAsDouble();
        JsonObject priced = new JsonObject();
        for (String key : new String[]{"hex_symbol", "string_symbol", "symbol"}) {
            priced.add(key, anyDesign != null ? anyDesign.get(key) : JsonNull.INSTANCE);
        }
        priced.addProperty("item_total", amount(itemTotal));
        priced.addProperty("discount", amount(discount));
        priced.addProperty("total", amount(itemTotal - discount));
        priced.addProperty("total_cod_charges", codCharge);
        priced.addProperty("wallet_discount", 0);
        priced.addProperty("grand_total", itemTotal - discount + codCharge);
        JsonArray messages = new JsonArray();
        if (discount > 0) {
            messages.add("Applied Discount Coupon - " + coupon);
        }
        priced.add("messages", messages);
        priced.add("line_items", lines);
        return priced;
    }

    /** "3999" for whole amounts, "3599.1" otherwise. */
    private static String amount(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(Math.round(value * 100) / 100.0);
    }

    JsonObject design(int id) {
        for (JsonElement design : mServer.store("designs").getAsJsonArray()) {
            if (design.getAsJsonObject().get("id").getAsInt() == id) {
                return design.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no design " + id);
    }

    private static double unitPrice(JsonObject design) {
        JsonElement discounted = design.get("discount_price");
        return (discounted != null && !discounted.isJsonNull() ? discounted : design.get("price")).getAsDouble();
    }

    /** The add-on values of the design that the line chose. */
    private static List<JsonObject> addonValues(JsonObject design, JsonObject line) {
        List<JsonObject> chosen = new ArrayList<>();
        JsonElement addons = line.get("line_item_addons");
        if (addons == null || addons.isJsonNull()) return chosen;
        for (JsonElement addon : addons.getAsJsonArray()) {
            int id = addon.getAsJsonObject().get("addon_type_value_id").getAsInt();
            for (JsonElement type : design.getAsJsonArray("addon_types")) {
                for (JsonElement value : type.getAsJsonObject().getAsJsonArray("addon_type_values")) {
                    if (value.getAsJsonObject().get("id").getAsInt() == id) chosen.add(value.getAsJsonObject());
                }
            }
        }
        return chosen;
    }

    /** The price of one of the line's design, its add-ons' prices included. */
    private static double linePrice(JsonObject design, JsonObject line) {
        double price = unitPrice(design);
        for (JsonObject value : addonValues(design, line)) {
            price += value.get("price").getAsDouble();
        }
        return price;
    }

    private static JsonObject variant(JsonObject design, JsonObject line) {
        JsonElement id = line.get("variant_id");
        if (id == null || id.isJsonNull() || !design.has("variants")) return null;
        for (JsonElement variant : design.getAsJsonArray("variants")) {
            if (variant.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) return variant.getAsJsonObject();
        }
        return null;
    }

    private static int stock(JsonObject design, JsonObject line) {
        JsonObject variant = variant(design, line);
        return (variant != null ? variant : design).get("quantity").getAsInt();
    }

    /** The line's variant as the cart shows it: {option_type_values:[{p_name, option_type}]}. */
    private static JsonElement variantValues(JsonObject design, JsonObject line) {
        JsonObject variant = variant(design, line);
        if (variant == null) return JsonNull.INSTANCE;
        JsonArray values = new JsonArray();
        for (JsonElement value : variant.getAsJsonArray("option_type_values")) {
            JsonObject shown = new JsonObject();
            shown.add("p_name", value.getAsJsonObject().get("name"));
            shown.addProperty("option_type", value.getAsJsonObject().has("option_type")
                    ? value.getAsJsonObject().get("option_type").getAsString() : "Size");
            values.add(shown);
        }
        JsonObject shown = new JsonObject();
        shown.add("option_type_values", values);
        return shown;
    }

    private JsonObject coupon(String code) {
        for (JsonElement coupon : mServer.store("coupons").getAsJsonArray()) {
            if (coupon.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.trim())) {
                return coupon.getAsJsonObject();
            }
        }
        return null;
    }

    /** Why the coupon cannot be used on a cart of this value, or null when it can. */
    private String couponError(String code, double itemTotal) {
        JsonObject coupon = coupon(code);
        if (coupon == null) return "is invalid";
        if (expired(coupon)) return "has expired";
        if (itemTotal < coupon.get("min_total").getAsDouble()) {
            return "needs a cart of at least " + amount(coupon.get("min_total").getAsDouble());
        }
        return null;
    }

    private static boolean expired(JsonObject coupon) {
        return LocalDate.parse(coupon.get("valid_until").getAsString()).isBefore(LocalDate.now());
    }

    /**
     * {coupons:[{code, description, expires_on}]}: the coupons not expired, each described by what
     * it takes off and the cart total it needs, e.g. "10% off up to ₹500 on orders of ₹1000 or more".
     */
    private ShopServer.Reply coupons(ShopServer.Call call) {
        JsonArray coupons = new JsonArray();
        for (JsonElement element : mServer.store("coupons").getAsJsonArray()) {
            JsonObject coupon = element.getAsJsonObject();
            if (expired(coupon)) continue;
            String value = amount(coupon.get("value").getAsDouble());
            String off = "flat".equals(coupon.get("type").getAsString()) ? "₹" + value + " off"
                    : value + "% off up to ₹" + amount(coupon.get("max_discount").getAsDouble());
            JsonObject shown = new JsonObject();
            shown.add("code", coupon.get("code"));
            shown.addProperty("description", off + " on orders of ₹" + amount(coupon.get("min_total").getAsDouble()) + " or more");
            shown.add("expires_on", coupon.get("valid_until"));
            coupons.add(shown);
        }
        JsonObject body = new JsonObject();
        body.add("coupons", coupons);
        return ShopServer.Reply.ok(body);
    }

    private static double couponDiscount(JsonObject coupon, double itemTotal) {
        if ("flat".equals(coupon.get("type").getAsString())) return coupon.get("value").getAsDouble();
        double discount = itemTotal * coupon.get("value").getAsDouble() / 100;
        return Math.min(discount, coupon.get("max_discount").getAsDouble());
    }

    private static ShopServer.Reply fieldError(String field, String message) {
        JsonObject errors = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        errors.add(field, messages);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return new ShopServer.Reply(422, body.toString());
    }

    private static ShopServer.Reply error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("errors", message);
        return new ShopServer.Reply(422, body.toString());
    }

    private JsonObject line(JsonObject cart, String id) {
        for (JsonElement line : cart.getAsJsonArray("line_items")) {
            if (line.getAsJsonObject().get("id").getAsString().equals(id)) return line.getAsJsonObject();
        }
        return null;
    }

    private ShopServer.Reply updateLine(ShopServer.Call call) {
        JsonObject cart = cart(call);
        JsonObject line = cart == null ? null : line(cart, call.params.get("id"));
        if (line == null) return ShopServer.Reply.error(404, "No such cart item");
        int quantity = Integer.parseInt(call.json().get("quantity").getAsString());
        int stock = stock(design(line.get("design_id").getAsInt()), line);
        if (quantity < 1) return fieldError("quantity", "must be at least 1");
        if (quantity > stock) return fieldError("quantity", "is more than the " + stock + " in stock");
        line.addProperty("quantity", quantity);
        return ShopServer.Reply.ok(answer(call, cart));
    }

    /** Deletes the line; moving it to the wishlist also adds its design to the user's wishlist. */
    private ShopServer.Reply removeLine(ShopServer.Call call, boolean toWishlist) {
        JsonObject cart = cart(call);
        JsonObject line = cart == null ? null : line(cart, call.params.get("id"));
        if (line == null) return ShopServer.Reply.error(404, "No such cart item");
        cart.getAsJsonArray("line_items").remove(line);
        if (toWishlist) {
            JsonObject wishlists = mServer.store("wishlists").getAsJsonObject();
            if (!wishlists.has(call.uid())) wishlists.add(call.uid(), new JsonArray());
            JsonArray wishlist = wishlists.getAsJsonArray(call.uid());
            if (!wishlist.contains(line.get("design_id"))) wishlist.add(line.get("design_id"));
        }
        return ShopServer.Reply.ok(answer(call, cart));
    }

    private ShopServer.Reply assignCoupon(ShopServer.Call call) {
        JsonObject cart = cart(call);
        if (cart == null) return ShopServer.Reply.error(404, "No cart");
        String code = call.json().has("code") ? call.json().get("code").getAsString() : "";
        String error = couponError(code, price(cart, call.uid()).get("item_total").getAsDouble());
        if (error != null) return fieldError("coupon", error);
        cart.addProperty("coupon", coupon(code).get("code").getAsString());
        return ShopServer.Reply.ok(answer(call, cart));
    }

    private JsonObject address(String uid, String id) {
        JsonElement addresses = mServer.store("addresses").getAsJsonObject().get(uid);
        if (addresses == null || id == null) return null;
        for (JsonElement address : addresses.getAsJsonArray()) {
            if (address.getAsJsonObject().get("id").getAsString().equals(id)) return address.getAsJsonObject();
        }
        return null;
    }

    private static boolean validPhone(JsonObject address) {
        return address.get("phone").getAsString().matches("[6-9][0-9]{9}");
    }

    /** Cash on delivery needs a pincode where it is offered; some designs never go by it. */
    private JsonArray nonCodDesigns(JsonObject cart) {
        JsonArray ids = new JsonArray();
        for (JsonElement line : cart.getAsJsonArray("line_items")) {
            JsonElement id = line.getAsJsonObject().get("design_id");
            if (checkout().getAsJsonArray("non_cod_design_ids").contains(id) && !ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    private boolean codPincode(String pincode) {
        for (JsonElement cod : checkout().getAsJsonArray("cod_pincodes")) {
            if (cod.getAsString().equals(pincode)) return true;
        }
        return false;
    }

    private static boolean otpVerified(JsonObject cart, JsonObject address) {
        return address != null && cart.has("otp_verified_phone")
                && cart.get("otp_verified_phone").getAsString().equals(address.get("phone").getAsString());
    }

    private ShopServer.Reply quickCod(ShopServer.Call call) {
        JsonObject cart = cart(call);
        if (cart == null || cart.getAsJsonArray("line_items").size() == 0) return new ShopServer.Reply(204, "");
        String pincode = call.query.get("pincode");
        if (pincode == null) return ShopServer.Reply.error(400, "pincode is required");
        JsonObject address = address(call.uid(), call.query.get("address_id"));
        JsonObject quickCod = new JsonObject();
        JsonArray nonCod = nonCodDesigns(cart);
        quickCod.addProperty("available", codPincode(pincode));
        quickCod.addProperty("charges_available", nonCod.size() == 0);
        quickCod.addProperty("otp_verified", otpVerified(cart, address));
        quickCod.addProperty("valid_phone", address == null || validPhone(address) ? ""
                : "The mobile number " + address.get("phone").getAsString() + " is not valid, please change the address");
        quickCod.add("not_available_design_ids", nonCod);
        JsonObject body = answer(call, cart);
        body.add("quick_cod", quickCod);
        return ShopServer.Reply.ok(body);
    }

    private ShopServer.Reply generateOtp(ShopServer.Call call) {
        JsonObject cart = cart(call);
        if (cart == null) return ShopServer.Reply.error(404, "No cart");
        JsonObject request = call.json().getAsJsonObject("cart");
        JsonObject address = address(call.uid(), request.get("address_id").getAsString());
        JsonObject answer = new JsonObject();
        if (address == null || !validPhone(address)) {
            answer.addProperty("otp_sent", false);
            return ShopServer.Reply.ok(answer);
        }
        // A resend repeats the code already sent; otherwise a new one is made.
        if (!"true".equals(request.get("resend").getAsString()) || !cart.has("otp")) {
            cart.addProperty("otp", String.format("%06d", RANDOM.nextInt(1000000)));
        }
        cart.addProperty("otp_phone", address.get("phone").getAsString());
        answer.addProperty("otp_sent", true);
        return ShopServer.Reply.ok(answer);
    }

    private ShopServer.Reply verifyOtp(ShopServer.Call call) {
        JsonObject cart = cart(call);
        if (cart == null) return ShopServer.Reply.error(404, "No cart");
        String otp = call.json().getAsJsonObject("cart").get("otp").getAsString();
        JsonObject answer = new JsonObject();
        if (!cart.has("otp") || !cart.get("otp").getAsString().equals(otp.trim())) {
            answer.addProperty("verified", false);
            answer.addProperty("errors", "The OTP does not match the one sent");
            return new ShopServer.Reply(422, answer.toString());
        }
        cart.remove("otp");
        cart.add("otp_verified_phone", cart.get("otp_phone"));
        answer.addProperty("verified", true);
        return ShopServer.Reply.ok(answer);
    }

    /** The payment option (key of checkout.json's payment_options) whose value the app sent. */
    private String paymentOption(String payType) {
        for (java.util.Map.Entry<String, JsonElement> option : checkout().getAsJsonObject("payment_options").entrySet()) {
            if (option.getValue().getAsJsonObject().get("value").getAsString().equals(payType)) return option.getKey();
        }
        return null;
    }

    private ShopServer.Reply createOrder(ShopServer.Call call) {
        JsonObject cart = cart(call);
        if (cart == null || cart.getAsJsonArray("line_items").size() == 0) return error("Your cart is empty");
        JsonObject request = call.json().getAsJsonObject("order");
        JsonObject billing = address(call.uid(), request.get("billing_address").getAsString());
        JsonObject shipping = address(call.uid(), request.get("shipping_address").getAsString());
        if (billing == null || shipping == null) return error("Please choose a valid address");
        String payType = request.get("pay_type").getAsString();
        String option = paymentOption(payType);
        boolean cod = COD.equals(payType);
        if (!cod && option == null) return error(payType + " is not available for this order");
        JsonObject priced = price(cart, call.uid());
        for (JsonElement line : priced.getAsJsonArray("line_items")) {
            if (!line.getAsJsonObject().get("required_stock").getAsBoolean()) {
                return error(line.getAsJsonObject().get("title").getAsString() + " is out of stock");
            }
        }
        double total = priced.get("total").getAsDouble();
        if (cod) {
            if (!codPincode(shipping.get("pincode").getAsString()) || nonCodDesigns(cart).size() > 0) {
                return error("Cash On Delivery is not available for this order");
            }
            if (request.has("quick_cod_request") && !otpVerified(cart, billing)) {
                return error("Please verify your mobile number");
            }
            total += priced.get("total_cod_charges").getAsDouble();
        } else {
            total += checkout().getAsJsonObject("payment_options").getAsJsonObject(option).get("additional_charge").getAsDouble();
        }
        JsonElement coupon = priced.get("discount").getAsDouble() > 0 ? cart.get("coupon") : JsonNull.INSTANCE;
        JsonObject order = storeOrder(call.uid(), cart, payType, coupon, billing, shipping);
        order.addProperty("total", total);
        if (cod || "bank_deposit".equals(option)) {
            mServer.store("carts").getAsJsonObject().remove(call.uid());
        }
        JsonObject answer = new JsonObject();
        answer.add("id", order.get("id"));
        answer.add("number", order.get("number"));
        answer.add("order_details", orderDetails(call.user, priced, total, coupon, billing, shipping));
        String number = order.get("number").getAsString();
        if ("credit_debit_card".equals(option) || "net_banking".equals(option)) {
            answer.add("payu_mobile_create_params", payuParams(call.user, number, total, priced, billing, shipping));
        } else if ("paytm".equals(option)) {
            answer.add("paytm_sdk_create_params", paytmParams(call.user, number, total, billing));
        } else if ("credit_card".equals(option)) {
            JsonObject paypal = new JsonObject();
            paypal.addProperty("token", "EC-" + new BigInteger(64, RANDOM).toString(36).toUpperCase());
            answer.add("paypal_mobile_cc_create_params", paypal);
        }
        return ShopServer.Reply.ok(answer);
    }

    /** Appends the unpaid order, one designer order per designer, to the "orders" store. */
    private JsonObject storeOrder(String uid, JsonObject cart, String payType, JsonElement coupon, JsonObject billing, JsonObject shipping) {
        JsonObject orders = mServer.store("orders").getAsJsonObject();
        int orderId = 1000, designerOrderId = 0, lineId = 0;
        for (java.util.Map.Entry<String, JsonElement> user : orders.entrySet()) {
            for (JsonElement o : user.getValue().getAsJsonArray()) {
                orderId = Math.max(orderId, o.getAsJsonObject().get("id").getAsInt());
                for (JsonElement d : o.getAsJsonObject().getAsJsonArray("designer_orders")) {
                    designerOrderId = Math.max(designerOrderId, d.getAsJsonObject().get("id").getAsInt());
                    for (JsonElement l : d.getAsJsonObject().getAsJsonArray("line_items")) {
                        lineId = Math.max(lineId, l.getAsJsonObject().get("id").getAsInt());
                    }
                }
            }
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", orderId + 1);
        order.addProperty("number", "SYN" + (orderId + 1));
        order.addProperty("state", COD.equals(payType) ? "confirmed" : "pending");
        order.addProperty("pay_type", payType);
        order.addProperty("paid", false);
        order.addProperty("created_at", LocalDate.now().toString());
        order.add("billing_address_id", billing.get("id"));
        order.add("shipping_address_id", shipping.get("id"));
        order.add("coupon", coupon);
        JsonArray designerOrders = new JsonArray();
        for (JsonElement element : cart.getAsJsonArray("line_items")) {
            JsonObject line = element.getAsJsonObject();
            JsonObject design = design(line.get("design_id").getAsInt());
            JsonObject designer = design.getAsJsonObject("designer");
            JsonObject designerOrder = null;
            for (JsonElement d : designerOrders) {
                if (d.getAsJsonObject().get("designer_id").equals(designer.get("id"))) designerOrder = d.getAsJsonObject();
            }
            if (designerOrder == null) {
                designerOrder = new JsonObject();
                designerOrder.addProperty("id", ++designerOrderId);
                designerOrder.add("designer_id", designer.get("id"));
                designerOrder.add("designer_name", designer.get("name"));
                designerOrder.add("line_items", new JsonArray());
                designerOrders.add(designerOrder);
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", ++lineId);
            item.add("design_id", line.get("design_id"));
            item.add("variant_id", line.has("variant_id") ? line.get("variant_id") : JsonNull.INSTANCE);
            item.add("quantity", line.get("quantity"));
            item.addProperty("price", linePrice(design, line));
            item.addProperty("returnable", true);
            item.add("non_returnable_reason", JsonNull.INSTANCE);
            designerOrder.getAsJsonArray("line_items").add(item);
        }
        order.add("designer_orders", designerOrders);
        if (!orders.has(uid)) orders.add(uid, new JsonArray());
        orders.getAsJsonArray(uid).add(order);
        return order;
    }

    private JsonObject orderDetails(JsonObject user, JsonObject priced, double total, JsonElement coupon,
                                    JsonObject billing, JsonObject shipping) {
        JsonObject details = new JsonObject();
        details.addProperty("total", total);
        details.addProperty("ltv_total", total);
        details.addProperty("shipping", 0);
        details.add("coupon_code", coupon);
        details.addProperty("coupon_used", !coupon.isJsonNull());
        details.add("user_email", user.get("email"));
        details.add("user_name", user.get("name"));
        details.add("billing_address", billing);
        details.add("shipping_address", shipping);
        JsonArray items = new JsonArray();
        for (JsonElement element : priced.getAsJsonArray("line_items")) {
            JsonObject line = element.getAsJsonObject();
            JsonObject design = design(line.get("design_id").getAsInt());
            JsonObject item = new JsonObject();
            item.add("design_id", line.get("design_id"));
            item.add("title", line.get("title"));
            item.add("category_name", line.get("category_name"));
            item.add("designer_name", line.get("designer"));
            item.add("price", design.get("price"));
            item.addProperty("sold_at_price", line.get("snapshot_price").getAsDouble());
            item.add("discount", design.get("discount_percent"));
            item.add("quantity", line.get("quantity"));
            item.add("actual_design_qty", design.get("quantity"));
            item.add("variants", line.get("variant"));
            items.add(item);
        }
        details.add("item_details", items);
        return details;
    }

    private JsonObject payuParams(JsonObject user, String txnid, double total, JsonObject priced,
                                  JsonObject billing, JsonObject shipping) {
        JsonObject payu = checkout().getAsJsonObject("payu");
        String key = payu.get("key").getAsString(), salt = payu.get("salt").getAsString();
        String productInfo = priced.getAsJsonArray("line_items").size() + " item(s) of order " + txnid;
        String email = user.get("email").getAsString(), firstName = billing.get("name").getAsString().split(" ")[0];
        String credentials = key + ":" + email;
        JsonObject params = new JsonObject();
        params.addProperty("txnid", txnid);
        params.addProperty("productinfo", productInfo);
        params.addProperty("email", email);
        params.addProperty("firstname", firstName);
        String[][] fields = {{"address1", "street_address"}, {"city", "city"}, {"state", "state"},
                {"country", "country"}, {"zipcode", "pincode"}, {"phone", "phone"}};
        for (String[] field : fields) {
            params.add(field[0], billing.get(field[1]));
            params.add("shipping_" + field[0], shipping.get(field[1]));
        }
        params.addProperty("address2", "");
        params.addProperty("shipping_address2", "");
        params.addProperty("hash", sha512(key + "|" + txnid + "|" + amount(total) + "|" + productInfo + "|" + firstName
                + "|" + email + "|||||||||||" + salt));
        params.addProperty("merchant_ibibo_codes", sha512(key + "|get_merchant_ibibo_codes|default|" + salt));
        params.addProperty("vas_for_mobile_sdk", sha512(key + "|vas_for_mobile_sdk|default|" + salt));
        params.addProperty("payment_related_details_for_mobile_sdk", sha512(key + "|payment_related_details_for_mobile_sdk|" + credentials + "|" + salt));
        for (String command : new String[]{"delete_user_card", "get_user_cards", "edit_user_card", "save_user_card"}) {
            params.addProperty(command, sha512(key + "|" + command + "|" + credentials + "|" + salt));
        }
        return params;
    }

    private JsonObject paytmParams(JsonObject user, String orderNumber, double total, JsonObject billing) {
        JsonObject paytm = checkout().getAsJsonObject("paytm");
        JsonObject params = new JsonObject();
        params.addProperty("ORDER_ID", orderNumber);
        params.add("MID", paytm.get("mid"));
        params.add("CUST_ID", user.get("uid"));
        params.add("CHANNEL_ID", paytm.get("channel_id"));
        params.add("INDUSTRY_TYPE_ID", paytm.get("industry_type_id"));
        params.add("WEBSITE", paytm.get("website"));
        params.addProperty("TXN_AMOUNT", total);
        params.add("THEME", paytm.get("theme"));
        params.add("EMAIL", user.get("email"));
        params.add("MOBILE_NO", billing.get("phone"));
        params.addProperty("CALLBACK_URL", "https://api.store.example/api/v1/orders/paytm_response");
        params.addProperty("CHECKSUM_GENERATE_URL", "https://api.store.example/api/v1/orders/paytm_checksum");
        return params;
    }

    private static String sha512(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0128x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private ShopServer.Reply addAddress(ShopServer.Call call) {
        JsonObject address = call.json().getAsJsonObject("address");
        for (String key : new String[]{"name", "street_address", "city", "state", "country", "pincode", "phone"}) {
            if (!address.has(key) || address.get(key).getAsString().trim().isEmpty()) return error(key.replace('_', ' ') + " can't be blank");
        }
        if (!address.get("pincode").getAsString().matches("[0-9]{6}")) return error("Pincode must have 6 digits");
        if (!validPhone(address)) return error("Phone must be a 10 digit mobile number");
        JsonObject all = mServer.store("addresses").getAsJsonObject();
        int id = 0;
        for (java.util.Map.Entry<String, JsonElement> user : all.entrySet()) {
            for (JsonElement a : user.getValue().getAsJsonArray()) id = Math.max(id, a.getAsJsonObject().get("id").getAsInt());
        }
        if (!all.has(call.uid())) all.add(call.uid(), new JsonArray());
        JsonObject saved = new JsonObject();
        saved.addProperty("id", id + 1);
        for (String key : new String[]{"name", "street_address", "city", "state", "country", "pincode", "phone"}) {
            saved.addProperty(key, address.get(key).getAsString().trim());
        }
        saved.addProperty("default", all.getAsJsonArray(call.uid()).size() == 0 ? 1 : 0);
        saved.addProperty("ship_address_status", false);
        all.getAsJsonArray(call.uid()).add(saved);
        return ShopServer.Reply.ok(saved);
    }
}
