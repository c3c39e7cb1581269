/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2;

/** What a renderer supports. */
public interface RendererCapabilities {
    int ADAPTIVE_NOT_SEAMLESS = 4;

    int supportsMixedMimeTypeAdaptation() throws ExoPlaybackException;
}
