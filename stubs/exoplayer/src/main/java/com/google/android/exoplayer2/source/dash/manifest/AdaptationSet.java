/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

/** A set of interchangeable representations of one kind of track (C.TRACK_TYPE_*). */
public class AdaptationSet {
    public final int type;
    public final List<Representation> representations;

    public AdaptationSet(int type, List<Representation> representations) {
        this.type = type;
        this.representations = representations;
    }
}
