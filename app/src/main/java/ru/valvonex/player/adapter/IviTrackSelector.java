/*
 * Extends DefaultTrackSelector so that audio selection always gets the factory and mixed-MIME
 * adaptation value given to the constructor, whatever the base class passes in. Paired with
 * IviAdaptiveTrackSelectionFactory, this hands the audio group to a factory that builds
 * video-following selections.
 */
package ru.valvonex.player.adapter;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

public class IviTrackSelector extends DefaultTrackSelector {

    private final TrackSelection.Factory mFactory;
    private final int mMixedMimeTypeAdaptationSupports;

    public IviTrackSelector(TrackSelection.Factory factory, int mixedMimeTypeAdaptationSupports) {
        super(factory);
        mFactory = factory;
        mMixedMimeTypeAdaptationSupports = mixedMimeTypeAdaptationSupports;
    }

    @Override
    protected TrackSelection selectAudioTrack(TrackGroupArray groups, int[][] formatSupport, int mixedMimeTypeAdaptationSupports, Parameters params, TrackSelection.Factory adaptiveTrackSelectionFactory) throws ExoPlaybackException {
        return super.selectAudioTrack(groups, formatSupport, mMixedMimeTypeAdaptationSupports, params, mFactory);
    }
}
