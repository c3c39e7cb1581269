/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.upstream;

/** Estimates the bandwidth. */
public interface BandwidthMeter {
    /** Hears the samples of the bandwidth. */
    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    /** The estimate in bits per second. */
    long getBitrateEstimate();
}
