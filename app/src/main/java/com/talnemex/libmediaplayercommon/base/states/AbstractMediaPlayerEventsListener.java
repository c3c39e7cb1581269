/*
 * Gives each IMediaPlayerEventsListener callback an empty body, so a subclass overrides only the
 * events it cares about and the rest have no effect.
 */
package com.talnemex.libmediaplayercommon.base.states;

/** A listener that ignores every event it does not override. */
public abstract class AbstractMediaPlayerEventsListener implements IMediaPlayerEventsListener {
    @Override
    public void onPrepared() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onCompletion() {
    }

    /**
     * Errors are dropped here too, so a subclass must override this to react to them.
     */
    @Override
    public void onError(int what, int extra) {
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onRelease() {
    }
}
