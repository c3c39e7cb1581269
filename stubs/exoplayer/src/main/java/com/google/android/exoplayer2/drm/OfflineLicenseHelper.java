/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.drm;

import java.util.HashMap;
import java.util.UUID;

/**
 * Downloads offline licences with a DRM. Its DRM can't be made here (see FrameworkMediaDrm), so
 * no helper is ever made; a licence can't be downloaded without one.
 */
public final class OfflineLicenseHelper<T extends ExoMediaCrypto> {
    private final ExoMediaDrm<T> mediaDrm;

    public OfflineLicenseHelper(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback, HashMap<String, String> optionalKeyRequestParameters) {
        this.mediaDrm = mediaDrm;
    }

    public byte[] downloadLicense(DrmInitData drmInitData) throws DrmSession.DrmSessionException {
        throw new DrmSession.DrmSessionException(new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME));
    }
}
