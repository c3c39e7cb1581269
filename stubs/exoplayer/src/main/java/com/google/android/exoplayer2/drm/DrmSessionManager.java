/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.drm;

/** Manages the DRM sessions of protected content. */
public interface DrmSessionManager<T extends ExoMediaCrypto> {
}
