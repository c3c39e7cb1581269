package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server, which can't be had here. It listens on loopback and serves
 * the calls the app's API client makes, from the data files under standin/api/data: device
 * registration, sign-in and access-token refresh (tokens it issues and checks), availability,
 * config and the catalogue ({@link Catalogue}: pages, channels and their events, movies, series,
 * search, competitions, the user's favourites, reminders, votes and watch history), purchases
 * ({@link Purchases}: products and plans, the user's purchases and subscriptions), the player's
 * heartbeats (kept, see {@link #heartbeats()}), its analytics reports (kept, see {@link #analytics()}), the
 * ads' VAST documents (one media file each) and the connectivity check. Every answer is built from
 * the request and the server's state; tokens live as long as
 * the server runs.
 *
 * <p>Answers are {"data": ...}; errors carry an HTTP status and {"errors": [{"code": ...}]}, with the
 * codes the app's token authenticator handles: device_authentication_required,
 * invalid_device_token, invalid_access_token, user_authentication_required.
 *
 * <p>Run it with {@code mvn -q -pl stubs/api-server exec:java} (port 18380, or the first argument).
 */
public final class ApiServer {

    public static final int DEFAULT_PORT = 18380;
    static final String BASE = "/api/";
    static final String PAGES = "/pages/";
    private static final Pattern SEGMENT = Pattern.compile("(media/[\\w-]+)_\\d+\\.ts");

    /** What a route requires of the request's tokens. */
    enum Access { NONE, DEVICE, USER }

    /** A failed call: the HTTP status and the error code in the body. */
    static final class Fault extends RuntimeException {
        final int status;
        final String code;
        /** What the error tells the user, where the app shows it; null for none. */
        final String message;

        Fault(int status, String code) {
            this(status, code, null);
        }

        Fault(int status, String code, String message) {
            super(code);
            this.status = status;
            this.code = code;
            this.message = message;
        }
    }

    /** A call as the handlers see it. */
    static final class Call {
        final HttpExchange exchange;
        final Matcher path;
        final Map<String, String> query;
        final JsonObject body;
        String user;

        Call(HttpExchange exchange, Matcher path, Map<String, String> query, JsonObject body) {
            this.exchange = exchange;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        String bodyString(String key) {
            JsonElement value = body == null ? null : body.get(key);
            if (value == null || value.isJsonNull()) throw new Fault(400, "invalid_api_parameter");
            return value.getAsString();
        }
    }

    interface Handler {
        Object handle(Call call);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Access access;
        final Handler handler;

        Route(String method, String path, Access access, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.access = access;
            this.handler = handler;
        }
    }

    /** The server's settings; the defaults come from data/settings.json. */
    public static final class Settings {
        /** Whether the service is available where the request comes from. */
        public boolean available;
        /** Whether catchup (watching past events) is served to the network the request comes from. */
        public boolean catchupAvailable;
        /** How long an access token is valid. */
        public long accessTokenTtlMs;
        /** How many devices of one account may have a stream open at once. */
        public int maxStreams;
        /** Whether the media files (streams' playlists) are served. */
        public boolean mediaAvailable;
        /** Whether the answer with a media file waits, as on a slow network, until this is false again. */
        public volatile boolean mediaHeld;

        public static Settings defaults() {
            JsonObject json = Data.object("settings");
            Settings settings = new Settings();
            settings.available = json.get("available").getAsBoolean();
            settings.catchupAvailable = json.get("catchup_available").getAsBoolean();
            settings.accessTokenTtlMs = json.get("access_token_ttl_ms").getAsLong();
            settings.maxStreams = json.get("max_streams").getAsInt();
            settings.mediaAvailable = json.get("media_available").getAsBoolean();
            return settings;
        }
    }

    private static final class Session {
        final String user;
        final long expiresAt;

        Session(String user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Settings settings;
    /** Set once the server stops, which ends a held answer's wait. */
    private volatile boolean stopped;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    /** The push token that each device (by its id) registered with. */
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    private final Map<String, Session> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Catalogue catalogue;
    private final Purchases purchases = new Purchases();
    private final List<Map<String, String>> heartbeats = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> analytics = Collections.synchronizedList(new ArrayList<>());
    /** The video library's API on the same server (/mobileapi/ and /light/). */
    public final LibraryApi library;

    public ApiServer(int port) throws IOException {
        this(port, Settings.defaults());
    }

    public ApiServer(int port, Settings settings) throws IOException {
        this.settings = settings;
        catalogue = new Catalogue(settings, purchases);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(BASE, this::serve);
        http.createContext(PAGES, this::servePage);
        http.createContext(BASE + "media/", this::serveMedia);
        http.createContext(BASE + "ads/vast", this::serveVast);
        library = new LibraryApi(http);
        addRoutes();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new ApiServer(port).start();
        System.out.println("API stand-in listening on http://127.0.0.1:" + port + BASE);
    }

    public ApiServer start() {
        http.start();
        return this;
    }

    public void stop() {
        stopped = true;
        http.stop(0);
    }

    /**
     * The calls served so far, each as "METHOD path"; a media call held (Settings.mediaHeld) is
     * also listed as "HELD path" when its wait begins.
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The push token that the device of this id registered with; null for none. */
    public String pushToken(String deviceId) {
        return pushTokens.get(deviceId);
    }

    /** The player heartbeats received so far: each one's query, with its "name" from the path. */
    public List<Map<String, String>> heartbeats() {
        synchronized (heartbeats) {
            return new ArrayList<>(heartbeats);
        }
    }

    /** The player analytics reports received so far, each as its JSON body. */
    public List<JsonObject> analytics() {
        synchronized (analytics) {
            return new ArrayList<>(analytics);
        }
    }

    private void addRoutes() {
        route("POST", "device/register", Access.NONE, this::registerDevice);
        route("POST", "auth/login", Access.DEVICE, this::signIn);
        route("POST", "auth/refresh", Access.NONE, this::refreshAccessToken);
        route("GET", "availability", Access.DEVICE, call -> json("available", settings.available));
        route("GET", "config", Access.DEVICE, call -> withHost(Data.read("config"), call.exchange));
        route("GET", "network/info", Access.DEVICE, catalogue::networkInfo);
        route("GET", "pages", Access.DEVICE, catalogue::pages);
        route("GET", "pages/([^/]+)/blocks", Access.DEVICE, catalogue::pageBlocks);
        route("GET", "blocks/([^/]+)", Access.DEVICE, catalogue::block);
        route("GET", "collections/([^/]+)", Access.DEVICE, catalogue::collection);
        route("GET", "channels", Access.DEVICE, catalogue::channels);
        route("GET", "channels/([^/]+)", Access.DEVICE, catalogue::channel);
        route("GET", "channels/([^/]+)/blackouts", Access.DEVICE, catalogue::blackouts);
        route("GET", "channels/([^/]+)/events", Access.DEVICE, catalogue::channelEvents);
        route("GET", "events/at", Access.DEVICE, catalogue::eventsAt);
        route("GET", "events/([^/]+)", Access.DEVICE, catalogue::event);
        route("GET", "matches/([^/]+)", Access.DEVICE, catalogue::match);
        route("GET", "movies", Access.DEVICE, catalogue::movies);
        route("GET", "series", Access.DEVICE, catalogue::series);
        route("GET", "search", Access.DEVICE, catalogue::search);
        route("GET", "search/suggestions", Access.DEVICE, catalogue::suggestions);
        route("GET", "search/top", Access.DEVICE, catalogue::topMatch);
        route("GET", "competitions/([^/]+)", Access.DEVICE, catalogue::competition);
        route("GET", "radio_stations", Access.DEVICE, catalogue::radioStations);
        route("GET", "audioshows/([^/]+)", Access.DEVICE, catalogue::audioshow);
        route("GET", "user/favorites/(channels|movies)", Access.USER, catalogue::favorites);
        route("POST", "user/favorites/(channels|movies)", Access.USER, catalogue::addFavorite);
        route("DELETE", "user/favorites/(channels|movies)/([^/]+)", Access.USER, catalogue::removeFavorite);
        route("GET", "user/reminders", Access.USER, catalogue::reminders);
        route("POST", "user/reminders", Access.USER, catalogue::addReminder);
        route("DELETE", "user/reminders/([^/]+)", Access.USER, catalogue::removeReminder);
        route("GET", "user/votes/(movies|series)/([^/]+)", Access.USER, catalogue::vote);
        route("PUT", "user/votes/(movies|series)/([^/]+)", Access.USER, catalogue::setVote);
        route("DELETE", "user/votes/(movies|series)/([^/]+)", Access.USER, catalogue::deleteVote);
        route("GET", "user/watch_history", Access.USER, catalogue::watchHistory);
        route("DELETE", "user/watch_history/([^/]+)", Access.USER, catalogue::deleteWatchProgress);
        route("GET", "connectivity_check", Access.NONE, call -> json("connected", true));
        route("GET", "heartbeat/([\\w-]+)", Access.NONE, this::heartbeat);
        route("POST", "player_analytics", Access.NONE, this::playerAnalytics);
        route("GET", "streams/([^/]+)/([^/]+)", Access.DEVICE, catalogue::stream);
        route("GET", "movies/([^/]+)", Access.DEVICE, catalogue::movieDetails);
        route("GET", "series/([^/]+)", Access.DEVICE, catalogue::seriesDetails);
        route("GET", "episodes/([^/]+)/series", Access.DEVICE, catalogue::seriesByEpisode);
        route("GET", "news/([^/]+)", Access.DEVICE, catalogue::newsDetails);
        route("POST", "user/pin/check", Access.USER, catalogue::checkPin);
        route("GET", "products", Access.DEVICE, purchases::products);
        route("GET", "products/([^/]+)", Access.DEVICE, purchases::product);
        route("GET", "movies/([^/]+)/plans", Access.DEVICE, purchases::contentPlans);
        route("GET", "plans/([^/]+)", Access.USER, purchases::planDetails);
        route("GET", "user/purchases", Access.USER, purchases::purchases);
        route("POST", "user/purchases", Access.USER, purchases::purchase);
        route("GET", "user/subscriptions", Access.USER, purchases::subscriptions);
        route("DELETE", "user/subscriptions/([^/]+)", Access.USER, purchases::unsubscribe);
    }

    /** Adds a route; the path is a regular expression below the base path. */
    void route(String method, String path, Access access, Handler handler) {
        routes.add(new Route(method, path, access, handler));
    }

    /** A player heartbeat: a GET whose query the stream's heartbeat template filled; answered with what it got. */
    private Object heartbeat(Call call) {
        Map<String, String> beat = new TreeMap<>(call.query);
        beat.put("name", call.path.group(1));
        heartbeats.add(beat);
        return beat;
    }

    /** A player analytics report: kept as it came. */
    private Object playerAnalytics(Call call) {
        if (call.body == null) throw new Fault(400, "invalid_api_parameter");
        analytics.add(call.body);
        return call.body;
    }

    /**
     * The VAST document of a content's ads (the "content" of the query): one linear ad with one media
     * file, the ad playlist under media/.
     */
    private void serveVast(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        String content = query(exchange).getOrDefault("content", "");
        String media = "http://" + exchange.getRequestHeaders().getFirst("Host") + BASE + "media/ad.m3u8";
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\"><Ad id=\"ad-" + content
                + "\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>Ad</AdTitle><Creatives><Creative><Linear>"
                + "<Duration>00:00:10</Duration><MediaFiles><MediaFile delivery=\"streaming\" type=\"application/x-mpegURL\""
                + " width=\"640\" height=\"360\"><![CDATA[" + media + "]]></MediaFile></MediaFiles></Linear></Creative>"
                + "</Creatives></InLine></Ad></VAST>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object registerDevice(Call call) {
        JsonObject device = call.body == null ? null : call.body.getAsJsonObject("device");
        if (device == null || !device.has("device_id")) throw new Fault(400, "invalid_api_parameter");
        String token = "dt-" + UUID.randomUUID();
        String deviceId = device.get("device_id").getAsString();
        deviceTokens.put(token, deviceId);
        JsonElement pushToken = device.get("push_token");
        if (pushToken != null && !pushToken.isJsonNull()) pushTokens.put(deviceId, pushToken.getAsString());
        return json("device_token", token);
    }

    private Object signIn(Call call) {
        String login = call.bodyString("login");
        JsonObject user = Data.object("users").getAsJsonObject(login);
        if (user == null || !user.get("password").getAsString().equals(call.bodyString("password"))) {
            throw new Fault(401, "invalid_credentials", "Wrong login or password");
        }
        return issueTokens(login);
    }

    private Object refreshAccessToken(Call call) {
        String user = refreshTokens.remove(call.bodyString("refresh_token"));
        if (user == null) throw new Fault(401, "invalid_refresh_token");
        return issueTokens(user);
    }

    private JsonObject issueTokens(String user) {
        String access = "at-" + UUID.randomUUID();
        String refresh = "rt-" + UUID.randomUUID();
        accessTokens.put(access, new Session(user, System.currentTimeMillis() + settings.accessTokenTtlMs));
        refreshTokens.put(refresh, user);
        JsonObject token = json("access_token", access);
        token.addProperty("refresh_token", refresh);
        JsonObject data = new JsonObject();
        data.add("token", token);
        return data;
    }

    /** The data with "{host}" made the address the request came to, e.g. http://127.0.0.1:18380. */
    static JsonElement withHost(JsonElement data, HttpExchange exchange) {
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        return JsonParser.parseString(data.toString().replace("{host}", host));
    }

    /** The web pages the config links to (data/pages), as they are. */
    private void servePage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PAGES.length());
        serveFile(exchange, name.matches("[a-z_]+\\.html") ? "pages/" + name : null, "text/html; charset=utf-8");
    }

    /**
     * Serves a stream's files from data/media, as they are, while media are available. The streams'
     * segments are no files there: each segment that its playlist lists is the one small media file
     * data/media/segment.ts.
     */
    private void serveMedia(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        boolean segment = path.endsWith(".ts");
        if (settings.mediaHeld) requests.add("HELD " + exchange.getRequestURI().getPath());
        while (settings.mediaHeld && !stopped) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        serveFile(exchange, !settings.mediaAvailable ? null : segment ? segmentFile(path) : path,
                segment ? "video/mp2t" : "application/vnd.apple.mpegurl");
    }

    /** The file of a segment (media/<playlist>_<n>.ts) that its playlist lists; null for any other. */
    private static String segmentFile(String path) {
        Matcher segment = SEGMENT.matcher(path);
        byte[] playlist = segment.matches() ? Data.bytes(segment.group(1) + ".m3u8") : null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        return playlist != null && new String(playlist, StandardCharsets.UTF_8).lines().anyMatch(name::equals) ? "media/segment.ts" : null;
    }

    /** Answers with the data file at [path] (below data/); a missing one (or no path) gets 404. */
    private void serveFile(HttpExchange exchange, String path, String type) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        byte[] bytes = path == null ? null : Data.bytes(path);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) out.write(bytes);
        }
    }

    /** Checks the request's tokens against what the route requires; returns the signed-in user. */
    private String authorize(HttpExchange exchange, Access access) {
        if (access == Access.NONE) return null;
        String deviceToken = exchange.getRequestHeaders().getFirst("Device-Token");
        if (deviceToken == null) throw new Fault(401, "device_authentication_required");
        if (!deviceTokens.containsKey(deviceToken)) throw new Fault(401, "invalid_device_token");
        String accessToken = exchange.getRequestHeaders().getFirst("Access-Token");
        String user = null;
        if (accessToken != null) {
            Session session = accessTokens.get(accessToken);
            if (session == null || session.expiresAt <= System.currentTimeMillis()) {
                throw new Fault(401, "invalid_access_token");
            }
            user = session.user;
        }
        if (access == Access.USER && user == null) throw new Fault(401, "user_authentication_required");
        return user;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        requests.add(method + " " + exchange.getRequestURI().getPath());
        int status = 200;
        JsonObject answer = new JsonObject();
        try {
            Route route = null;
            Matcher matcher = null;
            for (Route candidate : routes) {
                Matcher m = candidate.path.matcher(path);
                if (m.matches()) {
                    if (candidate.method.equals(method)) {
                        route = candidate;
                        matcher = m;
                        break;
                    }
                }
            }
            if (route == null) throw new Fault(404, "not_found");
            Call call = new Call(exchange, matcher, query(exchange), body(exchange));
            call.user = authorize(exchange, route.access);
            Object data = route.handler.handle(call);
            answer.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        } catch (Fault fault) {
            status = fault.status;
            JsonObject error = json("code", fault.code);
            if (fault.message != null) error.addProperty("message", fault.message);
            answer.add("errors", gson.toJsonTree(Collections.singletonList(error)));
        } catch (RuntimeException e) {
            status = 500;
            answer.add("errors", gson.toJsonTree(Collections.singletonList(json("code", "server_error"))));
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            JsonElement element = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            throw new Fault(400, "invalid_api_parameter");
        }
    }

    static JsonObject json(String key, Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof Boolean) object.addProperty(key, (Boolean) value);
        else if (value instanceof Number) object.addProperty(key, (Number) value);
        else object.addProperty(key, String.valueOf(value));
        return object;
    }
}
