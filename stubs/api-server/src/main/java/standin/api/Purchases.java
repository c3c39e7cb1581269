package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in's purchase calls: products with their plans and prices by payment method, the rent
 * and buy plans of contents (data/products.json), a plan's details for the signed-in user (their
 * cards, the cash instructions, the subscriptions the plan would replace), the user's purchases and
 * subscriptions, and unsubscribing. The payment services are not rebuilt: a purchase is recorded
 * and answered unpaid ("pending"), and it stays so; no purchase is ever paid here. A user with a
 * PIN gives it with each purchase. What a user changes is kept while the server runs.
 */
final class Purchases {

    private final Map<String, UserState> users = new ConcurrentHashMap<>();

    /** A user's cards, subscriptions and purchases: seeded from data/users.json, then changed by the user's calls. */
    private static final class UserState {
        final List<JsonObject> subscriptions = new ArrayList<>();
        final List<JsonObject> purchases = Collections.synchronizedList(new ArrayList<>());
        JsonArray cards;
    }

    /** Products, all or those of the query's ids, or those that give the content content_id, or the featured ones. */
    Object products(ApiServer.Call call) {
        String ids = call.query.get("ids");
        String content = call.query.get("content_id");
        boolean featured = "true".equals(call.query.get("featured"));
        JsonArray products = new JsonArray();
        for (JsonElement element : Data.object("products").getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            if (ids != null && !List.of(ids.split(",")).contains(id(product))) continue;
            if (content != null && !product.getAsJsonArray("contents").contains(new JsonPrimitive(content))) continue;
            if (featured && !product.get("featured").getAsBoolean()) continue;
            products.add(product);
        }
        return products;
    }

    Object product(ApiServer.Call call) {
        return product(call.path.group(1));
    }

    /** The rent and buy plans of a movie. */
    Object contentPlans(ApiServer.Call call) {
        JsonElement plans = Data.object("products").getAsJsonObject("content_plans").get(call.path.group(1));
        return plans == null ? new JsonArray() : plans;
    }

    /** A plan with the user's cards, the cash payment's instructions and the names of the subscriptions it would replace. */
    Object planDetails(ApiServer.Call call) {
        JsonObject plan = plan(call.path.group(1));
        JsonObject details = new JsonObject();
        details.add("plan", plan);
        details.add("cards", user(call).cards);
        details.add("cash", ApiServer.json("instructions_url", ApiServer.withHost(
                Data.object("products").get("cash_instructions_url"), call.exchange).getAsString()));
        JsonArray conflicts = new JsonArray();
        if (plan.has("product_id")) {
            JsonArray replaced = product(plan.get("product_id").getAsString()).getAsJsonArray("conflicts");
            for (JsonObject subscription : user(call).subscriptions) {
                if (replaced.contains(subscription.get("product_id"))) conflicts.add(subscription.get("name"));
            }
        }
        details.add("conflicts", conflicts);
        return details;
    }

    /** The user's purchases, newest first. */
    Object purchases(ApiServer.Call call) {
        JsonArray purchases = new JsonArray();
        List<JsonObject> own = user(call).purchases;
        synchronized (own) {
            for (int i = own.size() - 1; i >= 0; i--) purchases.add(own.get(i));
        }
        return purchases;
    }

