package standin.media;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the media engine that decodes and renders the app's streams, which can't run here.
 * It opens the stream it is given: an HLS playlist fetched with an HTTP GET (or read from a local
 * file: a downloaded stream), and the chosen variant's playlist when the stream has variants, so a
 * stream that can't be fetched fails. From
 * the playlists it reads the tracks (variants, audio and subtitle renditions) and the duration (the
 * sum of the segments; a playlist with no end tag is live, duration -1, or, an EVENT playlist,
 * timeshift: duration minus its window, the position the offset back from the live edge, which
 * stays while playing and grows while paused). It then plays by the clock: the position moves with
 * the time while playing and the stream ends at its duration. No
 * segment is fetched and nothing is decoded or drawn. Changes reach the listener in order, on the
 * engine's own thread.
 */
public final class MediaEngine {

    public enum State { PREPARING, PREPARED, BUFFERING, PLAYING, PAUSED, ENDED, STOPPED, ERROR }

    public enum Type { VIDEO, AUDIO, SUBTITLES }

    public interface Listener {
        void onStateChanged(State state);

        /** The stream failed (state ERROR): the HTTP status of the failed GET, 0 without an answer. */
        void onError(int httpStatus);

        void onSeekComplete();

        /** The variant that plays, on opening and after a new choice. */
        void onVariantChanged(Track variant);
    }

    /** A track of the stream: a variant (VIDEO) or an audio or subtitle rendition. */
    public static final class Track {
        public final Type type;
        public final String language;
        public final String name;
        public final int bitrate;
        public final int width;
        public final int height;
        final String uri;

        Track(Type type, Map<String, String> attributes, String uri) {
            this.type = type;
            language = attributes.getOrDefault("LANGUAGE", "und");
            name = attributes.getOrDefault("NAME", "");
            bitrate = Integer.parseInt(attributes.getOrDefault("BANDWIDTH", "0"));
            String[] size = attributes.getOrDefault("RESOLUTION", "0x0").split("x");
            width = Integer.parseInt(size[0]);
            height = Integer.parseInt(size[1]);
            this.uri = uri;
        }
    }

    private static final class HttpFailure extends IOException {
        final int status;

