/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.trackselection;

/** A renderer's track selections. */
public final class TrackSelectionArray {
    public final int length;
    private final TrackSelection[] selections;

    public TrackSelectionArray(TrackSelection... selections) {
        this.selections = selections;
        length = selections.length;
    }

    public TrackSelection get(int index) {
        return selections[index];
    }
}
