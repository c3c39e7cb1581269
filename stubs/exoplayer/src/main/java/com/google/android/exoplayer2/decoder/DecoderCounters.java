/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.decoder;

/** A decoder's counts (nothing is decoded here). */
public final class DecoderCounters {
    public int renderedOutputBufferCount;

    @Override
    public String toString() {
        return "DecoderCounters(" + renderedOutputBufferCount + ")";
    }
}