        HttpFailure(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z-]+)=(\"[^\"]*\"|[^,]*)");

    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "media-engine");
        t.setDaemon(true);
        return t;
    });
    private final Listener listener;
    private final List<Track> tracks = new CopyOnWriteArrayList<>();
    private URI stream;
    private volatile State state = State.STOPPED;
    private volatile int durationMs;
    private volatile int positionMs;
    private volatile long playingSinceMs = -1;
    /** While a timeshift stream is paused: since when (the live edge moves away meanwhile). */
    private volatile long pausedSinceMs = -1;
    private volatile Track variant;
    private volatile Track audio;
    private volatile Track subtitles;
    private int wantedBitrate;
    private int bitrateLimit;
    private ScheduledFuture<?> end;

    public MediaEngine(Listener listener) {
        this.listener = listener;
    }

    /** Opens the stream at url and reports PREPARED at startMs, or the error. */
    public void open(String url, int startMs) {
        run(() -> {
            stream = URI.create(url);
            setState(State.PREPARING);
            List<String> lines = fetch(stream);
            tracks.clear();
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (line.startsWith("#EXT-X-MEDIA:")) {
                    Map<String, String> attributes = attributes(line);
                    Type type = "AUDIO".equals(attributes.get("TYPE")) ? Type.AUDIO : Type.SUBTITLES;
                    tracks.add(new Track(type, attributes, null));
                } else if (line.startsWith("#EXT-X-STREAM-INF:") && i + 1 < lines.size()) {
                    tracks.add(new Track(Type.VIDEO, attributes(line), lines.get(++i)));
                }
            }
            audio = tracks.stream().filter(t -> t.type == Type.AUDIO).findFirst().orElse(null);
            subtitles = null;
            variant = chooseVariant();
            readMediaPlaylist(variant == null ? lines : fetch(stream.resolve(variant.uri)));
            positionMs = clamp(startMs);
            if (variant != null) listener.onVariantChanged(variant);
            setState(State.PREPARED);
        });
    }

    public void play() {
        run(() -> {
            if (state != State.PREPARED && state != State.PAUSED && state != State.ENDED) return;
            if (durationMs > 0 && positionMs >= durationMs) positionMs = 0;
            positionMs = getPositionMs();
            pausedSinceMs = -1;
            setState(State.BUFFERING);
            startClock();
            setState(State.PLAYING);
        });
    }

    public void pause() {
        run(() -> {
            if (state != State.PLAYING) return;
            stopClock();
            if (durationMs < -1) pausedSinceMs = now();
            setState(State.PAUSED);
        });
    }

    public void seekTo(int targetMs) {
        run(() -> {
            if (state == State.ERROR || state == State.STOPPED || state == State.PREPARING) return;
            boolean playing = state == State.PLAYING;
            stopClock();
            positionMs = clamp(targetMs);
            if (pausedSinceMs >= 0) pausedSinceMs = now();
            if (playing) startClock();
            listener.onSeekComplete();
        });
    }

    /** Chooses the variant of this bitrate, or with 0 the best one within the limit (0: none). */
    public void selectVariant(int bitrate, int limit) {
        run(() -> {
            wantedBitrate = bitrate;
            bitrateLimit = limit;
            Track next = chooseVariant();
            if (next == null || next == variant || state == State.ERROR || state == State.STOPPED) return;
            boolean playing = state == State.PLAYING;
            if (playing) {
                stopClock();
                setState(State.BUFFERING);
            }
            readMediaPlaylist(fetch(stream.resolve(next.uri)));
            variant = next;
            listener.onVariantChanged(next);
            if (playing) {
                startClock();
                setState(State.PLAYING);
            }
        });
    }

    /** Chooses the audio rendition in this language (the current one stays without it) and the subtitles (none without it). */
    /** Chooses the renditions at once (no fetching is needed), so the tracks read next show the choice. */
    public void selectLanguages(String audioLanguage, String subtitlesLanguage) {
        for (Track track : tracks) {
            if (track.type == Type.AUDIO && track.language.equals(audioLanguage)) audio = track;
        }
        subtitles = tracks.stream()
                .filter(t -> t.type == Type.SUBTITLES && t.language.equals(subtitlesLanguage))
                .findFirst().orElse(null);
    }

    public void stop() {
        run(() -> {
            stopClock();
            setState(State.STOPPED);
        });
    }

    public void release() {
        thread.shutdownNow();
    }

    public State getState() {
        return state;
    }

    public int getPositionMs() {
        if (durationMs < -1) {
            long paused = pausedSinceMs;
            return (int) Math.max(durationMs, paused < 0 ? positionMs : positionMs - (now() - paused));
        }
        long since = playingSinceMs;
        if (since < 0) return positionMs;
        long position = positionMs + now() - since;
        return (int) (durationMs > 0 ? Math.min(position, durationMs) : position);
    }

    /** The duration; -1 for a live stream, minus the window for a timeshift one. */
    public int getDurationMs() {
        return durationMs;
    }

    public List<Track> getTracks() {
        return new ArrayList<>(tracks);
    }

    public boolean isSelected(Track track) {
        return track == variant || track == audio || track == subtitles;
    }

    private interface Task {
        void run() throws IOException;
    }

    private void run(Task task) {
        if (thread.isShutdown()) return;
        thread.execute(() -> {
            try {
                task.run();
            } catch (IOException e) {
                stopClock();
                state = State.ERROR;
                listener.onError(e instanceof HttpFailure ? ((HttpFailure) e).status : 0);
            }
        });
    }

    private void setState(State state) {
        this.state = state;
        listener.onStateChanged(state);
    }

    private void startClock() {
        playingSinceMs = now();
        if (durationMs > 0) end = thread.schedule(this::onEnd, durationMs - positionMs, TimeUnit.MILLISECONDS);
    }

    private void stopClock() {
        positionMs = getPositionMs();
        playingSinceMs = -1;
        if (end != null) end.cancel(false);
        end = null;
    }

    private void onEnd() {
        if (state != State.PLAYING) return;
        stopClock();
        setState(State.ENDED);
    }

    private int clamp(int ms) {
        if (durationMs < -1) return Math.max(durationMs, Math.min(ms, 0));
        return Math.max(0, durationMs > 0 ? Math.min(ms, durationMs) : ms);
    }

    private Track chooseVariant() {
        Track best = null;
        Track lowest = null;
        for (Track track : tracks) {
            if (track.type != Type.VIDEO) continue;
            if (track.bitrate == wantedBitrate) return track;
            if (lowest == null || track.bitrate < lowest.bitrate) lowest = track;
            boolean allowed = bitrateLimit <= 0 || track.bitrate <= bitrateLimit;
            if (allowed && (best == null || track.bitrate > best.bitrate)) best = track;
        }
        return best != null ? best : lowest;
    }

    private void readMediaPlaylist(List<String> lines) {
        double seconds = 0;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) seconds += Double.parseDouble(line.substring(8).split(",")[0]);
        }
        int windowMs = (int) Math.round(seconds * 1000);
        durationMs = lines.contains("#EXT-X-ENDLIST") ? windowMs : lines.contains("#EXT-X-PLAYLIST-TYPE:EVENT") ? -windowMs : -1;
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) attributes.put(m.group(1), m.group(2).replace("\"", ""));
        return attributes;
    }

    private static List<String> fetch(URI uri) throws IOException {
        URLConnection connection = uri.toURL().openConnection();
        try {
            // A local file (a downloaded stream) has no status; a missing one fails to open.
            int status = connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() : HttpURLConnection.HTTP_OK;
            if (status != HttpURLConnection.HTTP_OK) throw new HttpFailure(status);
            List<String> lines = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    if (!line.trim().isEmpty()) lines.add(line.trim());
                }
            }
            return lines;
        } finally {
            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        }
    }

    private static long now() {
        return System.nanoTime() / 1_000_000;
    }
}
