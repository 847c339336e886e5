// Stand-in server routes for the NPS survey of an order and the reviews of its line items.
package com.synera.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Store "surveys" (stubs/data/surveys.json): the headings, the survey's questions by group and the
 * review questions, and per order number {user_email, token, line_items:[{design_id,
 * stitching_required}], rating, answers, reviews:{design id: review}}. Titles and images come from
 * the "designs" store. A survey link carries the order's number, email and token: an unknown order
 * (or another email) gets 400, a wrong token 401.
 */
public class SurveyRoutes implements ShopServer.Routes {

    @Override
    public void register(ShopServer server) {
        server.on("GET", "public:surveys/questions", call -> {
            JsonObject order = order(server, call.query.get("order_number"), call.query.get("user_email"));
            ShopServer.Reply refused = refuse(order, call.query.get("token"));
            if (refused != null) return refused;
            JsonObject surveys = server.store("surveys").getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.addProperty("feedback_eligibility", order.get("rating").isJsonNull());
            answer.add("headings", surveys.get("headings"));
            answer.add("survey", surveys.get("survey"));
            JsonArray lineItems = new JsonArray();
            for (JsonElement element : order.getAsJsonArray("line_items")) {
                JsonObject lineItem = element.getAsJsonObject().deepCopy();
                JsonObject design = design(server, lineItem.get("design_id").getAsInt());
                if (design != null) {
                    lineItem.add("title", design.get("title"));
                    JsonObject sizes = new JsonObject();
                    sizes.add("large", design.getAsJsonArray("images").get(0).getAsJsonObject().getAsJsonObject("sizes").get("large"));
                    lineItem.add("sizes", sizes);
                }
                lineItems.add(lineItem);
            }
            answer.add("line_items", lineItems);
            answer.add("review_questions", surveys.get("review_questions"));
            return ShopServer.Reply.ok(answer);
        });

        // A rating 0-6 is a detractor's, 7-8 neutral, 9-10 a promoter's: answers must be to that
        // group's questions. An order already rated gets 400.
        server.on("POST", "public:surveys", call -> {
            JsonObject body = call.json();
            JsonObject order = order(server, string(body, "order_number"), string(body, "user_email"));
            ShopServer.Reply refused = refuse(order, string(body, "token"));
            if (refused != null) return refused;
            if (!order.get("rating").isJsonNull()) {
                return ShopServer.Reply.error(400, "Feedback already submitted for this order");
            }
            Integer rating = wholeNumber(body.get("rating"));
            if (rating == null || rating < 0 || rating > 10) {
                return ShopServer.Reply.error(422, "rating must be a whole number from 0 to 10");
            }
            String group = rating <= 6 ? "detractors" : rating <= 8 ? "neutral" : "promoters";
            JsonArray questions = server.store("surveys").getAsJsonObject().getAsJsonObject("survey").getAsJsonArray(group);
            JsonObject answers = body.has("answers") ? body.getAsJsonObject("answers") : new JsonObject();
            if (!answered(answers, ids(questions, false))) {
                return ShopServer.Reply.error(422, "answers must be yes or no to the " + group + " questions");
            }
            order.addProperty("rating", rating);
            order.add("answers", answers);
            JsonObject saved = new JsonObject();
            saved.addProperty("order_number", string(body, "order_number"));
            saved.addProperty("rating", rating);
            saved.add("answers", answers);
            return ShopServer.Reply.ok(saved);
        });

        // One review per design of the order: a second one, a design not in the order, a rating
        // outside 1-5 or answers to unknown questions get 422; an unknown order 400.
        server.on("POST", "public:surveys/design_review", call -> {
            JsonObject body = call.json();
            JsonObject order = order(server, string(body, "order_id"), null);
            if (order == null) {
                return ShopServer.Reply.error(400, "Order does not exist");
            }
            String designId = string(body, "design_id");
            boolean inOrder = false;
            for (JsonElement lineItem : order.getAsJsonArray("line_items")) {
                inOrder |= lineItem.getAsJsonObject().get("design_id").getAsString().equals(designId);
            }
            JsonObject reviews = order.getAsJsonObject("reviews");
            if (!inOrder || reviews.has(designId)) {
                return ShopServer.Reply.error(422, inOrder ? "Design already reviewed" : "Design is not in this order");
            }
            JsonElement rating = body.get("rating");
            if (rating == null || !rating.isJsonPrimitive() || !rating.getAsJsonPrimitive().isNumber()
                    || rating.getAsDouble() < 1 || rating.getAsDouble() > 5) {
                return ShopServer.Reply.error(422, "rating must be from 1 to 5");
            }
            JsonArray reviewQuestions = server.store("surveys").getAsJsonObject().getAsJsonArray("review_questions");
            JsonObject answers = body.has("answers") ? body.getAsJsonObject("answers") : new JsonObject();
            Set<String> types = new HashSet<>();
            for (JsonElement question : reviewQuestions) {
                types.add(question.getAsJsonObject().get("type").getAsString());
            }
            String issue = string(body, "issue");
            if (!answered(answers, ids(reviewQuestions, true))
                    || (issue != null && !types.containsAll(Arrays.asList(issue.split(","))))) {
                return ShopServer.Reply.error(422, "unknown review questions");
            }
            JsonObject review = new JsonObject();
            review.addProperty("design_id", designId);
            review.addProperty("rating", rating.getAsDouble());
            review.add("review", body.has("review") ? body.get("review") : JsonNull.INSTANCE);
            review.add("issue", issue == null ? JsonNull.INSTANCE : body.get("issue"));
            review.add("answers", answers);
            reviews.add(designId, review);
            return ShopServer.Reply.ok(review);
        });
    }

