/*
 * Builds ExoPlayer AdaptiveTrackSelections and stores them in a shared IviTrackSelectionHolder so
 * that audio follows video. A group whose first format has a video MIME type gets a plain adaptive
 * selection, which is stored as the video selection. Any other group gets an audio selection whose
 * track list has one entry per video track, matched on the quality digit in the format id. Its
 * getSelectedIndex returns the video selection's index. The video selection must already be in the
 * holder when audio is created, or the audio uses the tracks it was given.
 */
package ru.valvonex.player.adapter;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.MimeTypes;

import ru.valvonex.utils.ParseUtils;

/**
 * Creates adaptive track selections for video and audio; the audio selection follows
 * the quality level chosen for video.
 */
public class IviAdaptiveTrackSelectionFactory implements TrackSelection.Factory {

    /**
     * Math.ceil(0.675) is 1.0, which casts to 1, so the selections use the full bandwidth estimate
     * as fraction 1.0f.
     */
    private static final int BANDWIDTH_FRACTION = (int) Math.ceil(0.675);
    private static final int MINIMAL_MAX_INITIAL_BITRATE = 0;

    private final BandwidthMeter mBandwidthMeter;

    private final int mMaxInitialBitrate;
    private final int mMinDurationForQualityIncreaseMs;
    private final int mMaxDurationForQualityDecreaseMs;
    private final int mMinDurationToRetainAfterDiscardMs;
    private final float mBandwidthFraction;
    private final float mBufferedFractionToLiveEdgeForQualityIncrease;
    private final IviTrackSelectionHolder mIviTrackSelectionHolder;

    /**
     * Apart from the holder and bandwidth meter, every tuning value is fixed here and shared by
     * both video and audio selections.
     */
    public IviAdaptiveTrackSelectionFactory(IviTrackSelectionHolder iviTrackSelectionHolder, BandwidthMeter bandwidthMeter) {
        mIviTrackSelectionHolder = iviTrackSelectionHolder;
        mBandwidthMeter = bandwidthMeter;
        mMaxInitialBitrate = MINIMAL_MAX_INITIAL_BITRATE;
        mMinDurationForQualityIncreaseMs = AdaptiveTrackSelection.DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS;
        mMaxDurationForQualityDecreaseMs = AdaptiveTrackSelection.DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS;
        mMinDurationToRetainAfterDiscardMs = AdaptiveTrackSelection.DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS;
        mBandwidthFraction = BANDWIDTH_FRACTION;
        mBufferedFractionToLiveEdgeForQualityIncrease = AdaptiveTrackSelection.DEFAULT_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE;
    }

    @Override
    public AdaptiveTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
        // A null or empty group has no first format and is treated as not video, so it takes the
        // audio path.
        final Format firstFormat = group != null && group.length > 0 ? group.getFormat(0) : null;
        final boolean isVideo = firstFormat != null && MimeTypes.isVideo(firstFormat.sampleMimeType);
        if (isVideo) {
            final AdaptiveTrackSelection adaptiveTrackSelection = new AdaptiveTrackSelection(group, tracks, mBandwidthMeter,
                    mMinDurationForQualityIncreaseMs, mMaxDurationForQualityDecreaseMs,
                    mMinDurationToRetainAfterDiscardMs, mBandwidthFraction,
                    mBufferedFractionToLiveEdgeForQualityIncrease,
                    0L,
                    Clock.DEFAULT);
            mIviTrackSelectionHolder.setVideoAdaptiveTrackSelection(adaptiveTrackSelection);
            return adaptiveTrackSelection;
        } else {
            final AdaptiveTrackSelection videoAdaptiveTrackSelection = mIviTrackSelectionHolder.getVideoAdaptiveTrackSelection();
            // Without a stored video selection the mapping cannot be built, and the track indices
            // passed in are used as they are.
            final int[] audioTracks = videoAdaptiveTrackSelection != null ? generateAudioTracks(group, videoAdaptiveTrackSelection.getTrackGroup()) : tracks;
            final AdaptiveTrackSelection audioAdaptiveTrackSelection = new AdaptiveTrackSelection(group, audioTracks, mBandwidthMeter,
                    mMinDurationForQualityIncreaseMs, mMaxDurationForQualityDecreaseMs,
                    mMinDurationToRetainAfterDiscardMs, mBandwidthFraction,
                    mBufferedFractionToLiveEdgeForQualityIncrease,
                    0L,
                    Clock.DEFAULT) {
                @Override
                public int getSelectedIndex() {
                    // The holder is read on every call, so the latest stored video selection
                    // decides the index. Since audioTracks has one slot per video track, video
                    // index 2 selects audioTracks[2], the audio paired with that level; without a
                    // video selection the adaptive choice of the base class is used.
                    final AdaptiveTrackSelection videoAdaptiveTrackSelection = mIviTrackSelectionHolder.getVideoAdaptiveTrackSelection();
                    if (videoAdaptiveTrackSelection != null) {
                        return videoAdaptiveTrackSelection.getSelectedIndex();
                    }
                    return super.getSelectedIndex();
                }
            };
            mIviTrackSelectionHolder.setAudioAdaptiveTrackSelection(audioAdaptiveTrackSelection);
            return audioAdaptiveTrackSelection;
        }
    }

    // Each video track is paired with the audio track of the same quality level, so the sound
    // follows the video when the selected level changes. Where no audio track matches, the
    // previous pairing (or the first audio track) is used.

    private static int[] generateAudioTracks(TrackGroup audioTrackGroup, TrackGroup videoTrackGroup) {
        // Example: video ids "v1", "v2" and "vx" against audio ids "a1" and "a2" give [0, 1, 1],
        // because "vx" has no level and reuses the previous pairing.
        final int[] audioTracks = new int[videoTrackGroup.length];

        for (int i = 0; i < videoTrackGroup.length; i++) {
            final int audioTrackForVideoTrack = getAudioTrackForVideoTrack(audioTrackGroup, videoTrackGroup.getFormat(i));
            if (audioTrackForVideoTrack >= 0) {
                audioTracks[i] = audioTrackForVideoTrack;
            } else if (audioTrackForVideoTrack < 0 && i > 0) {
                audioTracks[i] = audioTracks[i - 1];
            } else {
                audioTracks[i] = 0;
            }
        }

        return audioTracks;
    }

    private static int getAudioTrackForVideoTrack(TrackGroup audioTrackGroup, Format videoFormat) {
        // Returns the first audio track whose level equals the video's, or -1 if the video level
        // cannot be read or no audio track matches.
        final int videoFormatIndex = getFormatIndex(videoFormat);
        if (videoFormatIndex < 0) {
            return -1;
        }

        for (int i = 0; i < audioTrackGroup.length; i++) {
            final Format audioFormat = audioTrackGroup.getFormat(i);
            final int audioFormatIndex = getFormatIndex(audioFormat);
            if (audioFormatIndex == videoFormatIndex) {
                return i;
            }
        }

        return -1;
    }

    /**
     * @param format format whose id holds the quality level in its second character
     * @return quality level, or -1 if it can't be parsed
     */
    private static int getFormatIndex(Format format) {
        // A missing id or one shorter than two characters gives -1. Example: "v3" gives 3, and
        // "va" gives -1.
        if (format.id == null || format.id.length() < 2) {
            return -1;
        }
        // Only the second character is read, so the level is a single digit: "v12" gives 1, not
        // 12.
        return ParseUtils.tryParseInt(String.valueOf(format.id.charAt(1)), -1);
    }
}
