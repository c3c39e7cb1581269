package ru.valvonex.player.error;

/** An error of the DRM that protects the content. */
public class DrmError extends CriticalPlayerError {
    /** The DRM can't run on this device. */
    public static final ErrorType TYPE_UNAVAILABLE = registerErrorType(new ErrorType("DRM_UNAVAILABLE"));

    public DrmError(ErrorType type, String message) {
        super(type, message);
    }
}
