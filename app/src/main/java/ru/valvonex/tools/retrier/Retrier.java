package ru.valvonex.tools.retrier;

import ru.valvonex.logging.L;
import ru.valvonex.models.response.ErrorObject;
import ru.valvonex.utils.ThreadUtils;

/**
 * Runs doTrying until it gives a result without an error, at most maxAttempts times, waiting
 * between attempts (the wait doubles up to maxDelay). Each attempt gets a fresh error container.
 * An exception ends the attempt: getErrorDetails says which error it is and whether to try again;
 * one it does not know is an unknown error and ends the trying. startAsync runs on a worker thread
 * and hands the outcome to the listener on the main thread.
 */
public abstract class Retrier<Result, ErrorCode, Container extends Retrier.BaseErrorContainer<ErrorCode>> {

    public static final int DEFAULT_MAX_ATTEMPTS = 3;
    public static final long DEFAULT_DELAY_MILLIS = 1000;
    public static final long DEFAULT_MAX_DELAY_MILLIS = 4000;

    /** The outcome as the result (null on failure) and the last attempt's error container. */
    public interface OnPostExecuteResultListener<Result, Container> {
        void onPostExecute(Result result, Container errorContainer);
    }

    /** The outcome as a result, or as the error when there is no result. */
    public interface OnPostExecuteListener<Result, Container> {
        void onResult(Result result);

        void onError(Container errorContainer);
    }

    /**
     * The error of a request as a code of type E, with the messages that came with it. No error is
     * noErrorCode(); an error without a known code is unknownErrorCode().
     */
    public abstract static class BaseErrorContainer<E> {
        protected E mError;

        public abstract E noErrorCode();

        public abstract E unknownErrorCode();

        public abstract void onError(E error, ErrorObject errorObject);

        public abstract boolean needDropUserOnSessionError();

        public abstract String getMessage();

        public abstract boolean hasUserMessage();

        public abstract String getUserMessage();

        public abstract boolean hasControls();

        public abstract void setUnknownError(String message);

        public E getErrorCode() {
            return mError == null ? noErrorCode() : mError;
        }

        public boolean hasError() {
            return getErrorCode() != noErrorCode();
        }
    }

    private final int mMaxAttempts;
    private final long mDelayMillis;
    private final long mMaxDelayMillis;

    public Retrier() {
        this(DEFAULT_MAX_ATTEMPTS);
    }

    public Retrier(int maxAttempts) {
        this(maxAttempts, DEFAULT_DELAY_MILLIS, DEFAULT_MAX_DELAY_MILLIS);
    }

    public Retrier(int maxAttempts, long delayInMillis, long maxDelayInMillis) {
        mMaxAttempts = maxAttempts;
        mDelayMillis = delayInMillis;
        mMaxDelayMillis = maxDelayInMillis;
    }

    protected abstract Result doTrying(Container errorContainer) throws Exception;

    protected abstract Container createErrorContainer();

    /** How an exception of an attempt counts; null for one that is no request error. */
    protected abstract RetrierErrorDetails getErrorDetails(Exception exception);

    public void startAsync(OnPostExecuteResultListener<Result, Container> listener) {
        ThreadUtils.getSlowUnboundWorkerPool().execute(() -> {
            final Outcome outcome = tryAll();
            ThreadUtils.runOnUiThread(() -> listener.onPostExecute(outcome.result, outcome.container));
        });
    }

    public void startAsync(OnPostExecuteListener<Result, Container> listener) {
        startAsync((result, container) -> {
            if (result != null && !container.hasError()) {
                listener.onResult(result);
            } else {
                listener.onError(container);
            }
        });
    }

    private final class Outcome {
        Result result;
        Container container;
    }

    @SuppressWarnings("unchecked")
    private Outcome tryAll() {
        final Outcome outcome = new Outcome();
        long delay = mDelayMillis;
        for (int attempt = 1; ; attempt++) {
            outcome.container = createErrorContainer();
            boolean retry = true;
            try {
                outcome.result = doTrying(outcome.container);
            } catch (Exception e) {
                outcome.result = null;
                final RetrierErrorDetails<ErrorCode> details = getErrorDetails(e);
                if (details == null) {
                    L.e(e);
                    outcome.container.setUnknownError(String.valueOf(e));
                    retry = false;
                } else {
                    if (details.report) {
                        L.e(e);
                    }
                    outcome.container.onError(details.errorCode, new ErrorObject(String.valueOf(e.getMessage())));
                    retry = details.retry;
                }
            }
            if (!outcome.container.hasError() || !retry || attempt >= mMaxAttempts) {
                return outcome;
            }
            L.d("retry", attempt, outcome.container.getErrorCode());
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return outcome;
            }
            delay = Math.min(delay * 2, mMaxDelayMillis);
        }
    }
}
