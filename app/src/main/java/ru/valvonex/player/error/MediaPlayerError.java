/*
 * Turns the what/extra code pair from a media player error callback into MediaPlayerError objects,
 * reusing shared instances where a pair is known. Known kinds are created once as static
 * constants. The static block adds one error per MediaErrorExtras entry to a SparseArray keyed by
 * extra code. get checks the what code, then fixed extra codes, then that array, and only then
 * builds a new object carrying the raw codes.
 */
package ru.valvonex.player.error;

import android.annotation.SuppressLint;
import android.util.SparseArray;

@SuppressLint({"InlinedApi"})
public class MediaPlayerError extends PlayerError {
    // Type name for extras that MediaErrorExtraCodes reports as codec errors but that have no
    // entry of their own; each such extra gets its own type the first time it is seen.
    public static final String TYPE_MEDIA_CODEC_ERROR = "MEDIA_CODEC_ERROR";
    public static final MediaPlayerErrorType TYPE_UNKNOWN = registerErrorType(new MediaPlayerErrorType("ERROR_UNKNOWN", 1));
    public static final MediaPlayerErrorType TYPE_SERVER_DIED = registerErrorType(new MediaPlayerErrorType("ERROR_SERVER_DIED", 100));
    public static final MediaPlayerErrorType TYPE_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = registerErrorType(new MediaPlayerErrorType("ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK", 200));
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
    // Must stay declared before the static block: static initializers run in textual order, and
    // registerMediaPlayerError writes into this array, which would still be null if the block came
    // first.
    private static final SparseArray<MediaPlayerError> EXTRA_MEDIA_PLAYER_ERRORS = new SparseArray<>();
    public final int Extra;
    public final String Message;
    public final int What;

    static {
        for (MediaErrorExtraCodes.MediaErrorExtras mediaErrorExtras : MediaErrorExtraCodes.MediaErrorExtras.values()) {
            registerMediaPlayerError(mediaErrorExtras.ErrorText, mediaErrorExtras.ExtraCode);
        }
    }

    // Builds a type with what 1 and the given extra, wraps it in an error and caches it by extra,
    // replacing any earlier array entry under the same key.
    private static MediaPlayerError registerMediaPlayerError(String errorText, int extra) {
        MediaPlayerErrorType registerErrorType = registerErrorType(new MediaPlayerErrorType(errorText, 1, extra));
        MediaPlayerError mediaPlayerError = new MediaPlayerError(registerErrorType);
        EXTRA_MEDIA_PLAYER_ERRORS.put(extra, mediaPlayerError);
        return mediaPlayerError;
    }

    // Example: (1, -1007) gives MALFORMED; (1, Integer.MIN_VALUE) gives LOW_LEVEL_SYSTEM_ERROR;
    // (100, any extra) falls through to SERVER_DIED; (1, 0) gives UNKNOWN; an unrecognised what
    // such as 3 yields a fresh TYPE_UNKNOWN error that keeps 3 and the extra.
    public static MediaPlayerError get(int what, int extra) {
        if (what != 1) {
            if (what != 100) {
                if (what != 200) {
                    return new MediaPlayerError(TYPE_UNKNOWN, what, extra);
                }
                return NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;
            }
        } else if (extra != Integer.MIN_VALUE) {
            if (extra == -1010) {
                return UNSUPPORTED;
            }
            if (extra == -1007) {
                return MALFORMED;
            }
            if (extra == -1004) {
                return IO;
            }
            if (extra == -110) {
                return TIMED_OUT;
            }
            if (extra == 0) {
                return UNKNOWN;
            }
            // The explicit checks above run first, so an array entry sharing one of those extras
            // would never be returned.
            MediaPlayerError mediaPlayerError = EXTRA_MEDIA_PLAYER_ERRORS.get(extra);
            if (mediaPlayerError != null) {
                return mediaPlayerError;
            }
            // Codec extras are registered and cached on first sight, so later calls with the same
            // extra return the same object from the array.
            if (MediaErrorExtraCodes.isMediaCodecErrorExtra(extra)) {
                return registerMediaPlayerError(TYPE_MEDIA_CODEC_ERROR, extra);
            }
            return new MediaPlayerError(TYPE_UNKNOWN, what, extra);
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
        String message = this.Message;
        // The message goes right after the extra value, with no separator.
        if (message != null) {
            sb.append(message);
        }
    }

    // Used by the shared constants: what and extra are taken from the type itself.
    protected MediaPlayerError(MediaPlayerErrorType mediaPlayerErrorType) {
        this(mediaPlayerErrorType, mediaPlayerErrorType.What, mediaPlayerErrorType.Extra);
    }

    public MediaPlayerError(MediaPlayerErrorType mediaPlayerErrorType, String message) {
        super(mediaPlayerErrorType);
        this.What = mediaPlayerErrorType.What;
        this.Extra = mediaPlayerErrorType.Extra;
        this.Message = message;
    }

    // Keeps the raw callback codes, which may differ from the type's own; used for unrecognised
    // pairs, so Message stays null.
    protected MediaPlayerError(MediaPlayerErrorType mediaPlayerErrorType, int what, int extra) {
        super(mediaPlayerErrorType);
        this.What = what;
        this.Extra = extra;
        this.Message = null;
    }

    public static MediaPlayerError unknownWithMessage(String message) {
        return new MediaPlayerError(TYPE_UNKNOWN, message);
    }

    public static class MediaPlayerErrorType extends PlayerError.ErrorType {
        public final int Extra;
        public final int What;

        protected MediaPlayerErrorType(String text, int what, int extra) {
            super(text);
            this.What = what;
            this.Extra = extra;
        }

        /**
         * Extra defaults to 0, the value get maps back to UNKNOWN when what is 1.
         */
        protected MediaPlayerErrorType(String text, int what) {
            this(text, what, 0);
        }
    }
}
