/* Stand-in (stubs/exoplayer) for the media player library, which can't decode or render here: written from its callers. */
package com.google.android.exoplayer2.mediacodec;

/** What the device's codecs can decode: here no codec, so no frame size. */
public final class MediaCodecUtil {
    /** The codecs couldn't be asked. */
    public static class DecoderQueryException extends Exception {
    }

    private MediaCodecUtil() {
    }

    public static int maxH264DecodableFrameSize() throws DecoderQueryException {
        return 0;
    }
}
