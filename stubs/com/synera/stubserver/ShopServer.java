// Stand-in for the shop API and the bank-branch service (neither can be had here): a small
// working server on 127.0.0.1 that serves the paths the app calls from the data under stubs/data.
package com.synera.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests are matched by method and path (the host is ignored; "/api/v1/" prefixes and doubled
 * slashes are dropped), checked for the app's Token and, on user paths, for the login headers of a
 * user the server holds (else 401), then handed to the route that registered the path. Each part
 * of the API is a {@link Routes} class listed in {@link #ROUTES}; its state lives in memory from
 * its data file for as long as the server runs.
 */
public class ShopServer {
    /** The system property the app's network layer reads (NetworkUtil.SERVER_PROPERTY). */
    public static final String SERVER_PROPERTY = "synera.api.server";
    public static final String APP_TOKEN = "synera-android-7f3c21";
    public static final String STAGING_TOKEN = "synera-android-staging-7f3c21";

    /** Every part of the API the server answers. */
    private static final Routes[] ROUTES = {
            new WalletRoutes(), new SurveyRoutes(),
            new HomeRoutes(),
            new CatalogRoutes(), new OffersRoutes(),
            new CheckoutRoutes(),
            new ReturnsRoutes(),
            new ProductRoutes(),
    };

    private static ShopServer sInstance;

    private final HttpServer mHttpServer;
    private final List<Route> mRoutes = new ArrayList<>();
    private final JsonArray mUsers;
    private final Map<String, JsonElement> mStores = new LinkedHashMap<>();

    /**
     * The one server of this class loader, started on first use, with the app pointed at it
     * (again on every call: a test runner may load the app, and so this server, more than once).
     */
    public static synchronized ShopServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new ShopServer();
        }
        System.setProperty(SERVER_PROPERTY, "http://127.0.0.1:" + sInstance.getPort());
        return sInstance;
    }

    private ShopServer() throws IOException {
        mUsers = data("users.json").getAsJsonArray();
        for (Routes routes : ROUTES) {
            routes.register(this);
        }
        // A connection that sends no whole request within 5 s (an https client, say) is closed.
        System.setProperty("sun.net.httpserver.maxReqTime", "5");
        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttpServer.createContext("/", this::handle);
        // Each connection is read on a thread of its own, so one that never sends a request (an
        // https client, say) does not hold up the others.
        mHttpServer.setExecutor(Executors.newCachedThreadPool());
        mHttpServer.start();
    }

    public int getPort() {
        return mHttpServer.getAddress().getPort();
    }

    /** A data file under stubs/data, parsed. */
    public static JsonElement data(String name) {
        InputStream in = ShopServer.class.getResourceAsStream("/stubdata/" + name);
        if (in == null) {
            throw new IllegalStateException("no stub data " + name);
        }
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * What the server holds under a name, shared by every route: stubs/data/NAME.json as first
     * loaded (an empty object when there is no such file), changed in place by the routes.
     */
    public synchronized JsonElement store(String name) {
        JsonElement store = mStores.get(name);
        if (store == null) {
            store = ShopServer.class.getResource("/stubdata/" + name + ".json") != null ? data(name + ".json") : new JsonObject();
            mStores.put(name, store);
        }
        return store;
    }

    /** Forgets every change: each store is read again from its data file on next use. */
    public synchronized void reset() {
        mStores.clear();
    }

    /** The users the server holds, each with its login headers. */
    public JsonArray getUsers() {
        return mUsers;
    }

    /**
     * Registers a handler for a method and a path pattern such as "user/returns/{id}"; a pattern
     * that needs no login starts with "public:", e.g. "public:banks"; one of the bank-branch
     * service, which the app calls with no headers at all, starts with "service:".
     */
    public void on(String method, String pattern, Handler handler) {
        boolean service = pattern.startsWith("service:");
        boolean needsLogin = !pattern.startsWith("public:") && !service;
        String path = needsLogin ? pattern : pattern.substring(pattern.indexOf(':') + 1);
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
        StringBuffer regex = new StringBuffer();
        while (m.find()) {
            names.add(m.group(1));
            m.appendReplacement(regex, "([^/]+)");
        }
        m.appendTail(regex);
        mRoutes.add(new Route(method, Pattern.compile(regex.toString()), names, needsLogin, service, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (RuntimeException e) {
            reply = Reply.error(400, "bad request: " + e.getMessage());
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    private synchronized Reply dispatch(HttpExchange exchange) throws IOException {
        // A path that starts with "//" reaches here with its first segment read as an authority.
        java.net.URI uri = exchange.getRequestURI();
        String path = ((uri.getRawAuthority() != null ? "//" + uri.getRawAuthority() : "") + uri.getRawPath()).replaceAll("/+", "/");
        path = path.replaceFirst("^/api/v1/", "/").replaceFirst("^/api/", "/").replaceFirst("^/", "");
        String method = exchange.getRequestMethod();
        boolean pathKnown = false;
        for (Route route : mRoutes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(method)) continue;
            Call call = new Call(exchange, readBody(exchange));
            for (int i = 0; i < route.names.size(); i++) {
                call.params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
            }
            String token = exchange.getRequestHeaders().getFirst("Token");
            if (!route.service && !APP_TOKEN.equals(token) && !STAGING_TOKEN.equals(token)) {
                return Reply.error(401, "Invalid app token");
            }
            call.user = findUser(exchange);
            if (route.needsLogin && call.user == null) {
                return Reply.error(401, "You need to sign in before continuing");
            }
            return route.handler.handle(call);
        }
        return Reply.error(pathKnown ? 405 : 404, "Not found");
    }

    private JsonObject findUser(HttpExchange exchange) {
        String uid = exchange.getRequestHeaders().getFirst("Uid");
        for (JsonElement element : mUsers) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("uid").getAsString().equals(uid)
                    && user.get("access_token").getAsString().equals(exchange.getRequestHeaders().getFirst("Access-Token"))
                    && user.get("client").getAsString().equals(exchange.getRequestHeaders().getFirst("Client"))
                    && "Bearer".equals(exchange.getRequestHeaders().getFirst("Token-Type"))) {
                return user;
            }
        }
        return null;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /** One part of the API: registers its paths with {@link #on}. */
    public interface Routes {
        void register(ShopServer server);
    }

    public interface Handler {
        Reply handle(Call call);
    }

    /** A request as a route sees it. */
    public static class Call {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final String body;
        /** The signed-in user (uid, email, name, ...), or null. */
        public JsonObject user;
        private final HttpExchange mExchange;

        Call(HttpExchange exchange, String body) throws IOException {
            mExchange = exchange;
            this.body = body;
            parseForm(exchange.getRequestURI().getRawQuery(), query);
        }

        public String header(String name) {
            return mExchange.getRequestHeaders().getFirst(name);
        }

        /** The user's id, for state kept per user. */
        public String uid() {
            return user.get("uid").getAsString();
        }

        /** The body as JSON, or as a JSON object of its form fields. */
        public JsonObject json() {
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                Map<String, String> form = new LinkedHashMap<>();
                try {
                    parseForm(body, form);
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
                JsonObject object = new JsonObject();
                for (Map.Entry<String, String> field : form.entrySet()) {
                    object.addProperty(field.getKey(), field.getValue());
                }
                return object;
            }
            return JsonParser.parseString(body).getAsJsonObject();
        }

        private static void parseForm(String raw, Map<String, String> into) throws IOException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** What a route answers: a status and a JSON body. */
    public static class Reply {
        private static final Gson GSON = new Gson();
        public final int status;
        public final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Reply ok(Object body) {
            return new Reply(200, body instanceof JsonElement ? body.toString() : GSON.toJson(body));
        }

        public static Reply error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("message", message);
            error.addProperty("error", message);
            return new Reply(status, error.toString());
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final boolean needsLogin;
        final boolean service;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, boolean needsLogin, boolean service, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.needsLogin = needsLogin;
            this.service = service;
            this.handler = handler;
        }
    }
}