    /**
     * Records a purchase of plan_id paid by payment_method (an existing card: card_id), and answers
     * it unpaid: a payment that waits for the payment service, with the payment page's address for
     * the ways paid on a form. A user with a PIN gives it (pin): without it, pin_required; a wrong
     * one, invalid_pin.
     */
    Object purchase(ApiServer.Call call) {
        JsonObject plan = plan(call.bodyString("plan_id"));
        String method = call.bodyString("payment_method");
        JsonElement amount = plan.getAsJsonObject("prices").get(method);
        if (amount == null) throw new ApiServer.Fault(400, "invalid_api_parameter");
        UserState user = user(call);
        if (method.equals("existing_card") && !cardIds(user).contains(call.bodyString("card_id"))) {
            throw new ApiServer.Fault(400, "invalid_api_parameter");
        }
        JsonObject account = Data.object("users").getAsJsonObject(call.user);
        if (account.has("pin")) {
            JsonElement pin = call.body.get("pin");
            if (pin == null) throw new ApiServer.Fault(403, "pin_required");
            if (!pin.getAsString().equals(account.get("pin").getAsString())) throw new ApiServer.Fault(403, "invalid_pin");
        }
        JsonObject seed = new JsonObject();
        seed.addProperty("id", "pay-" + UUID.randomUUID());
        seed.addProperty("plan_id", id(plan));
        seed.addProperty("method", method);
        seed.addProperty("status", "pending");
        JsonObject purchase = record(seed, System.currentTimeMillis());
        user.purchases.add(purchase);

        JsonObject payment = new JsonObject();
        payment.add("id", purchase.get("id"));
        payment.add("amount", purchase.get("amount"));
        payment.addProperty("status", "pending");
        payment.addProperty("order_number", Integer.toString(user.purchases.size()));
        if (List.of("new_card", "mellat_new_card", "external").contains(method)) {
            payment.addProperty("form_url", "http://" + call.exchange.getRequestHeaders().getFirst("Host")
                    + "/pages/payment.html?payment=" + purchase.get("id").getAsString());
        }
        return payment;
    }

    Object subscriptions(ApiServer.Call call) {
        JsonArray subscriptions = new JsonArray();
        user(call).subscriptions.forEach(subscriptions::add);
        return subscriptions;
    }

    /** Ends the user's subscription; answers with the others. */
    Object unsubscribe(ApiServer.Call call) {
        if (!user(call).subscriptions.removeIf(s -> id(s).equals(call.path.group(1)))) {
            throw new ApiServer.Fault(404, "not_found");
        }
        return subscriptions(call);
    }

    /**
     * Adds to a content's details ([item], with its "access" and a series' "seasons") what its
     * purchase asks of the user. A content that a product gives (the content, or one of its seasons)
     * or that has plans of its own is for signed-in users, and is watched with a right: a
     * subscription to one of those products, or a paid purchase of one of its plans that has not
     * ended. Without one, the access tells the ways to have it: the products that give the content,
     * its own plans and the seasons that products give on their own (each with those products), and
     * "purchase": "unpaid" when the user bought one of the products and its payment waits, else
     * "required". Nobody signed in has no right.
     */
    void addPurchase(ApiServer.Call call, JsonObject item) {
        String id = id(item);
        JsonArray products = giving(id);
        JsonElement ownPlans = Data.object("products").getAsJsonObject("content_plans").get(id);
        JsonArray plans = ownPlans == null ? new JsonArray() : ownPlans.getAsJsonArray();
        JsonArray seasons = new JsonArray();
        List<String> productIds = new ArrayList<>();
        products.forEach(product -> productIds.add(id(product)));
        if (item.has("seasons")) {
            for (JsonElement season : item.getAsJsonArray("seasons")) {
                JsonArray seasonProducts = giving(id(season));
                if (seasonProducts.size() == 0) continue;
                JsonObject sold = ApiServer.json("id", id(season));
                sold.add("products", seasonProducts);
                seasons.add(sold);
                seasonProducts.forEach(product -> productIds.add(id(product)));
            }
        }
        if (productIds.isEmpty() && plans.size() == 0) return;
        JsonObject access = item.getAsJsonObject("access");
        access.addProperty("auth_required", true);
        String purchase = "required";
        if (call.user != null) {
            UserState user = user(call);
            for (JsonObject subscription : user.subscriptions) {
                if (productIds.contains(subscription.get("product_id").getAsString())) return;
            }
            long now = System.currentTimeMillis();
            synchronized (user.purchases) {
                for (JsonObject bought : user.purchases) {
                    String status = bought.get("status").getAsString();
                    if (status.equals("paid") && bought.has("content_id") && bought.get("content_id").getAsString().equals(id)
                            && (!bought.has("expires_at") || bought.get("expires_at").getAsLong() > now)) return;
                    if (status.equals("pending") && bought.has("product_id") && productIds.contains(bought.get("product_id").getAsString())) {
                        purchase = "unpaid";
                    }
                }
            }
        }
        access.addProperty("purchase", purchase);
        access.add("products", products);
        access.add("plans", plans);
        access.add("seasons", seasons);
    }

