package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the video library's API server, which can't be had here, on the app's stand-in
 * server: the REST calls under /mobileapi/ and the light server's JSON-RPC methods under /light/,
 * answered from data/library.json.
 *
 * <p>REST answers are {"result": ...} or {"error": {"code": ..., "message": ...}} with the library's
 * error codes (118 for a session the server doesn't know); a GET's answer carries an ETag, and a
 * request whose If-None-Match names it gets 304. "fields" limits a content's keys to those named.
 *
 * <p>JSON-RPC requests are {"method": ..., "params": [id, context]} (a batch is an array of them,
 * each with its "id"); every method but da.timestamp.get and the ad list (which the library asks
 * for unsigned) needs the app_version, ts and sign of a signed URL, whose signature is not checked.
 *
 * <p>The ads' VAST documents are served under /vast/ (data/vast, an ad service is not rebuilt: a
 * wrapper, the inline ad it points to with one MP4 media file, and an empty document with errors);
 * /vast/pixel answers the documents' pixels and keeps them among the calls.
 */
public final class LibraryApi {
    static final String REST = "/mobileapi/";
    static final String LIGHT = "/light/";
    static final String VAST = "/vast/";

    private static final int ARG_IS_INVALID = 400;
    private static final int SESSION_ERROR = 118;
    private static final int BAD_SIGNATURE = 143;
    private static final int DATA_NOT_FOUND = 1101;
    private static final int NOT_ALLOWED_FOR_DOWNLOAD = 4513;

    /** A call the API refuses: the library's error code and message. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Method {
        JsonElement answer(JsonArray params, String host);
    }

    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> watched = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger watchIds = new AtomicInteger();
    private final Map<String, Method> methods = new HashMap<>();

    LibraryApi(HttpServer http) {
        http.createContext(REST, this::serveRest);
        http.createContext(LIGHT, this::serveLight);
        http.createContext(VAST, this::serveVast);
        methods.put("da.timestamp.get", (params, host) -> new JsonPrimitive(String.valueOf(System.currentTimeMillis() / 1000)));
        methods.put("da.content.get", (params, host) -> videoFull(params, host, false));
        methods.put("da.content.download", (params, host) -> videoFull(params, host, true));
        methods.put("da.content.get_additional_data", this::additionalData);
        methods.put("da.content.watched", this::contentWatched);
        methods.put("da.adv.list", this::advList);
    }

    /** The calls served so far, each as "METHOD path?query body -> status". */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** What da.content.watched reported so far. */
    public List<JsonObject> watched() {
        synchronized (watched) {
            return new ArrayList<>(watched);
        }
    }

    // ---- REST ----

    private void serveRest(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath().substring(REST.length());
        final String rawQuery = exchange.getRequestURI().getRawQuery();
        final boolean get = "GET".equals(exchange.getRequestMethod());
        final String body = get ? "" : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        final Map<String, List<String>> params = form(rawQuery);
        params.putAll(form(body));
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            final JsonElement result = rest(path, params, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            if (result == null) {
                status = 404;
            } else {
                answer.add("result", result);
            }
        } catch (ApiError error) {
            answer.add("error", error(error));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        if (status == 200 && get) {
            final String eTag = '"' + hash(bytes) + '"';
            exchange.getResponseHeaders().set("ETag", eTag);
            // The If-None-Match header must equal this one quoted tag exactly. A list of tags, a
            // weak tag or "*", all of which HTTP lets a client send, never gets 304 here.
            if (eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                status = 304;
            }
        }
        calls.add(exchange.getRequestMethod() + " " + REST + path + (rawQuery == null ? "" : "?" + rawQuery)
                + (body.isEmpty() ? "" : " " + body) + " -> " + status);
        send(exchange, status, status == 200 ? bytes : null);
    }

    private JsonElement rest(String path, Map<String, List<String>> params, String host) {
        final JsonObject data = Data.object("library");
        switch (path) {
            case "geocheck/whoami/v6/": {
                required(params, "app_version");
                final JsonObject whoAmI = data.getAsJsonObject("whoami").deepCopy();
                whoAmI.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                return whoAmI;
            }
            case "appversioninfo/v5/":
                required(params, "app_version");
                return data.get("version_info");
            case "videoinfo/v5/":
            case "videoinfo/v6/":
                return content(data.getAsJsonObject("videos"), params, host);
            case "compilationinfo/v5/":
                return content(data.getAsJsonObject("compilations"), params, host);
            case "videofromcompilation/v5/":
                return videosFromCompilation(data, params, host);
            case "user/info/v5/":
                return user(data, params);
            case "billing/v1/purchase/content/options/":
                user(data, params);
                return found(data.getAsJsonObject("videos"), required(params, "id")).get("options");
            case "billing/v1/purchase/options/":
                user(data, params);
                return data.getAsJsonObject("subscription").get("options");
            case "billing/v1/subscription/info": {
                final String session = user(data, params).get("session").getAsString();
                final JsonElement info = data.getAsJsonObject("subscription").getAsJsonObject("info").get(session);
                return info == null ? JsonNull.INSTANCE : info;
            }
            default:
                return null;
        }
    }

    /** The content of the id in the collection, limited to the requested "fields". */
    private static JsonElement content(JsonObject collection, Map<String, List<String>> params, String host) {
        final JsonObject content = withHost(found(collection, required(params, "id")), host);
        content.remove("files");
        content.remove("options");
        final String fields = first(params, "fields");
        if (fields != null && !fields.isEmpty()) {
            final Set<String> keep = new HashSet<>(List.of(fields.split(",")));
            content.keySet().removeIf(key -> !keep.contains(key));
        }
        return content;
    }

    /** The compilation's videos of the season (all seasons for none), from..to of them (inclusive). */
    private static JsonElement videosFromCompilation(JsonObject data, Map<String, List<String>> params, String host) {
        final String id = required(params, "id");
        found(data.getAsJsonObject("compilations"), id);
        final String season = first(params, "season");
        final int from = integer(params, "from", 0);
        final int to = integer(params, "to", Integer.MAX_VALUE);
        final JsonArray videos = new JsonArray();
        int index = 0;
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("videos").entrySet()) {
            final JsonObject video = entry.getValue().getAsJsonObject();
            if (video.has("compilation") && video.get("compilation").getAsString().equals(id)
                    && (season == null || video.get("season").getAsString().equals(season))) {
                if (index >= from && index <= to) {
                    final Map<String, List<String>> one = new HashMap<>(params);
                    one.put("id", List.of(entry.getKey()));
                    videos.add(content(data.getAsJsonObject("videos"), one, host));
                }
                index++;
            }
        }
        return videos;
    }

