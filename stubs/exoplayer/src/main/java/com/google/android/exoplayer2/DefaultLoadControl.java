/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

/** A load control with the buffer durations it is given. */
public class DefaultLoadControl implements LoadControl {
    public static final int DEFAULT_TARGET_BUFFER_BYTES = -1;

    protected final DefaultAllocator allocator;
    protected final int minBufferMs;
    protected final int maxBufferMs;
    protected final int bufferForPlaybackMs;
    protected final int bufferForPlaybackAfterRebufferMs;

    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                              int bufferForPlaybackAfterRebufferMs, int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds) {
        this.allocator = allocator;
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
    }
}
