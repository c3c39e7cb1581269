package ru.valvonex.player.error;

/** An error of an adaptive stream's segment: it is missing, or its load timed out. */
public class ExoPlayerError extends PlayerError {
    public static final ErrorType TYPE_MISSING_SEGMENT = registerErrorType(new ErrorType("MISSING_SEGMENT"));
    public static final ErrorType TYPE_TIMEOUT = registerErrorType(new ErrorType("SEGMENT_TIMEOUT"));

    public ExoPlayerError(ErrorType type) {
        super(type);
    }
}
