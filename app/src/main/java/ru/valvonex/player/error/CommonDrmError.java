package ru.valvonex.player.error;

/** A DRM error of the player: it couldn't be set up, or it failed with an exception. */
public class CommonDrmError extends DrmError {
    public static final ErrorType TYPE_INIT_FAILED = registerErrorType(new ErrorType("DRM_INIT_FAILED"));
    public static final ErrorType TYPE_EXCEPTION = registerErrorType(new ErrorType("DRM_EXCEPTION"));

    public CommonDrmError(ErrorType type) {
        this(type, null);
    }

    public CommonDrmError(ErrorType type, String message) {
        super(type, message);
    }
}
