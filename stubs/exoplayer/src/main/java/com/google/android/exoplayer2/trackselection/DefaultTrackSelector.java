/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;

/** Chooses tracks with a selection factory. */
public class DefaultTrackSelector extends TrackSelector {
    /** What the selection is limited to (no limits here). */
    public static final class Parameters {
    }

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    /** The first audio group's tracks, all of them, through the factory; null for no group. */
    protected TrackSelection selectAudioTrack(TrackGroupArray groups, int[][] formatSupport, int mixedMimeTypeAdaptationSupports,
                                              Parameters params, TrackSelection.Factory adaptiveTrackSelectionFactory) throws ExoPlaybackException {
        if (groups.length == 0) return null;
        final int[] tracks = new int[groups.get(0).length];
        for (int i = 0; i < tracks.length; i++) tracks[i] = i;
        return adaptiveTrackSelectionFactory.createTrackSelection(groups.get(0), tracks);
    }
}
