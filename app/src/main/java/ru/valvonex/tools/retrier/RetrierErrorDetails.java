package ru.valvonex.tools.retrier;

/** How a Retrier treats an exception of an attempt: whether to try again, the error it is, whether to report it. */
public class RetrierErrorDetails<E> {
    public final boolean retry;
    public final E errorCode;
    public final boolean report;

    public RetrierErrorDetails(boolean retry, E errorCode, boolean report) {
        this.retry = retry;
        this.errorCode = errorCode;
        this.report = report;
    }
}
