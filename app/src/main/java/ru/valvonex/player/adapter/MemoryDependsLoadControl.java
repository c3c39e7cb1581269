package ru.valvonex.player.adapter;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

/**
 * The load control of remote streams: playback starts once bufferForPlaybackMs is buffered (after a
 * rebuffer, bufferForPlaybackAfterRebufferMs), and the buffer kept grows with the memory the
 * application may use.
 */
class MemoryDependsLoadControl extends DefaultLoadControl {
    private static final int MIN_BUFFER_MS = 15_000;
    private static final int MAX_BUFFER_MS = 120_000;
    /** What a second of a high quality stream (4 Mbit/s) takes. */
    private static final long BYTES_PER_SECOND = 500 * 1024;

    MemoryDependsLoadControl(DefaultAllocator allocator, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
        super(allocator, MIN_BUFFER_MS, maxBufferMs(), bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs,
                DEFAULT_TARGET_BUFFER_BYTES, true);
    }

    /** The seconds of stream that a quarter of the application's memory holds, within 15 to 120 s. */
    private static int maxBufferMs() {
        final long budgetMs = Runtime.getRuntime().maxMemory() / 4 / BYTES_PER_SECOND * 1000;
        return (int) Math.max(MIN_BUFFER_MS, Math.min(MAX_BUFFER_MS, budgetMs));
    }
}
