package ru.valvonex.player.error;

import android.annotation.SuppressLint;
import android.util.SparseArray;

/**
 * The codes below are plain numbers that match MediaPlayer's what/extra constants, and lint's
 * InlinedApi check is turned off for the whole class.
 */
@SuppressLint({"InlinedApi"})
public class MediaPlayerError extends PlayerError {
    public static final String TYPE_MEDIA_CODEC_ERROR = "MEDIA_CODEC_ERROR";
    // A two-argument type gets extra 0. So UNKNOWN has what 1, extra 0, and get(1, 0) returns
    // UNKNOWN itself.
    public static final MediaPlayerErrorType TYPE_UNKNOWN = registerErrorType(new MediaPlayerErrorType("ERROR_UNKNOWN", 1));
    public static final MediaPlayerErrorType TYPE_SERVER_DIED = registerErrorType(new MediaPlayerErrorType("ERROR_SERVER_DIED", 100));
    public static final MediaPlayerErrorType TYPE_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = registerErrorType(new MediaPlayerErrorType("ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK", 200));
    // Every extra-code type uses what 1, so only the extra tells them apart.
    public static final MediaPlayerErrorType TYPE_IO = registerErrorType(new MediaPlayerErrorType("ERROR_IO", 1, -1004));
    public static final MediaPlayerErrorType TYPE_MALFORMED = registerErrorType(new MediaPlayerErrorType("ERROR_MALFORMED", 1, -1007));
    public static final MediaPlayerErrorType TYPE_UNSUPPORTED = registerErrorType(new MediaPlayerErrorType("ERROR_UNSUPPORTED", 1, -1010));
    public static final MediaPlayerErrorType TYPE_TIMED_OUT = registerErrorType(new MediaPlayerErrorType("ERROR_TIMED_OUT", 1, -110));
    public static final MediaPlayerErrorType TYPE_MEDIA_ERROR_SYSTEM = registerErrorType(new MediaPlayerErrorType("MEDIA_ERROR_SYSTEM", 1, Integer.MIN_VALUE));
    public static final MediaPlayerError UNKNOWN = new MediaPlayerError(TYPE_UNKNOWN);
    public static final MediaPlayerError SERVER_DIED = new MediaPlayerError(TYPE_SERVER_DIED);
    public static final MediaPlayerError NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = new MediaPlayerError(TYPE_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK);
    public static final MediaPlayerError IO = new MediaPlayerError(TYPE_IO);
    public static final MediaPlayerError MALFORMED = new MediaPlayerError(TYPE_MALFORMED);
    public static final MediaPlayerError UNSUPPORTED = new MediaPlayerError(TYPE_UNSUPPORTED);
    public static final MediaPlayerError TIMED_OUT = new MediaPlayerError(TYPE_TIMED_OUT);
    public static final MediaPlayerError LOW_LEVEL_SYSTEM_ERROR = new MediaPlayerError(TYPE_MEDIA_ERROR_SYSTEM);
    // This must stay above the static block. Static fields and blocks run in source order, so the
    // map would still be null during registration if it came after.
    private static final SparseArray<MediaPlayerError> EXTRA_MEDIA_PLAYER_ERRORS = new SparseArray<>();
    public final int Extra;
    public final String Message;
    public final int What;

    static {
        for (MediaErrorExtraCodes.MediaErrorExtras mediaErrorExtras : MediaErrorExtraCodes.MediaErrorExtras.values()) {
            registerMediaPlayerError(mediaErrorExtras.ErrorText, mediaErrorExtras.ExtraCode);
        }
    }

    // Builds a what-1 type with the given extra, caches the error under that extra and returns it.
    // Registering the same extra again replaces the cached entry.
    private static MediaPlayerError registerMediaPlayerError(String str, int i) {
        MediaPlayerErrorType registerErrorType = registerErrorType(new MediaPlayerErrorType(str, 1, i));
        MediaPlayerError mediaPlayerError = new MediaPlayerError(registerErrorType);
        EXTRA_MEDIA_PLAYER_ERRORS.put(i, mediaPlayerError);
        return mediaPlayerError;
    }

    // For what 1, the fixed extras (MIN_VALUE, -1010, -1007, -1004, -110, 0) are checked before
    // the cache. A registered extra with one of those values is therefore never returned from the
    // cache.
    public static MediaPlayerError get(int i, int i2) {
        if (i != 1) {
            if (i != 100) {
                if (i != 200) {
                    // An unrecognised what keeps both raw codes under the unknown type. For
                    // example, get(3, 5) yields What 3, Extra 5.
                    return new MediaPlayerError(TYPE_UNKNOWN, i, i2);
                }
                return NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;
            }
        } else if (i2 != Integer.MIN_VALUE) {
            if (i2 == -1010) {
                return UNSUPPORTED;
            }
            if (i2 == -1007) {
                return MALFORMED;
            }
            if (i2 == -1004) {
                return IO;
            }
            if (i2 == -110) {
                return TIMED_OUT;
            }
            if (i2 == 0) {
                return UNKNOWN;
            }
            MediaPlayerError mediaPlayerError = EXTRA_MEDIA_PLAYER_ERRORS.get(i2);
            if (mediaPlayerError != null) {
                return mediaPlayerError;
            }
            // A codec extra not seen before is registered the first time it arrives. Later calls
            // with the same extra then hit the cache lookup above.
            if (MediaErrorExtraCodes.isMediaCodecErrorExtra(i2)) {
                return registerMediaPlayerError("MEDIA_CODEC_ERROR", i2);
            }
            return new MediaPlayerError(TYPE_UNKNOWN, i, i2);
        } else {
            return LOW_LEVEL_SYSTEM_ERROR;
        }
        return SERVER_DIED;
    }

    @Override
    protected void toString(StringBuilder sb) {
        super.toString(sb);
        sb.append(", what: ").append(this.What);
        sb.append(", extra: ").append(this.Extra);
        // Only errors built with the String constructor carry a message. All others print just the
        // what and extra values.
        String str = this.Message;
        if (str != null) {
            sb.append(str);
        }
    }

    // What and Extra come from the type. For example, IO reports what 1, extra -1004.
    protected MediaPlayerError(MediaPlayerErrorType mediaPlayerErrorType) {
        this(mediaPlayerErrorType, mediaPlayerErrorType.What, mediaPlayerErrorType.Extra);
    }

    public MediaPlayerError(MediaPlayerErrorType mediaPlayerErrorType, String str) {
        super(mediaPlayerErrorType);
        this.What = mediaPlayerErrorType.What;
        this.Extra = mediaPlayerErrorType.Extra;
        this.Message = str;
    }

    // These raw codes may differ from the type's own codes. get() relies on this for unrecognised
    // what values.
    protected MediaPlayerError(MediaPlayerErrorType mediaPlayerErrorType, int i, int i2) {
        super(mediaPlayerErrorType);
        this.What = i;
        this.Extra = i2;
        this.Message = null;
    }

    public static MediaPlayerError unknownWithMessage(String str) {
        return new MediaPlayerError(TYPE_UNKNOWN, str);
    }

    public static class MediaPlayerErrorType extends PlayerError.ErrorType {
        public final int Extra;
        public final int What;

        protected MediaPlayerErrorType(String str, int i, int i2) {
            super(str);
            this.What = i;
            this.Extra = i2;
        }

        /**
         * Extra defaults to 0.
         */
        protected MediaPlayerErrorType(String str, int i) {
            this(str, i, 0);
        }
    }
}
