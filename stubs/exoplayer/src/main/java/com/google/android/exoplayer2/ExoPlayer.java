/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/** A player of a media source. */
public interface ExoPlayer extends Player {
    void addListener(Player.EventListener listener);

    void removeListener(Player.EventListener listener);

    void prepare(MediaSource mediaSource);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    void stop();

    void release();

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    PlayerMessage createMessage(Renderer target);
}
