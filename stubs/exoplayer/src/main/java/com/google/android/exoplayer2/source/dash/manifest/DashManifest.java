/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.source.dash.manifest;

/** A DASH manifest: whether it is live, its duration and its periods. */
public class DashManifest {
    public final boolean dynamic;
    /** The duration in milliseconds, C.TIME_UNSET when it has none. */
    public final long durationMs;
    private final java.util.List<Period> periods;

    public DashManifest(boolean dynamic, long durationMs, java.util.List<Period> periods) {
        this.dynamic = dynamic;
        this.durationMs = durationMs;
        this.periods = periods;
    }

    public int getPeriodCount() {
        return periods.size();
    }

    public Period getPeriod(int index) {
        return periods.get(index);
    }
}
