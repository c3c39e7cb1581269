/*
 * Wraps a thrown exception as a player error of the EXCEPTION type and keeps the exception itself.
 */
package ru.valvonex.player.error;

/** An error that the player raised as an exception. */
public class ExceptionPlayerError extends PlayerError {
    public static final ErrorType TYPE_EXCEPTION = registerErrorType(new ErrorType("EXCEPTION"));

    public final Throwable Exception;

    private ExceptionPlayerError(Throwable exception) {
        // String.valueOf turns a null exception into the text null, so Message is never null here.
        super(TYPE_EXCEPTION, String.valueOf(exception));
        Exception = exception;
    }

    public static ExceptionPlayerError get(Throwable exception) {
        return new ExceptionPlayerError(exception);
    }
}
