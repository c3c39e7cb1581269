package ru.valvonex.mapi.exception;

import ru.valvonex.mapi.RequestRetrier;
import ru.valvonex.mapi.result.error.ServerAnswerError;

/** An API call that failed, with the server's error when it gave one. */
public class ApiException extends RuntimeException {
    private final RequestRetrier.MapiErrorContainer mErrorContainer;

    public ApiException(RequestRetrier.MapiErrorContainer errorContainer) {
        super(String.valueOf(errorContainer));
        mErrorContainer = errorContainer;
    }

    public ApiException(String message) {
        super(message);
        mErrorContainer = null;
    }

    public RequestRetrier.MapiErrorContainer getErrorContainer() {
        return mErrorContainer;
    }

    /** Throws for a result that is the server's error; anything else passes. */
    public static <T> void throwIfAnswerError(T result) {
        if (result instanceof ServerAnswerError && ((ServerAnswerError<?>) result).hasServerError()) {
            throw new ApiException(((ServerAnswerError<?>) result).getErrorContainer());
        }
    }
}
