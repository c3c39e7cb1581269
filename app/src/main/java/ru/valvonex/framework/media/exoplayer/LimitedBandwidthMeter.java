/*
 * Overlapping transfers share one clock, which runs from the first start to the last end. Two
 * parallel downloads in the same second count as one second, while their bytes add up. Every
 * method synchronizes on the meter.
 */
package ru.valvonex.framework.media.exoplayer;

import android.os.SystemClock;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Measures the bandwidth of the player's downloads: the bits per second of what the data sources
 * moved while transferring, over the samples since the last clear.
 */
public class LimitedBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
    private long mBytes;
    private long mTransferMs;
    private long mStartedAt = -1;
    private int mTransfers;

    @Override
    public synchronized long getBitrateEstimate() {
        final long ms = mTransferMs + (mStartedAt >= 0 ? SystemClock.elapsedRealtime() - mStartedAt : 0);
        // For example, 1,000,000 bytes over 2000 ms gives 1,000,000 * 8 * 1000 / 2000 = 4,000,000
        // bits per second. A transfer still running adds its time so far.
        return ms <= 0 ? 0 : mBytes * 8 * 1000 / ms;
    }

    public synchronized void clear() {
        mBytes = 0;
        mTransferMs = 0;
        // Clearing while transfers are running restarts the clock from now instead of stopping it.
        mStartedAt = mTransfers > 0 ? SystemClock.elapsedRealtime() : -1;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        if (mTransfers++ == 0) {
            mStartedAt = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        mBytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        if (--mTransfers == 0 && mStartedAt >= 0) {
            mTransferMs += SystemClock.elapsedRealtime() - mStartedAt;
            mStartedAt = -1;
        }
    }
}
