/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2;

/** Renders one kind of track. */
public interface Renderer {
    RendererCapabilities getCapabilities();
}
