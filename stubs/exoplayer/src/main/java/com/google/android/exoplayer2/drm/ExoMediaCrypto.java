/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.drm;

/** A decryptor of protected samples. */
public interface ExoMediaCrypto {
}
