/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

/** A period of a DASH manifest: its adaptation sets, and the DRM schemes it names. */
public class Period {
    public final String id;
    public final List<AdaptationSet> adaptationSets;
    /** The UUIDs of the ContentProtection schemes of the period's sets. */
    public final List<java.util.UUID> drmSchemes;

    public Period(String id, List<AdaptationSet> adaptationSets, List<java.util.UUID> drmSchemes) {
        this.id = id;
        this.adaptationSets = adaptationSets;
        this.drmSchemes = drmSchemes;
    }
}
