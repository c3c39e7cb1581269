/*
 * Exposes playback's state, position and duration to readers, along with a listener type that is
 * told of each state change and whether the user caused it.
 */
package ru.valvonex.player.session;

/** The state of playback, and the listeners of its changes. */
public interface PlaybackInfoProvider {
    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    PlaybackState getPlaybackState();

    boolean isRemote();

    enum PlaybackState {
        IDLE,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        ERROR
    }

    interface OnPlaybackStateChangedListener {
        void onPlaybackStateChanged(PlaybackState playbackState, boolean fromUser);
    }
}