    /** The order under a number, if it is there and (when an email is given) that user's. */
    private static JsonObject order(ShopServer server, String number, String email) {
        JsonObject orders = server.store("surveys").getAsJsonObject().getAsJsonObject("orders");
        JsonObject order = number == null || !orders.has(number) ? null : orders.getAsJsonObject(number);
        if (order != null && email != null && !order.get("user_email").getAsString().equalsIgnoreCase(email)) {
            return null;
        }
        return order;
    }

    private static ShopServer.Reply refuse(JsonObject order, String token) {
        if (order == null) {
            return ShopServer.Reply.error(400, "Order not found");
        }
        if (!order.get("token").getAsString().equals(token)) {
            return ShopServer.Reply.error(401, "Invalid survey token");
        }
        return null;
    }

    private static JsonObject design(ShopServer server, int id) {
        for (JsonElement design : server.store("designs").getAsJsonArray()) {
            if (design.getAsJsonObject().get("id").getAsInt() == id) {
                return design.getAsJsonObject();
            }
        }
        return null;
    }

    /** The ids of the questions, or of their child questions. */
    private static Set<String> ids(JsonArray questions, boolean children) {
        Set<String> ids = new HashSet<>();
        for (JsonElement element : questions) {
            JsonObject question = element.getAsJsonObject();
            if (!children) {
                ids.add(question.get("id").getAsString());
            } else if (question.has("child_questions")) {
                ids.addAll(ids(question.getAsJsonArray("child_questions"), false));
            }
        }
        return ids;
    }

    /** Whether every answer is a "yes" or "no" to one of the questions. */
    private static boolean answered(JsonObject answers, Set<String> questionIds) {
        for (Map.Entry<String, JsonElement> answer : answers.entrySet()) {
            String value = answer.getValue().isJsonPrimitive() ? answer.getValue().getAsString() : "";
            if (!questionIds.contains(answer.getKey()) || !(value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("no"))) {
                return false;
            }
        }
        return true;
    }

    private static Integer wholeNumber(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return null;
        double number = value.getAsDouble();
        return number == Math.rint(number) ? (int) number : null;
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }
}