    /** The products that give the content [contentId]. */
    private static JsonArray giving(String contentId) {
        JsonArray products = new JsonArray();
        for (JsonElement product : Data.object("products").getAsJsonArray("products")) {
            if (product.getAsJsonObject().getAsJsonArray("contents").contains(new JsonPrimitive(contentId))) products.add(product);
        }
        return products;
    }

    private UserState user(ApiServer.Call call) {
        return users.computeIfAbsent(call.user, login -> {
            JsonObject source = Data.object("users").getAsJsonObject(login);
            UserState user = new UserState();
            long now = System.currentTimeMillis();
            user.cards = source.getAsJsonArray("cards");
            for (JsonElement element : source.getAsJsonArray("subscriptions")) {
                JsonObject subscription = element.getAsJsonObject().deepCopy();
                long days = subscription.remove("renews_days").getAsLong();
                subscription.addProperty("renews_at", now + TimeUnit.DAYS.toMillis(days));
                subscription.add("name", product(subscription.get("product_id").getAsString()).get("name"));
                user.subscriptions.add(subscription);
            }
            for (JsonElement element : source.getAsJsonArray("purchases")) {
                JsonObject seed = element.getAsJsonObject().deepCopy();
                user.purchases.add(record(seed, now - TimeUnit.DAYS.toMillis(seed.remove("days_ago").getAsLong())));
            }
            return user;
        });
    }

    /**
     * A purchase as the user's list shows it: the plan's product or content and its name, the amount,
     * the status (an error's reason), when it was made and, for a paid rent, when it ends.
     */
    private JsonObject record(JsonObject seed, long createdAt) {
        JsonObject plan = plan(seed.get("plan_id").getAsString());
        JsonObject purchase = seed.deepCopy();
        if (plan.has("product_id")) {
            purchase.add("product_id", plan.get("product_id"));
            purchase.add("name", product(plan.get("product_id").getAsString()).get("name"));
        } else {
            purchase.add("content_id", plan.get("content_id"));
            for (JsonElement movie : Data.read("movies").getAsJsonArray()) {
                if (id(movie).equals(plan.get("content_id").getAsString())) purchase.add("name", movie.getAsJsonObject().get("name"));
            }
        }
        JsonObject amount = new JsonObject();
        amount.add("amount", plan.getAsJsonObject("prices").get(seed.get("method").getAsString()));
        amount.add("currency", plan.get("currency"));
        purchase.add("amount", amount);
        if (purchase.has("error")) {
            JsonObject reason = ApiServer.json("code", "payment_declined");
            reason.add("message", purchase.remove("error"));
            purchase.add("error_reason", reason);
        }
        purchase.addProperty("created_at", createdAt);
        if (plan.has("hours") && purchase.get("status").getAsString().equals("paid")) {
            purchase.addProperty("expires_at", createdAt + TimeUnit.HOURS.toMillis(plan.get("hours").getAsLong()));
        }
        return purchase;
    }

    private static List<String> cardIds(UserState user) {
        List<String> ids = new ArrayList<>();
        user.cards.forEach(card -> ids.add(id(card)));
        return ids;
    }

    private static JsonObject product(String id) {
        for (JsonElement product : Data.object("products").getAsJsonArray("products")) {
            if (id(product).equals(id)) return product.getAsJsonObject();
        }
        throw new ApiServer.Fault(404, "not_found");
    }

    /** A plan by its id, with the id of its product or content. */
    private static JsonObject plan(String id) {
        JsonObject data = Data.object("products");
        for (JsonElement product : data.getAsJsonArray("products")) {
            for (JsonElement plan : product.getAsJsonObject().getAsJsonArray("plans")) {
                if (id(plan).equals(id)) return with(plan, "product_id", id(product));
            }
        }
        for (Map.Entry<String, JsonElement> content : data.getAsJsonObject("content_plans").entrySet()) {
            for (JsonElement plan : content.getValue().getAsJsonArray()) {
                if (id(plan).equals(id)) return with(plan, "content_id", content.getKey());
            }
        }
        throw new ApiServer.Fault(404, "not_found");
    }

    private static JsonObject with(JsonElement plan, String key, String value) {
        JsonObject copy = plan.getAsJsonObject().deepCopy();
        copy.addProperty(key, value);
        return copy;
    }

    private static String id(JsonElement element) {
        return element.getAsJsonObject().get("id").getAsString();
    }
}
