package ru.valvonex.player.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.valvonex.player.adapter.MediaAdapterController;
import ru.valvonex.tools.Ticker;

/**
 * Watches playback: every tick (about 500 ms) it reads the player's state and position and tells
 * the session and its tick listeners whether the player is still preparing, how far the position
 * moved since the last tick, and whether buffering started or ended since then (as the player
 * reported it). It shows the loader while preparing or buffering and hides it once playback
 * moves on. Paused, it reports nothing.
 */
public class PlaybackWatcher implements Ticker.OnTickListener {

    /** Shows and hides the loader over the player. */
    public interface LoaderHandler {
        void showLoader();

        void hideLoader();
    }

    private final MediaAdapterController mMediaAdapterController;
    private final LoaderHandler mLoaderHandler;
    private final List<Ticker.OnTickListener> mOnTickListeners = new CopyOnWriteArrayList<>();
    private volatile PlaybackSessionController mSessionController;
    private Ticker mTicker;
    private volatile boolean mPaused;
    private volatile int mLastPositionMs = -1;
    private volatile boolean mBufferingStarted;
    private volatile boolean mBufferingEnded;
    private final Object mBufferingLock = new Object();
    private boolean mLoaderShown;

    public PlaybackWatcher(MediaAdapterController mediaAdapterController, LoaderHandler loaderHandler) {
        mMediaAdapterController = mediaAdapterController;
        mLoaderHandler = loaderHandler;
    }

    public void addOnTickListener(Ticker.OnTickListener listener) {
        mOnTickListeners.add(listener);
    }

    public void setSessionController(PlaybackSessionController sessionController) {
        mSessionController = sessionController;
    }

    public synchronized void start() {
        mPaused = false;
        mLastPositionMs = -1;
        if (mTicker == null) {
            mTicker = new Ticker(this);
            mTicker.start();
        }
    }

    public synchronized void stop() {
        if (mTicker != null) {
            mTicker.stop();
            mTicker = null;
        }
        setLoaderShown(false);
    }

    public void pause() {
        mPaused = true;
        setLoaderShown(false);
    }

    public void resume() {
        mLastPositionMs = -1;
        mPaused = false;
    }

    public boolean isPaused() {
        return mPaused;
    }

    /** The position jumped there: the next tick measures from it. */
    public void handleSeek(int positionMs) {
        mLastPositionMs = positionMs;
    }

    /** Whether events of the player with this token are of the session's current playback. */
    public boolean checkToken(int token) {
        final PlaybackSessionController sessionController = mSessionController;
        return sessionController == null || sessionController.mToken == token;
    }

    public void fireBufferingStart() {
        synchronized (mBufferingLock) {
            mBufferingStarted = true;
        }
        setLoaderShown(true);
    }

    public void fireBufferingEnd() {
        synchronized (mBufferingLock) {
            mBufferingEnded = true;
        }
        setLoaderShown(false);
    }

    public void destroy() {
        stop();
        mOnTickListeners.clear();
        mSessionController = null;
    }

    @Override
    public void onTick(boolean unused, int unusedPosition, boolean unused2, boolean unused3, int unusedPosition2) {
        if (mPaused) {
            return;
        }
        final PlaybackInfoProvider.PlaybackState state = mMediaAdapterController.getPlaybackState();
        final boolean isPreparing = state == null || state == PlaybackInfoProvider.PlaybackState.IDLE
                || state == PlaybackInfoProvider.PlaybackState.PREPARING;
        final int positionMs = mMediaAdapterController.getCurrentPosition();
        final int lastPositionMs = mLastPositionMs;
        final int positionDelta = lastPositionMs < 0 ? 0 : positionMs - lastPositionMs;
        mLastPositionMs = positionMs;
        final boolean startBuffering;
        final boolean endBuffering;
        synchronized (mBufferingLock) {
            startBuffering = mBufferingStarted;
            endBuffering = mBufferingEnded;
            mBufferingStarted = false;
            mBufferingEnded = false;
        }

        if (isPreparing) {
            setLoaderShown(true);
        } else if (positionDelta > 0 && !startBuffering) {
            setLoaderShown(false);
        }

        final PlaybackSessionController sessionController = mSessionController;
        if (sessionController != null) {
            sessionController.onTick(isPreparing, positionDelta, startBuffering, endBuffering, positionMs);
        }
        for (Ticker.OnTickListener listener : mOnTickListeners) {
            listener.onTick(isPreparing, positionDelta, startBuffering, endBuffering, positionMs);
        }
    }

    private synchronized void setLoaderShown(boolean shown) {
        if (mLoaderShown == shown || mLoaderHandler == null) {
            return;
        }
        mLoaderShown = shown;
        if (shown) {
            mLoaderHandler.showLoader();
        } else {
            mLoaderHandler.hideLoader();
        }
    }
}
