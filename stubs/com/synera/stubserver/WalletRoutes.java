// Stand-in server routes for the user's wallet: the amounts and referral credits each user holds.
package com.synera.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Store "wallets" (stubs/data/wallets.json): uid -> {hex_symbol, string_symbol, symbol,
 * return_amount, credits:[{id, amount, ...}]}. The referral amount is the sum of the credits.
 */
public class WalletRoutes implements ShopServer.Routes {

    @Override
    public void register(ShopServer server) {
        server.on("GET", "user/wallet", call -> ShopServer.Reply.ok(answer(wallet(server, call))));
        server.on("POST", "user/submit_credits", call -> {
            JsonElement history = call.json().get("history");
            if (history == null || !history.isJsonArray()) {
                return ShopServer.Reply.error(422, "history must be a list of credits");
            }
            JsonObject wallet = wallet(server, call);
            JsonArray credits = wallet.getAsJsonArray("credits");
            for (JsonElement entry : history.getAsJsonArray()) {
                JsonObject credit = entry.isJsonObject() ? entry.getAsJsonObject() : null;
                if (credit == null || !credit.has("id") || !credit.has("amount")
                        || !credit.get("amount").isJsonPrimitive() || !credit.get("amount").getAsJsonPrimitive().isNumber()) {
                    return ShopServer.Reply.error(422, "each credit needs an id and an amount");
                }
            }
            for (JsonElement entry : history.getAsJsonArray()) {
                if (find(credits, entry.getAsJsonObject().get("id")) == null) {
                    credits.add(entry.deepCopy());
                }
            }
            return ShopServer.Reply.ok(answer(wallet));
        });
    }

    /** The signed-in user's wallet, an empty one in rupees the first time. */
    private static JsonObject wallet(ShopServer server, ShopServer.Call call) {
        JsonObject wallets = server.store("wallets").getAsJsonObject();
        if (!wallets.has(call.uid())) {
            JsonObject wallet = new JsonObject();
            wallet.addProperty("hex_symbol", "20B9");
            wallet.addProperty("string_symbol", "\u20b9");
            wallet.addProperty("symbol", "Rs");
            wallet.addProperty("return_amount", 0.0);
            wallet.add("credits", new JsonArray());
            wallets.add(call.uid(), wallet);
        }
        return wallets.getAsJsonObject(call.uid());
    }

    private static JsonObject find(JsonArray credits, JsonElement id) {
        for (JsonElement credit : credits) {
            if (credit.getAsJsonObject().get("id").equals(id)) {
                return credit.getAsJsonObject();
            }
        }
        return null;
    }

    /** {hex_symbol, string_symbol, symbol, total, wallet:{referral_amount, return_amount}}. */
    private static JsonObject answer(JsonObject wallet) {
        double referral = 0;
        for (JsonElement credit : wallet.getAsJsonArray("credits")) {
            referral += credit.getAsJsonObject().get("amount").getAsDouble();
        }
        double returns = wallet.get("return_amount").getAsDouble();
        JsonObject amounts = new JsonObject();
        amounts.addProperty("referral_amount", referral);
        amounts.addProperty("return_amount", returns);
        JsonObject answer = new JsonObject();
        answer.add("hex_symbol", wallet.get("hex_symbol"));
        answer.add("string_symbol", wallet.get("string_symbol"));
        answer.add("symbol", wallet.get("symbol"));
        answer.addProperty("total", referral + returns);
        answer.add("wallet", amounts);
        return answer;
    }
}
