package standin.cast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.media.MediaEngine;

/**
 * Stand-in for a cast device with its receiver app and the session the app holds with it: no cast
 * device can be reached here, and the cast framework's sessions need Google Play services, which
 * this host doesn't have. There is one device. Connecting to it (what choosing it under the cast
 * button does) opens the session; while connected it loads the stream it is sent and plays it
 * with the media engine stand-in (by the clock), pauses, seeks and stops; disconnecting stops it.
 * Its listeners hear of each change, on the engine's thread.
 */
public final class CastDevice {
    /** The player states, with the values of the cast framework's MediaStatus.PLAYER_STATE_*. */
    public static final int IDLE = 1, PLAYING = 2, PAUSED = 3, BUFFERING = 4;
    /** Why the player is idle, with the values of the cast framework's MediaStatus.IDLE_REASON_*. */
    public static final int IDLE_REASON_NONE = 0, IDLE_REASON_ERROR = 4;

    private static final CastDevice DEVICE = new CastDevice();

    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;
    private volatile MediaEngine engine;
    private volatile boolean live;

    private CastDevice() {
    }

    public static CastDevice get() {
        return DEVICE;
    }

    public void connect() {
        connected = true;
        changed();
    }

    public void disconnect() {
        connected = false;
        stop();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Plays the stream at [url] from [startMs] (a live one from its live edge). */
    public void load(String url, boolean live, int startMs) {
        if (!connected) return;
        stop();
        this.live = live;
        MediaEngine[] loaded = new MediaEngine[1];
        MediaEngine engine = new MediaEngine(new MediaEngine.Listener() {
            @Override
            public void onStateChanged(MediaEngine.State state) {
                if (state == MediaEngine.State.PREPARED) loaded[0].play();
                changed();
            }

            @Override
            public void onError(int httpStatus) {
                changed();
            }

            @Override
            public void onSeekComplete() {
                changed();
            }

            @Override
            public void onVariantChanged(MediaEngine.Track variant) {
            }
        });
        loaded[0] = engine;
        this.engine = engine;
        engine.open(url, startMs);
    }

    public void play() {
        if (engine != null) engine.play();
    }

    public void pause() {
        if (engine != null) engine.pause();
    }

    public void seek(int positionMs) {
        if (engine != null) engine.seekTo(positionMs);
    }

    public void stop() {
        MediaEngine engine = this.engine;
        this.engine = null;
        if (engine != null) {
            engine.stop();
            engine.release();
        }
        changed();
    }

    /** Whether a stream is loaded (playing, paused or getting ready). */
    public boolean hasMedia() {
        return engine != null && getPlayerState() != IDLE;
    }

    public int getPlayerState() {
        MediaEngine engine = this.engine;
        if (engine == null) return IDLE;
        switch (engine.getState()) {
            case PREPARING: case PREPARED: case BUFFERING: return BUFFERING;
            case PLAYING: return PLAYING;
            case PAUSED: return PAUSED;
            default: return IDLE;
        }
    }

    public int getIdleReason() {
        MediaEngine engine = this.engine;
        return engine != null && engine.getState() == MediaEngine.State.ERROR ? IDLE_REASON_ERROR : IDLE_REASON_NONE;
    }

    public boolean isLive() {
        return live;
    }

    public int getPositionMs() {
        MediaEngine engine = this.engine;
        return engine == null ? 0 : engine.getPositionMs();
    }

    public int getDurationMs() {
        MediaEngine engine = this.engine;
        return engine == null ? 0 : engine.getDurationMs();
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private void changed() {
        for (Runnable listener : listeners) listener.run();
    }
}
