// Stand-in server part: the home's blocks (banners and tags) of the app and of a designer's shop.
package com.synera.stubserver;

import com.google.gson.JsonObject;

/**
 * The "home" store holds the app's banners and tags, and under "designers" those of each
 * designer's shop by designer id. A home with neither banners nor tags answers 204 (no content).
 */
public class HomeRoutes implements ShopServer.Routes {

    @Override
    public void register(ShopServer server) {
        server.on("GET", "public:banner_slider", call -> blocks(server.store("home").getAsJsonObject()));
        server.on("GET", "public:designers/{id}/banner_slider", call -> {
            JsonObject designers = server.store("home").getAsJsonObject().getAsJsonObject("designers");
            if (designers == null || !designers.has(call.params.get("id"))) {
                return ShopServer.Reply.error(404, "No such designer");
            }
            return blocks(designers.getAsJsonObject(call.params.get("id")));
        });
    }

    private static ShopServer.Reply blocks(JsonObject home) {
        JsonObject answer = new JsonObject();
        if (home.has("banners") && home.getAsJsonArray("banners").size() > 0) {
            answer.add("banners", home.get("banners"));
        }
        if (home.has("tags") && home.getAsJsonArray("tags").size() > 0) {
            answer.add("tags", home.get("tags"));
        }
        return answer.size() == 0 ? new ShopServer.Reply(204, "") : ShopServer.Reply.ok(answer);
    }
}