    /** The user of the request's session (with it); an anonymous request is none, an unknown session an error. */
    private static JsonObject user(JsonObject data, Map<String, List<String>> params) {
        final String session = first(params, "session");
        if (session == null || session.isEmpty()) {
            return null;
        }
        final JsonElement user = data.getAsJsonObject("users").get(session);
        if (user == null) throw new ApiError(SESSION_ERROR, "session_error");
        final JsonObject result = user.getAsJsonObject().deepCopy();
        result.addProperty("session", session);
        return result;
    }

    // ---- VAST ----

    private void serveVast(HttpExchange exchange) throws IOException {
        final String name = exchange.getRequestURI().getPath().substring(VAST.length());
        final String rawQuery = exchange.getRequestURI().getRawQuery();
        byte[] bytes = name.equals("pixel") ? new byte[0] : null;
        if (bytes == null && name.matches("[a-z_]+\\.xml")) {
            final byte[] document = Data.bytes("vast/" + name);
            bytes = document == null ? null : new String(document, StandardCharsets.UTF_8)
                    .replace("{host}", "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
        }
        calls.add("GET " + VAST + name + (rawQuery == null ? "" : "?" + rawQuery) + " -> " + (bytes == null ? 404 : 200));
        exchange.getResponseHeaders().set("Content-Type", name.equals("pixel") ? "text/plain" : "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) out.write(bytes);
        }
    }

    // ---- JSON-RPC ----

    private void serveLight(HttpExchange exchange) throws IOException {
        final String rawQuery = exchange.getRequestURI().getRawQuery();
        final Map<String, List<String>> query = form(rawQuery);
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        final String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        // A body that is not JSON makes the parser throw out of the handler, so no JSON-RPC parse
        // error (-32700) is answered.
        final JsonElement request = JsonParser.parseString(body);
        final JsonElement response;
        if (request.isJsonArray()) {
            final JsonArray responses = new JsonArray();
            for (JsonElement one : request.getAsJsonArray()) {
                responses.add(call(one.getAsJsonObject(), query, host));
            }
            response = responses;
        } else {
            response = call(request.getAsJsonObject(), query, host);
        }
        calls.add("POST " + LIGHT + (rawQuery == null ? "" : "?" + rawQuery) + " " + body + " -> 200");
        send(exchange, 200, response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject call(JsonObject request, Map<String, List<String>> query, String host) {
        final JsonObject response = new JsonObject();
        // A request without an "id" still gets an answer, with "id": null. JSON-RPC 2.0 answers no
        // such notification, and it puts "jsonrpc": "2.0" in each answer, which this stub leaves
        // out.
        response.add("id", request.has("id") ? request.get("id") : JsonNull.INSTANCE);
        final String name = request.get("method").getAsString();
        final Method method = methods.get(name);
        try {
            if (method == null) throw new ApiError(-32601, "method_not_found");
            // This check only needs app_version, ts and sign to be present; none of their values
            // is checked. An empty value passes, and so does a ts of any age.
            if (!name.equals("da.timestamp.get") && !name.equals("da.adv.list")) {
                for (String key : new String[]{"app_version", "ts", "sign"}) {
                    if (first(query, key) == null) throw new ApiError(BAD_SIGNATURE, "bad_signature");
                }
            }
            response.add("result", method.answer(request.getAsJsonArray("params"), host));
        } catch (ApiError error) {
            response.add("error", error(error));
        }
        return response;
    }

    /** The video with its files (for a download, only files for download, of a video that allows it) and a new watch id. */
    private JsonElement videoFull(JsonArray params, String host, boolean download) {
        final JsonObject context = context(params);
        final String id = objectId(params);
        final JsonObject video = withHost(found(Data.object("library").getAsJsonObject("videos"), id), host);
        if (download) {
            if (!video.has("allow_download")) throw new ApiError(NOT_ALLOWED_FOR_DOWNLOAD, "not_allowed_for_download");
            final JsonArray files = new JsonArray();
            for (JsonElement file : video.getAsJsonArray("files")) {
                final String format = file.getAsJsonObject().get("content_format").getAsString();
                if (format.startsWith("MP4") || format.startsWith("DASH-wv")) files.add(file);
            }
            video.add("files", files);
        }
        video.remove("options");
        video.addProperty("watchid", id + "_" + (context.has("uid") ? context.get("uid").getAsString() : "") + "_" + watchIds.incrementAndGet());
        return video;
    }

    private JsonElement additionalData(JsonArray params, String host) {
        context(params);
        return withHost(found(Data.object("library").getAsJsonObject("trailers"), objectId(params)), host);
    }

    private JsonElement contentWatched(JsonArray params, String host) {
        final JsonObject report = context(params).deepCopy();
        report.addProperty("request_id", objectId(params));
        watched.add(report);
        return new JsonObject();
    }

    /** The ads of the requested block type. */
    private JsonElement advList(JsonArray params, String host) {
        final JsonObject context = context(params);
        objectId(params);
        if (!context.has("block_type")) throw new ApiError(ARG_IS_INVALID, "arg_is_invalid");
        final String blockType = context.get("block_type").getAsString();
        final JsonArray advs = new JsonArray();
        for (JsonElement adv : Data.object("library").getAsJsonArray("advs")) {
            if (adv.getAsJsonObject().get("type").getAsString().equals(blockType)) advs.add(withHost(adv.getAsJsonObject(), host));
        }
        final JsonObject list = new JsonObject();
        list.add("advs", advs);
        list.addProperty("blockType", blockType);
        return list;
    }

    // ---- helpers ----

    private static String objectId(JsonArray params) {
        if (params == null || params.size() < 1 || !params.get(0).isJsonPrimitive()) throw new ApiError(ARG_IS_INVALID, "arg_is_invalid");
        return params.get(0).getAsString();
    }

    private static JsonObject context(JsonArray params) {
        if (params == null || params.size() < 2 || !params.get(1).isJsonObject()) throw new ApiError(ARG_IS_INVALID, "arg_is_invalid");
        return params.get(1).getAsJsonObject();
    }

    private static JsonObject found(JsonObject collection, String id) {
        final JsonElement item = collection.get(id);
        if (item == null) throw new ApiError(DATA_NOT_FOUND, "data_not_found");
        return item.getAsJsonObject().deepCopy();
    }

    private static JsonObject withHost(JsonObject data, String host) {
        return JsonParser.parseString(data.toString().replace("{host}", host)).getAsJsonObject();
    }

    private static JsonObject error(ApiError error) {
        final JsonObject json = new JsonObject();
        json.addProperty("code", error.code);
        json.addProperty("message", error.getMessage());
        return json;
    }

    private static String required(Map<String, List<String>> params, String key) {
        final String value = first(params, key);
        if (value == null || value.isEmpty()) throw new ApiError(ARG_IS_INVALID, "arg_is_invalid");
        return value;
    }

    private static String first(Map<String, List<String>> params, String key) {
        final List<String> values = params.get(key);
        return values == null ? null : values.get(0);
    }

    private static int integer(Map<String, List<String>> params, String key, int none) {
        final String value = first(params, key);
        return value == null ? none : Integer.parseInt(value);
    }

    /** The pairs of a query or form body, each name with its values in order. */
    private static Map<String, List<String>> form(String raw) {
        final Map<String, List<String>> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            final int eq = pair.indexOf('=');
            final String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            final String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String hash(byte[] bytes) {
        try {
            final StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) out.write(bytes);
        }
    }
}
