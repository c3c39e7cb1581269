package ru.valvonex.player.error;

/** An error binding a stream's address to the device. */
public class UrlBindError extends CriticalPlayerError {
    /** A kind of address binding error. */
    public static class UrlBindErrorType extends ErrorType {
        protected UrlBindErrorType(String text) {
            super(text);
        }
    }

    public UrlBindError(UrlBindErrorType type, String message) {
        super(type, message);
    }
}
