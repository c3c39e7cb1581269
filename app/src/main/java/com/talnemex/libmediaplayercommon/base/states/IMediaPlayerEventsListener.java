package com.talnemex.libmediaplayercommon.base.states;

/** Hears of a player's events, on the main thread. */
public interface IMediaPlayerEventsListener {
    void onPrepared();

    /** Playback started or resumed. */
    void onStart();

    void onPause();

    void onSeekComplete();

    void onCompletion();

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged(int width, int height);

    /** The player was released. */
    void onRelease();
}
