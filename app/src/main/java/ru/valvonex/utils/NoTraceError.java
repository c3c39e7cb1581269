package ru.valvonex.utils;

/** An error that carries the given stack (none, for failures whose place is known) instead of its own. */
public class NoTraceError extends Exception {
    public NoTraceError(String message, Throwable cause, StackTraceElement[] trace) {
        super(message, cause);
        setStackTrace(trace);
    }
}
