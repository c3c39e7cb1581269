package ru.valvonex.player.vigo;

import ru.valvonex.logging.L;
import ru.valvonex.models.vigo.VigoQuality;
import ru.valvonex.player.adapter.MediaPlayerProxy;

/**
 * The quality-of-service measures of one playback: how often and how long it buffered, how much
 * it buffered, pauses, seeks and the seconds played. When it stops, its measures are logged (the
 * QoS service they were meant for is not reached from the library).
 */
public class VigoPlaybackSession {
    private final MediaPlayerProxy mPlayer;
    private final VigoQuality mQuality;
    private final boolean mIsQualityManual;
    private final boolean mEnabled;
    private long mBufferingStartedAt = -1;
    private long mBufferingMs;
    private int mBufferings;
    private int mBufferPercentage;
    private int mPauses;
    private int mSeeks;
    private int mPlayedSec;
    private boolean mStopped;

    VigoPlaybackSession(MediaPlayerProxy player, VigoQuality quality, boolean isQualityManual, boolean enabled) {
        mPlayer = player;
        mQuality = quality;
        mIsQualityManual = isQualityManual;
        mEnabled = enabled;
    }

    public synchronized void startBuffering() {
        if (mBufferingStartedAt < 0) {
            mBufferingStartedAt = System.currentTimeMillis();
            mBufferings++;
        }
    }

    public synchronized void endBuffering() {
        if (mBufferingStartedAt >= 0) {
            mBufferingMs += System.currentTimeMillis() - mBufferingStartedAt;
            mBufferingStartedAt = -1;
        }
    }

    public synchronized void setBufferPercentage(int percent) {
        mBufferPercentage = percent;
    }

    public synchronized void play(int playedSec) {
        endBuffering();
        mPlayedSec = playedSec;
    }

    public synchronized void pause(int playedSec) {
        mPauses++;
        mPlayedSec = playedSec;
    }

    public synchronized void resume() {
    }

    public synchronized void seekTo(int fromPosition) {
        mSeeks++;
    }

    public void stop() {
        stop(-1);
    }

    /** Ends the session at the second played (-1: the player's position). */
    public synchronized void stop(int playedSec) {
        if (mStopped) {
            return;
        }
        mStopped = true;
        endBuffering();
        mPlayedSec = playedSec >= 0 ? playedSec : mPlayer.getCurrentPosition() / 1000;
        if (mEnabled) {
            L.l2("qos session", mQuality, mIsQualityManual, mPlayedSec, mBufferings, mBufferingMs, mBufferPercentage, mPauses, mSeeks);
        }
    }
}
