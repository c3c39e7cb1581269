/*
 * Measures one playback session and reports it for voting: onStart marks a start time, onPause and
 * onRelease add the elapsed span to a running total, and onRelease builds a PlayerWatchInfo and
 * hands it to UserVoteHelper. Buffering seconds come in separately through handleQos or
 * updateBuffering, and each call replaces the previous value.
 */
package com.norvolin.tv.vote;

import com.talnemex.connectivity.ConnectionManager;
import com.talnemex.connectivity.ConnectionStatus;
import com.talnemex.libmediaplayercommon.base.player.PlayerQOS;
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerUtils;
import com.talnemex.libmediaplayercommon.base.states.AbstractMediaPlayerEventsListener;

import java.util.concurrent.TimeUnit;

public class PlayerWatchListener extends AbstractMediaPlayerEventsListener {
    private long mPlayingTimeMs = 0;
    /**
     * Zero means no span is running; updatePlayingTime resets it, so a pause followed by release
     * does not count the same span twice.
     */
    private long mLastStartTime;
    private int mBufferingTimeSec;
    private boolean mStableWifiConnectionUsed;
    private boolean mStoppedByUser;

    public void setStableWifiConnectionUsed(boolean stableWifiConnectionUsed) {
        // With &= this can only clear the flag; once false it stays false until onPrepared sets it
        // again from the current connection.
        this.mStableWifiConnectionUsed &= stableWifiConnectionUsed;
    }

    @Override
    public void onPrepared() {
        mStableWifiConnectionUsed = ConnectionManager.getStatus() == ConnectionStatus.CONNECTED_WIFI;
    }

    @Override
    public void onStart() {
        mLastStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        updatePlayingTime();
    }

    @Override
    public void onRelease() {
        updatePlayingTime();

        PlayerWatchInfo info = new PlayerWatchInfo();
        // Buffering is subtracted from the whole played seconds: 90,500 ms played with 12 s of
        // buffering reports 78 watch seconds.
        info.setWatchSeconds(TimeUnit.MILLISECONDS.toSeconds(mPlayingTimeMs) - mBufferingTimeSec);
        info.setBufferingSeconds(mBufferingTimeSec);
        info.setPlayerType(PlayerUtils.getPlayerType());
        info.setStableWifiConnectionUsed(mStableWifiConnectionUsed);
        info.setStoppedByUser(mStoppedByUser);
        UserVoteHelper.getInstance().onWatchComplete(info);
    }

    private void updatePlayingTime() {
        if (mLastStartTime != 0) {
            mPlayingTimeMs += System.currentTimeMillis() - mLastStartTime;
            mLastStartTime = 0;
        }
    }

    public void handleQos(PlayerQOS qos) {
        mBufferingTimeSec = qos.mBufferingTimeSec;
    }

    public void updateBuffering(int bufferingSeconds) {
        this.mBufferingTimeSec = bufferingSeconds;
    }

    public void handleStoppedByUser() {
        this.mStoppedByUser = true;
    }
}
