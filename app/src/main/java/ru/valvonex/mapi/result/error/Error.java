package ru.valvonex.mapi.result.error;

import ru.valvonex.mapi.result.RequestResult;

/** A request that gave no data, with what went wrong. */
public class Error<T> extends RequestResult<T> {
    private final String mMessage;

    public Error(String message) {
        super(null);
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    /** Whether the server answered with an error of its own. */
    public boolean hasServerError() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mMessage + '}';
    }
}
