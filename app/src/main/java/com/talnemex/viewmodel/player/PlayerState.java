/*
 * Holds a player's playback state as one of four int codes plus a buffering flag, exposed as
 * bindable booleans; each setter calls notifyChange, and every state change clears buffering.
 */
package com.talnemex.viewmodel.player;

import androidx.databinding.Bindable;

import com.talnemex.utils.LogTv;
import com.talnemex.viewmodel.BaseViewModel;

public class PlayerState extends BaseViewModel implements IPlayerState {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;

    /**
     * Any int is accepted via setState; a value outside 0 to 3 makes every state getter return
     * false.
     */
    protected int mState = STATE_IDLE;
    protected boolean mBuffering = false;

    @Bindable
    @Override
    public boolean isIdle() {
        return mState == STATE_IDLE;
    }

    @Bindable
    @Override
    public boolean isPreparing() {
        return mState == STATE_PREPARING;
    }

    @Bindable
    @Override
    public boolean isPrepared() {
        // True while playing or paused, so it holds across pause and resume.
        return mState == STATE_PLAYING || mState == STATE_PAUSED;
    }

    @Bindable
    @Override
    public boolean isPlaying() {
        return mState == STATE_PLAYING;
    }

    @Bindable
    @Override
    public boolean isPaused() {
        return mState == STATE_PAUSED;
    }

    @Bindable
    @Override
    public boolean isBuffering() {
        return mBuffering;
    }

    public void setIdle() {
        setState(STATE_IDLE);
    }

    public void setPlaying() {
        setState(STATE_PLAYING);
    }

    public void setPaused() {
        setState(STATE_PAUSED);
    }

    public void setPreparing() {
        setState(STATE_PREPARING);
    }

    /**
     * Leaves mState as is; the flag lasts until the next setState call.
     */
    public void setBuffering() {
        mBuffering = true;
        notifyChange();
    }

    public void setState(int state) {
        LogTv.d(this, "Set player playbackState ", state);
        // Cleared even when the state code is unchanged.
        mBuffering = false;
        mState = state;
        notifyChange();
    }
}
