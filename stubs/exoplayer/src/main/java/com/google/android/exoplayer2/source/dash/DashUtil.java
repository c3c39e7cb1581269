/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.upstream.DataSource;

/** DASH helpers. */
public final class DashUtil {
    private DashUtil() {
    }

    /** The DRM data of the period: the schemes its manifest names (null when it names none). */
    public static DrmInitData loadDrmInitData(DataSource dataSource, Period period) {
        return period.drmSchemes.isEmpty() ? null : new DrmInitData(period.drmSchemes);
    }
}
