/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Clock;

/** Plays the best track that the measured bandwidth (times the fraction) carries, else the lowest. */
public class AdaptiveTrackSelection implements TrackSelection {
    public static final int DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS = 10000;
    public static final int DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS = 25000;
    public static final int DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS = 25000;
    public static final float DEFAULT_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE = 0.75f;

    private final TrackGroup group;
    private final int[] tracks;
    private final BandwidthMeter bandwidthMeter;
    private final float bandwidthFraction;

    public AdaptiveTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter, long minDurationForQualityIncreaseMs,
                                  long maxDurationForQualityDecreaseMs, long minDurationToRetainAfterDiscardMs, float bandwidthFraction,
                                  float bufferedFractionToLiveEdgeForQualityIncrease, long minTimeBetweenBufferReevaluationMs, Clock clock) {
        this.group = group;
        this.tracks = tracks;
        this.bandwidthMeter = bandwidthMeter;
        this.bandwidthFraction = bandwidthFraction;
    }

    @Override
    public TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public int getSelectedIndex() {
        // This is worked out anew on every call from the current estimate. The library's selection
        // changes only when it updates the selected track and honours the quality-change
        // durations, which this constructor drops along with the clock.
        final long effective = (long) (bandwidthMeter.getBitrateEstimate() * bandwidthFraction);
        int best = -1;
        int lowest = 0;
        for (int i = 0; i < tracks.length; i++) {
            final int bitrate = group.getFormat(tracks[i]).bitrate;
            if (bitrate < group.getFormat(tracks[lowest]).bitrate) lowest = i;
            if (bitrate <= effective && (best < 0 || bitrate > group.getFormat(tracks[best]).bitrate)) best = i;
        }
        return best >= 0 ? best : lowest;
    }
}
