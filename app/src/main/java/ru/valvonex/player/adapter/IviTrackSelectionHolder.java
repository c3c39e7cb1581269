package ru.valvonex.player.adapter;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;

/** The adaptive selections of a stream's video and audio, so that the audio follows the video. */
public class IviTrackSelectionHolder {
    private volatile AdaptiveTrackSelection mVideoAdaptiveTrackSelection;
    private volatile AdaptiveTrackSelection mAudioAdaptiveTrackSelection;

    public AdaptiveTrackSelection getVideoAdaptiveTrackSelection() {
        return mVideoAdaptiveTrackSelection;
    }

    public void setVideoAdaptiveTrackSelection(AdaptiveTrackSelection selection) {
        mVideoAdaptiveTrackSelection = selection;
    }

    public void setAudioAdaptiveTrackSelection(AdaptiveTrackSelection selection) {
        mAudioAdaptiveTrackSelection = selection;
    }
}
