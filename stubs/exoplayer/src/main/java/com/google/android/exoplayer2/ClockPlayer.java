/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.media.MediaEngine;

/**
 * The player: it opens the source on a loader thread (the stream is fetched, or its header read for
 * its duration) and plays it by the clock of the media engine stand-in. Its states reach the
 * listeners on the thread that made it: buffering while it opens, ready, ended, idle once stopped,
 * and an error when the stream can't be read. Nothing is decoded or drawn.
 */
final class ClockPlayer implements ExoPlayer, MediaEngine.Listener {
    private final Handler handler;
    private final Renderer[] renderers;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final MediaEngine engine = new MediaEngine(this);
    private final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "media-loader");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean playWhenReady;
    private volatile boolean prepared;
    private volatile int state = STATE_IDLE;
    private volatile int startMs;

    ClockPlayer(Renderer[] renderers) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.renderers = renderers;
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only state changes, seeks and errors reach the listeners; no timeline or track events are
     * sent, unlike the library, which reports them once the source is prepared.
     */
    @Override
    public void prepare(MediaSource mediaSource) {
        prepared = false;
        report(STATE_BUFFERING);
        final int start = startMs;
        loader.execute(() -> {
            try {
                ((BaseMediaSource) mediaSource).open(engine, start);
            } catch (IOException e) {
                fail(e);
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) engine.play();
            else engine.pause();
        }
        report(state);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        if (prepared) engine.seekTo((int) positionMs);
        else startMs = (int) positionMs;
    }

    @Override
    public void stop() {
        engine.stop();
    }

    @Override
    public void release() {
        listeners.clear();
        loader.shutdownNow();
        engine.release();
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? engine.getPositionMs() : startMs;
    }

    @Override
    public long getDuration() {
        // Gives 0 before the stream is prepared, where the library gives C.TIME_UNSET for an
        // unknown duration.
        return prepared ? engine.getDurationMs() : 0;
    }

    @Override
    public int getBufferedPercentage() {
        // All or nothing here, unlike the library, which gives the share actually buffered.
        return prepared ? 100 : 0;
    }

    @Override
    public PlayerMessage createMessage(Renderer target) {
        return new PlayerMessage(target);
    }

    // The engine's reports, on its thread.

    @Override
    public void onStateChanged(MediaEngine.State engineState) {
        switch (engineState) {
            case PREPARED:
                prepared = true;
                for (Renderer renderer : renderers) {
                    if (renderer instanceof BaseRenderer) ((BaseRenderer) renderer).onStarted();
                }
                if (playWhenReady) engine.play();
                report(STATE_READY);
                break;
            case BUFFERING:
                report(STATE_BUFFERING);
                break;
            case PLAYING:
                report(STATE_READY);
                break;
            case ENDED:
                report(STATE_ENDED);
                break;
            case STOPPED:
                report(STATE_IDLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int httpStatus) {
        fail(httpStatus > 0 ? new HttpDataSource.InvalidResponseCodeException(httpStatus) : new IOException("no answer"));
    }

    @Override
    public void onSeekComplete() {
        handler.post(() -> {
            for (Player.EventListener listener : listeners) listener.onSeekProcessed();
        });
    }

    @Override
    public void onVariantChanged(MediaEngine.Track variant) {
        for (Renderer renderer : renderers) {
            if (renderer instanceof BaseRenderer) ((BaseRenderer) renderer).onVideoSize(variant.width, variant.height);
        }
    }

    private void report(int newState) {
        state = newState;
        handler.post(() -> {
            for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, newState);
        });
    }

    /**
     * Only the error reaches listeners here, while the library also reports the idle state to
     * them.
     */
    private void fail(IOException e) {
        state = STATE_IDLE;
        final ExoPlaybackException error = ExoPlaybackException.createForSource(e);
        handler.post(() -> {
            for (Player.EventListener listener : listeners) listener.onPlayerError(error);
        });
    }
}
