/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.drm;

import java.util.List;
import java.util.UUID;

/** What a stream's DRM needs to be set up: the schemes it is protected with. */
public final class DrmInitData {
    public final List<UUID> schemes;

    public DrmInitData(List<UUID> schemes) {
        this.schemes = schemes;
    }
}
