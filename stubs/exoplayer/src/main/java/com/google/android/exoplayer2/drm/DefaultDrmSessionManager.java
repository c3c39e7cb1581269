/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;

/**
 * The DRM session manager. No content decryption module can run here, so no scheme can be set up:
 * making a manager fails with {@link UnsupportedDrmException}, as on a device without the scheme.
 */
public final class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {
    public static final int MODE_PLAYBACK = 0;

    private DefaultDrmSessionManager() {
    }

    public static DefaultDrmSessionManager<FrameworkMediaCrypto> newWidevineInstance(MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters) throws UnsupportedDrmException {
        throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }

    public static DefaultDrmSessionManager<FrameworkMediaCrypto> newPlayReadyInstance(MediaDrmCallback callback,
            String customData) throws UnsupportedDrmException {
        throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }

    public void setMode(int mode, byte[] offlineLicenseKeySetId) {
    }

    public void addListener(Handler handler, DefaultDrmSessionEventListener listener) {
    }
}
