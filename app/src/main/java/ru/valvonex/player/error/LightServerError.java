/*
 * Reports a failure of the light server before playback as a critical error, so no new attempt is
 * offered; it never carries a message, so getMessage falls back to the type's text.
 */
package ru.valvonex.player.error;

/** An error of the content's server (the light server) before playback. */
public class LightServerError extends CriticalPlayerError {
    /**
     * Each type registers when the class loads and takes the next id in the shared list, so ids
     * follow the order in which the error classes load.
     */
    public static final LightServerErrorType TYPE_VIDEO_INITIALIZING_FAILED = registerErrorType(new LightServerErrorType("VIDEO_INITIALIZING_FAILED"));
    public static final LightServerErrorType TYPE_EMPTY_CONTENT_SOURCE = registerErrorType(new LightServerErrorType("EMPTY_CONTENT_SOURCE"));
    public static final LightServerErrorType TYPE_FILES_FOR_CAST_UNAVAILABLE = registerErrorType(new LightServerErrorType("FILES_FOR_CAST_UNAVAILABLE"));
    public static final LightServerErrorType TYPE_CHECK_CONTENT_FOR_CAST_FAILED = registerErrorType(new LightServerErrorType("CHECK_CONTENT_FOR_CAST_FAILED"));
    public static final LightServerErrorType TYPE_LOCATION = registerErrorType(new LightServerErrorType("LOCATION"));

    /** A kind of light server error. */
    public static class LightServerErrorType extends ErrorType {
        protected LightServerErrorType(String text) {
            super(text);
        }
    }

    public LightServerError(LightServerErrorType type) {
        super(type, null);
    }
}
