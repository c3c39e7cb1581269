/*
 * Polls the media adapter's position once a second on its own single scheduler thread. While the
 * position stays the same, it reports each further second through the listener. Start resets the
 * count and the reference position and replaces any running task. Stop cancels the task without
 * interrupting a check already in progress. Destroy also shuts the executor down, so a later start
 * is rejected by it. The count and last position are guarded by this object's lock, while the
 * position read and the listener call happen outside it.
 */
package ru.valvonex.player.session;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ru.valvonex.player.adapter.MediaAdapter;
import ru.valvonex.player.adapter.MediaPlayerProxy;
import ru.valvonex.tools.NamedThreadFactory;

/**
 * Counts the seconds the video waits: every second in which the player's position doesn't move,
 * the listener hears how many seconds it has waited so far; a move starts the count again.
 */
public class VideoWaitTimer {
    /** Hears the seconds that the video has waited. */
    public interface OnVideoWaitListener {
        void onVideoWait(int delaySec, MediaPlayerProxy mp);
    }

    private static final long PERIOD_MS = 1000;

    private final MediaAdapter mMediaAdapter;
    private final OnVideoWaitListener mListener;
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("video wait timer"));
    private ScheduledFuture<?> mTask;
    private int mLastPosition;
    private int mWaitedSec;

    public VideoWaitTimer(MediaAdapter mediaAdapter, OnVideoWaitListener listener) {
        mMediaAdapter = mediaAdapter;
        mListener = listener;
    }

    public synchronized void startVideoWaitTimer() {
        stopVideoWaitTimer();
        // The position at start is the reference: the first check, one second later, counts as
        // waiting only if the position still equals it.
        mLastPosition = mMediaAdapter.getCurrentPosition();
        mWaitedSec = 0;
        // Fixed delay, not fixed rate, so a slow check or listener pushes the next check back
        // instead of letting checks pile up.
        mTask = mExecutor.scheduleWithFixedDelay(this::check, PERIOD_MS, PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopVideoWaitTimer() {
        if (mTask != null) {
            // Passing false lets a running check finish, so its listener call can still arrive
            // after stop returns.
            mTask.cancel(false);
            mTask = null;
        }
    }

    public synchronized void destroy() {
        stopVideoWaitTimer();
        mExecutor.shutdownNow();
    }

    private void check() {
        // Read outside the lock so a slow adapter doesn't hold up start or stop.
        final int position = mMediaAdapter.getCurrentPosition();
        final int waited;
        synchronized (this) {
            if (position != mLastPosition) {
                mLastPosition = position;
                mWaitedSec = 0;
                return;
            }
            // Example: a position stuck at 5000 for three checks gives calls with 1, 2 and 3; a
            // change to 6000 then resets the count to 0 with no call.
            waited = ++mWaitedSec;
        }
        // Called on the timer thread with the adapter itself passed as the player.
        mListener.onVideoWait(waited, mMediaAdapter);
    }
}
