/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2;

/** The playback speed and pitch. */
public final class PlaybackParameters {
    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
