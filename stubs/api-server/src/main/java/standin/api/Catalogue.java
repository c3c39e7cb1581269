package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The stand-in's catalogue calls: pages and their blocks, channels and their program events,
 * movies, series, radio stations, audio shows with their parts, search, competitions, and the signed-in user's favourites, reminders, votes and
 * watch history. Content comes from the data files; program events are laid out from each
 * channel's daily schedule (data/schedule.json) on the days a request asks for, in the server's
 * time zone. What a user changes is kept while the server runs. Contents' streams are their
 * playlists under media/ (see {@link #stream}).
 */
final class Catalogue {

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final int DEFAULT_LIMIT = 20;

    private final ApiServer.Settings settings;
    private final Purchases purchases;
    private final ZoneId zone = ZoneId.systemDefault();
    private final Map<String, UserState> users = new ConcurrentHashMap<>();
    /** The streams open by account: each device's last stream. */
    private final Map<String, Map<String, String>> openStreams = new ConcurrentHashMap<>();

    /** A user's state: seeded from data/users.json, then changed by the user's calls. */
    private static final class UserState {
        final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();
        final List<JsonObject> history = new ArrayList<>();
        final Set<String> reminders = new LinkedHashSet<>();
        /** Votes by "type/id": true up, false down. */
        final Map<String, Boolean> votes = new ConcurrentHashMap<>();
    }

    Catalogue(ApiServer.Settings settings, Purchases purchases) {
        this.settings = settings;
        this.purchases = purchases;
    }

    // Pages and blocks

    Object pages(ApiServer.Call call) {
        return Data.read("pages");
    }

    Object pageBlocks(ApiServer.Call call) {
        JsonObject page = find(Data.read("pages").getAsJsonArray(), p -> id(p).equals(call.path.group(1)));
        JsonArray blocks = new JsonArray();
        for (JsonElement id : page.getAsJsonArray("blocks")) blocks.add(block(call, id.getAsString()));
        return blocks;
    }

    Object block(ApiServer.Call call) {
        return block(call, call.path.group(1));
    }

    /** The items of the collection: those of the block that shows it. */
    Object collection(ApiServer.Call call) {
        for (Map.Entry<String, JsonElement> block : Data.object("blocks").entrySet()) {
            JsonObject collection = block.getValue().getAsJsonObject().getAsJsonObject("collection");
            if (collection != null && id(collection).equals(call.path.group(1))) return block(call, block.getKey()).get("items");
        }
        throw new ApiServer.Fault(404, "not_found");
    }

    /** A block with its items: the listed ones, or the user's favourites or watch history. */
    private JsonObject block(ApiServer.Call call, String id) {
        JsonObject source = Data.object("blocks").getAsJsonObject(id);
        if (source == null) throw new ApiServer.Fault(404, "not_found");
        JsonObject block = source.deepCopy();
        block.addProperty("id", id);
        JsonArray items = new JsonArray();
        String type = block.get("type").getAsString();
        if (type.equals("collection")) {
            for (JsonElement ref : source.getAsJsonArray("items")) {
                items.add(content(ref.getAsJsonObject().get("type").getAsString(), ref.getAsJsonObject().get("id").getAsString()));
            }
        } else if (call.user != null && type.startsWith("favorite_")) {
            String kind = type.substring("favorite_".length());
            for (String contentId : user(call).favorites.get(kind)) items.add(content(kind.equals("channels") ? "channel" : "movie", contentId));
        } else if (call.user != null && type.equals("continue_watching")) {
            for (JsonObject entry : user(call).history) items.add(entry.get("content"));
        }
        block.add("items", items);
        return block;
    }

    // Channels and program events

    Object channels(ApiServer.Call call) {
        String ids = call.query.get("ids");
        Set<String> wanted = ids == null ? null : Set.of(ids.split(","));
        JsonArray channels = new JsonArray();
        for (JsonElement channel : Data.read("channels").getAsJsonArray()) {
            if (wanted == null || wanted.contains(id(channel))) channels.add(typed(channel.getAsJsonObject(), "channel"));
        }
        return page(call, channels);
    }

    Object channel(ApiServer.Call call) {
        return channel(call.path.group(1));
    }

    private JsonObject channel(String id) {
        return find(Data.read("channels").getAsJsonArray(), c -> id(c).equals(id));
    }

    /** The channel's catchup blackouts on each day of its catchup period, up to today. */
    Object blackouts(ApiServer.Call call) {
        JsonObject channel = channel(call.path.group(1));
        JsonArray blackouts = new JsonArray();
        if (!channel.has("catchup_blackouts") || !channel.has("catchup_period")) return blackouts;
        long periodDays = TimeUnit.SECONDS.toDays(channel.get("catchup_period").getAsLong());
        for (LocalDate day = LocalDate.now(zone).minusDays(periodDays + 1); !day.isAfter(LocalDate.now(zone)); day = day.plusDays(1)) {
            for (JsonElement window : channel.getAsJsonArray("catchup_blackouts")) {
                JsonObject blackout = new JsonObject();
                blackout.addProperty("start_at", at(day, window.getAsJsonArray().get(0).getAsString()));
                blackout.addProperty("end_at", at(day, window.getAsJsonArray().get(1).getAsString()));
                blackouts.add(blackout);
            }
        }
        return blackouts;
    }

    /** The channel's events between from and to (ms), or of one program, within two weeks of now. */
    Object channelEvents(ApiServer.Call call) {
        long now = System.currentTimeMillis();
        long from = longQuery(call, "from", now - TimeUnit.DAYS.toMillis(14));
        long to = longQuery(call, "to", now + TimeUnit.DAYS.toMillis(14));
        String program = call.query.get("program_id");
        JsonArray events = new JsonArray();
        for (JsonObject event : events(channel(call.path.group(1)), from, to)) {
            if (program == null || program.equals(event.get("program_id").getAsString())) events.add(event);
        }
        return events;
    }

    /** The event on air at time (ms, now if not given) on each of the channels. */
    Object eventsAt(ApiServer.Call call) {
        long time = longQuery(call, "time", System.currentTimeMillis());
        JsonArray events = new JsonArray();
        for (String id : call.query.getOrDefault("channels", "").split(",")) {
            if (id.isEmpty()) continue;
            for (JsonObject event : events(channel(id), time, time + 1)) events.add(event);
        }
        return events;
    }

    Object event(ApiServer.Call call) {
        JsonObject event = event(call.path.group(1));
        JsonObject program = Data.object("programs").getAsJsonObject(event.get("program_id").getAsString()).deepCopy();
        program.addProperty("id", event.get("program_id").getAsString());
        event.add("program", program);
        return event;
    }

    /** A match: an event of a competition, by the event's id. */
    Object match(ApiServer.Call call) {
        JsonObject event = event(call.path.group(1));
        if (!event.has("competition_id")) throw new ApiServer.Fault(404, "not_found");
        JsonObject match = new JsonObject();
        match.addProperty("id", id(event));
        match.addProperty("name", event.get("name").getAsString());
        match.add("competition_id", event.get("competition_id"));
        match.add("event", event);
        JsonObject program = Data.object("programs").getAsJsonObject(event.get("program_id").getAsString());
        if (program.has("highlights")) match.add("highlights", program.get("highlights"));
        return match;
    }

    /** An event by its id: channel, day and place in the channel's schedule. */
    private JsonObject event(String id) {
        String[] parts = id.split("_");
        if (parts.length != 3) throw new ApiServer.Fault(404, "not_found");
        long dayStart = LocalDate.parse(parts[1], DAY).atStartOfDay(zone).toInstant().toEpochMilli();
        for (JsonObject event : events(channel(parts[0]), dayStart, dayStart + TimeUnit.DAYS.toMillis(1))) {
            if (id(event).equals(id)) return event;
        }
        throw new ApiServer.Fault(404, "not_found");
    }

    /** The channel's events that overlap [from, to): its schedule laid out on each day. */
    private List<JsonObject> events(JsonObject channel, long from, long to) {
        JsonArray schedule = Data.object("schedule").getAsJsonArray(id(channel));
        JsonObject programs = Data.object("programs");
        List<JsonObject> events = new ArrayList<>();
        LocalDate last = LocalDate.ofInstant(Instant.ofEpochMilli(to), zone);
        for (LocalDate day = LocalDate.ofInstant(Instant.ofEpochMilli(from), zone).minusDays(1); !day.isAfter(last); day = day.plusDays(1)) {
            for (int i = 0; i < schedule.size(); i++) {
                JsonArray slot = schedule.get(i).getAsJsonArray();
                long start = at(day, slot.get(0).getAsString());
                long end = i + 1 < schedule.size() ? at(day, schedule.get(i + 1).getAsJsonArray().get(0).getAsString())
                        : day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
                if (start >= to || end <= from) continue;
                String programId = slot.get(1).getAsString();
                JsonObject program = programs.getAsJsonObject(programId);
                JsonObject event = new JsonObject();
                event.addProperty("id", id(channel) + "_" + day.format(DAY) + "_" + i);
                event.addProperty("channel_id", id(channel));
                event.addProperty("program_id", programId);
                event.add("name", program.get("name"));
                if (program.has("competition_id")) event.add("competition_id", program.get("competition_id"));
                event.addProperty("start_at", start);
                event.addProperty("end_at", end);
                events.add(event);
            }
        }
        return events;
    }

    Object networkInfo(ApiServer.Call call) {
        return ApiServer.json("catchup_available", settings.catchupAvailable);
    }

    // Movies, series, search

    Object movies(ApiServer.Call call) {
        String genres = call.query.get("genres");
        String ids = call.query.get("ids");
        JsonArray movies = new JsonArray();
        for (JsonElement movie : Data.read("movies").getAsJsonArray()) {
            if (ids != null && !List.of(ids.split(",")).contains(id(movie))) continue;
            boolean matches = genres == null;
            for (JsonElement genre : movie.getAsJsonObject().getAsJsonArray("genres")) {
                matches |= genres != null && List.of(genres.split(",")).contains(genre.getAsString());
            }
            if (matches) movies.add(typed(movie.getAsJsonObject(), "movie"));
        }
        return page(call, movies);
    }

    Object series(ApiServer.Call call) {
        JsonArray series = new JsonArray();
        for (JsonElement item : Data.read("series").getAsJsonArray()) series.add(typed(item.getAsJsonObject(), "series"));
        return page(call, series);
    }

    /** Channels, movies, series, audio shows and events on air whose names hold the query, ignoring case. */
    Object search(ApiServer.Call call) {
        JsonObject found = new JsonObject();
        found.add("channels", matching(call, "channels", "channel"));
        found.add("movies", matching(call, "movies", "movie"));
        found.add("series", matching(call, "series", "series"));
        found.add("audioshows", matching(call, "audioshows", "audioshow"));
        found.add("events", eventsOnAirMatching(call));
        return found;
    }

    /** The events on air now, on every channel, whose names hold the query. */
    private JsonArray eventsOnAirMatching(ApiServer.Call call) {
        long now = System.currentTimeMillis();
        List<JsonObject> onAir = new ArrayList<>();
        for (JsonElement channel : Data.read("channels").getAsJsonArray()) onAir.addAll(events(channel.getAsJsonObject(), now, now + 1));
        return named(call, onAir);
    }

    /** Names that hold the query, as suggestions. */
    Object suggestions(ApiServer.Call call) {
        JsonArray suggestions = new JsonArray();
        for (String[] kind : new String[][]{{"channels", "channel"}, {"movies", "movie"}, {"series", "series"}}) {
            for (JsonElement item : matching(call, kind[0], kind[1])) {
                JsonObject suggestion = new JsonObject();
                suggestion.add("id", item.getAsJsonObject().get("id"));
                suggestion.add("name", item.getAsJsonObject().get("name"));
                suggestion.addProperty("type", kind[1]);
                suggestions.add(suggestion);
            }
        }
        return suggestions;
    }

    /** The item whose name starts with the query, if any: a channel before a movie before a series. */
    Object topMatch(ApiServer.Call call) {
        String query = call.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        JsonArray top = new JsonArray();
        for (String[] kind : new String[][]{{"channels", "channel"}, {"movies", "movie"}, {"series", "series"}}) {
            for (JsonElement item : matching(call, kind[0], kind[1])) {
                if (top.size() == 0 && item.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT).startsWith(query)) top.add(item);
            }
        }
        return top;
    }

    private JsonArray matching(ApiServer.Call call, String file, String type) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : Data.read(file).getAsJsonArray()) items.add(typed(item.getAsJsonObject(), type));
        return named(call, items);
    }

    /** The items whose names hold the query, ignoring case; none for a blank query. */
    private static JsonArray named(ApiServer.Call call, List<JsonObject> items) {
        String query = call.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        if (query.isBlank()) return found;
        for (JsonObject item : items) {
            if (item.get("name").getAsString().toLowerCase(Locale.ROOT).contains(query)) found.add(item);
        }
        return found;
    }

    // Radio and audio shows

    Object radioStations(ApiServer.Call call) {
        JsonArray stations = new JsonArray();
        for (JsonElement station : Data.read("radio").getAsJsonArray()) stations.add(typed(station.getAsJsonObject(), "radio_station"));
        return stations;
    }

    /** An audio show with its parts. */
    Object audioshow(ApiServer.Call call) {
        JsonObject show = typed(find(Data.read("audioshows").getAsJsonArray(), item -> id(item).equals(call.path.group(1))), "audioshow");
        JsonArray parts = new JsonArray();
        for (JsonElement part : show.getAsJsonArray("parts")) parts.add(typed(part.getAsJsonObject(), "audioshow_part"));
        show.add("parts", parts);
        return show;
    }

    // Competitions

    /** A competition, its dates counted in days from today. */
    Object competition(ApiServer.Call call) {
        String id = call.path.group(1);
        JsonObject source = Data.object("competitions").getAsJsonObject(id);
        if (source == null) throw new ApiServer.Fault(404, "not_found");
        JsonObject competition = source.deepCopy();
        LocalDate today = LocalDate.now(zone);
        competition.addProperty("id", id);
        competition.addProperty("start_at", today.plusDays(source.get("start_days").getAsLong()).atStartOfDay(zone).toInstant().toEpochMilli());
        competition.addProperty("end_at", today.plusDays(source.get("end_days").getAsLong()).atStartOfDay(zone).toInstant().toEpochMilli());
        competition.remove("start_days");
        competition.remove("end_days");
        return competition;
    }

    // The user's favourites, reminders and watch history

    Object favorites(ApiServer.Call call) {
        return ids(user(call).favorites.get(kind(call)));
    }

    Object addFavorite(ApiServer.Call call) {
        user(call).favorites.get(kind(call)).add(call.bodyString("id"));
        return favorites(call);
    }

    Object removeFavorite(ApiServer.Call call) {
        user(call).favorites.get(kind(call)).remove(call.path.group(2));
        return favorites(call);
    }

    Object reminders(ApiServer.Call call) {
        synchronized (user(call)) {
            return ids(user(call).reminders);
        }
    }

    Object addReminder(ApiServer.Call call) {
        synchronized (user(call)) {
            user(call).reminders.add(event(call.bodyString("event_id")).get("id").getAsString());
            return ids(user(call).reminders);
        }
    }

    Object removeReminder(ApiServer.Call call) {
        synchronized (user(call)) {
            user(call).reminders.remove(call.path.group(1));
            return ids(user(call).reminders);
        }
    }

    Object vote(ApiServer.Call call) {
        JsonObject vote = new JsonObject();
        vote.addProperty("vote", user(call).votes.get(call.path.group(1) + "/" + call.path.group(2)));
        return vote;
    }

    Object setVote(ApiServer.Call call) {
        content(call.path.group(1).equals("movies") ? "movie" : "series", call.path.group(2));
        user(call).votes.put(call.path.group(1) + "/" + call.path.group(2), Boolean.parseBoolean(call.bodyString("vote")));
        return vote(call);
    }

    Object deleteVote(ApiServer.Call call) {
        user(call).votes.remove(call.path.group(1) + "/" + call.path.group(2));
        return vote(call);
    }

    /** The user's watch history, the latest first. */
    Object watchHistory(ApiServer.Call call) {
        JsonArray history = new JsonArray();
        synchronized (user(call)) {
            user(call).history.forEach(history::add);
        }
        return page(call, history);
    }

    Object deleteWatchProgress(ApiServer.Call call) {
        UserState user = user(call);
        synchronized (user) {
            if (!user.history.removeIf(entry -> id(entry).equals(call.path.group(1)))) throw new ApiServer.Fault(404, "not_found");
        }
        return new JsonObject();
    }

    private static String kind(ApiServer.Call call) {
        return call.path.group(1);
    }

    private UserState user(ApiServer.Call call) {
        return users.computeIfAbsent(call.user, login -> {
            JsonObject source = Data.object("users").getAsJsonObject(login);
            UserState user = new UserState();
            for (String kind : new String[]{"channels", "movies"}) {
                Set<String> ids = ConcurrentHashMap.newKeySet();
                source.getAsJsonObject("favorites").getAsJsonArray(kind).forEach(id -> ids.add(id.getAsString()));
                user.favorites.put(kind, ids);
            }
            for (JsonElement seed : source.getAsJsonArray("watch_history")) {
                JsonObject entry = seed.getAsJsonObject().deepCopy();
                long updated = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(entry.remove("updated_days").getAsLong());
                entry.addProperty("updated_at", updated);
                entry.add("content", content(entry.remove("type").getAsString(), entry.remove("content_id").getAsString()));
                user.history.add(entry);
            }
            return user;
        });
    }

    // Details

    Object movieDetails(ApiServer.Call call) {
        return withAccess(call, content("movie", call.path.group(1)));
    }

    /** A news item (data/news.json). */
    Object newsDetails(ApiServer.Call call) {
        return withAccess(call, content("news", call.path.group(1)));
    }

    Object seriesDetails(ApiServer.Call call) {
        return seriesDetails(call, content("series", call.path.group(1)), null);
    }

    /** The series of an episode, with the episode selected. */
    Object seriesByEpisode(ApiServer.Call call) {
        JsonObject episode = content("episode", call.path.group(1));
        return seriesDetails(call, content("series", episode.get("series_id").getAsString()), id(episode));
    }

    /** The series with its episodes as one season. */
    private JsonObject seriesDetails(ApiServer.Call call, JsonObject series, String selectedEpisode) {
        JsonArray episodes = new JsonArray();
        int number = 0;
        for (JsonElement source : series.getAsJsonArray("episodes")) {
            JsonObject episode = source.getAsJsonObject().deepCopy();
            episode.addProperty("number", ++number);
            episodes.add(episode);
        }
        JsonObject season = new JsonObject();
        season.addProperty("id", id(series) + "-1");
        season.addProperty("number", 1);
        season.add("episodes", episodes);
        JsonArray seasons = new JsonArray();
        seasons.add(season);
        series.remove("episodes");
        series.add("seasons", seasons);
        if (selectedEpisode != null) series.addProperty("selected_episode_id", selectedEpisode);
        return withAccess(call, series);
    }

    /**
     * The content with what it takes to watch it ("access"): its age, sign-in and licence
     * agreement from the data, the parental PIN when the signed-in user has one for that age, and
     * what its purchase asks of the user (Purchases.addPurchase).
     */
    private JsonObject withAccess(ApiServer.Call call, JsonObject item) {
        JsonObject access = new JsonObject();
        int minAge = item.has("min_age") ? item.get("min_age").getAsInt() : 0;
        if (minAge > 0) access.addProperty("min_age", minAge);
        access.addProperty("auth_required", item.has("auth_required") && item.get("auth_required").getAsBoolean());
        access.addProperty("eula_required", item.has("eula_required") && item.get("eula_required").getAsBoolean());
        JsonObject user = call.user == null ? null : Data.object("users").getAsJsonObject(call.user);
        access.addProperty("pin_required", user != null && user.has("pin") && minAge >= user.get("pin_age").getAsInt());
        item.add("access", access);
        purchases.addPurchase(call, item);
        return item;
    }

    /** Whether the body's "pin" is the signed-in user's parental PIN. */
    Object checkPin(ApiServer.Call call) {
        JsonObject user = Data.object("users").getAsJsonObject(call.user);
        return ApiServer.json("valid", user.has("pin") && user.get("pin").getAsString().equals(call.bodyString("pin")));
    }

    // Streams

    /**
     * The stream of a channel (live; with timeshift over its last 10 minutes when it has catchup),
     * movie, episode, news item, catchup event, movie's trailer, match's highlight, radio station (live sound) or audio show's part, by the content's type and id: its playlist under media/, with the content's "player" (the player that plays it, and its keys) when it has one. An account (the user, or the device when no one is signed in) may
     * have streams open on at most settings.maxStreams devices; each device's last stream counts.
     */
    Object stream(ApiServer.Call call) {
        String type = call.path.group(1);
        String id = call.path.group(2);
        String playlist;
        JsonObject content = null;
        switch (type) {
            case "channel": playlist = content(type, id).has("catchup_period") ? "channel_dvr.m3u8" : "channel.m3u8"; break;
            case "movie": case "episode": case "news": content = content(type, id); playlist = "movie.m3u8"; break;
            case "catchup": event(id); playlist = "movie.m3u8"; break;
            case "trailer": listed(Data.read("movies").getAsJsonArray(), "trailers", id); playlist = "movie.m3u8"; break;
            case "highlight": listed(Data.object("programs").entrySet().stream().map(Map.Entry::getValue)::iterator, "highlights", id);
                playlist = "movie.m3u8"; break;
            case "radio_station": find(Data.read("radio").getAsJsonArray(), item -> id(item).equals(id)); playlist = "radio.m3u8"; break;
            case "audioshow_part": listed(Data.read("audioshows").getAsJsonArray(), "parts", id); playlist = "audioshow.m3u8"; break;
            default: throw new ApiServer.Fault(404, "not_found");
        }
        JsonObject ads = content != null && content.has("ads") ? content.getAsJsonObject("ads") : null;
        String device = call.exchange.getRequestHeaders().getFirst("Device-Token");
        Map<String, String> open = openStreams.computeIfAbsent(call.user != null ? call.user : device, k -> new ConcurrentHashMap<>());
        synchronized (open) {
            int others = open.size() - (open.containsKey(device) ? 1 : 0);
            if (others >= settings.maxStreams) throw new ApiServer.Fault(403, "concurrent_views_limit_reached");
            open.put(device, type + "/" + id);
        }
        // The heartbeats and the analytics of the watch (data/stream.json), and the content's ads.
        JsonObject stream = ApiServer.withHost(Data.read("stream"), call.exchange).getAsJsonObject();
        String host = "http://" + call.exchange.getRequestHeaders().getFirst("Host");
        stream.addProperty("url", host + ApiServer.BASE + "media/" + playlist);
        stream.addProperty("protocol", "hls");
        JsonObject analytics = stream.getAsJsonObject("analytics_v2");
        analytics.addProperty("user_type", call.user != null ? "registered" : "anonymous");
        analytics.addProperty("user_id", call.user != null ? call.user : "");
        analytics.addProperty("watch_session_id", UUID.randomUUID().toString());
        analytics.addProperty("resource_uid", id);
        analytics.addProperty("resource_type", type);
        if (content != null && content.has("player")) stream.add("player", content.get("player"));
        if (ads != null) {
            ads.addProperty("url_template", host + ApiServer.BASE + "ads/vast?content={id}&vpaid={vpaid}");
            stream.add("ads", ads);
        }
        return stream;
    }

    // Helpers

    /** A channel, movie, series, episode or news item by its id, with its type. */
    private JsonObject content(String type, String id) {
        if (type.equals("episode")) {
            for (JsonElement series : Data.read("series").getAsJsonArray()) {
                for (JsonElement episode : series.getAsJsonObject().getAsJsonArray("episodes")) {
                    if (id(episode).equals(id)) {
                        JsonObject item = typed(episode.getAsJsonObject(), "episode");
                        item.add("images", series.getAsJsonObject().get("images"));
                        item.add("series_id", series.getAsJsonObject().get("id"));
                        return item;
                    }
                }
            }
            throw new ApiServer.Fault(404, "not_found");
        }
        String file = type.equals("channel") ? "channels" : type.equals("movie") ? "movies" : type.equals("news") ? "news" : "series";
        return typed(find(Data.read(file).getAsJsonArray(), item -> id(item).equals(id)), type);
    }

    /** An item that one of the owners lists under key, by its id (a movie's trailer, a match's highlight, an audio show's part). */
    private static JsonObject listed(Iterable<JsonElement> owners, String key, String id) {
        for (JsonElement owner : owners) {
            JsonArray items = owner.getAsJsonObject().getAsJsonArray(key);
            if (items != null) for (JsonElement item : items) if (id(item).equals(id)) return item.getAsJsonObject();
        }
        throw new ApiServer.Fault(404, "not_found");
    }

    private static JsonObject typed(JsonObject item, String type) {
        JsonObject typed = item.deepCopy();
        typed.addProperty("type", type);
        return typed;
    }

    private static JsonObject find(JsonArray items, Predicate<JsonElement> predicate) {
        for (JsonElement item : items) if (predicate.test(item)) return item.getAsJsonObject().deepCopy();
        throw new ApiServer.Fault(404, "not_found");
    }

    /** The items from the query's offset, at most its limit. */
    private static JsonArray page(ApiServer.Call call, JsonArray items) {
        int offset = (int) longQuery(call, "offset", 0);
        int limit = (int) longQuery(call, "limit", DEFAULT_LIMIT);
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + limit); i++) page.add(items.get(i));
        return page;
    }

    private static JsonArray ids(Set<String> ids) {
        JsonArray array = new JsonArray();
        ids.forEach(array::add);
        return array;
    }

    private static long longQuery(ApiServer.Call call, String key, long fallback) {
        String value = call.query.get(key);
        try {
            return value == null ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ApiServer.Fault(400, "invalid_api_parameter");
        }
    }

    private long at(LocalDate day, String time) {
        return day.atTime(LocalTime.parse(time)).atZone(zone).toInstant().toEpochMilli();
    }

    private static String id(JsonElement item) {
        return item.getAsJsonObject().get("id").getAsString();
    }
}
