/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.source;

/** The track groups of a stream. */
public final class TrackGroupArray {
    public final int length;
    private final TrackGroup[] groups;

    public TrackGroupArray(TrackGroup... groups) {
        this.groups = groups;
        length = groups.length;
    }

    public TrackGroup get(int index) {
        return groups[index];
    }
}
