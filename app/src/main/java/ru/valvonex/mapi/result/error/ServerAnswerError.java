/*
 * Error for a failed MAPI server request that carries the server's error container. It reports a
 * server error only when that container exists and says it holds one.
 */
package ru.valvonex.mapi.result.error;

import androidx.annotation.NonNull;

import ru.valvonex.mapi.RequestRetrier;

/**
 * Ошибка, которую вернул сервер mapi.
 */
public class ServerAnswerError<T> extends Error<T> {

    private final RequestRetrier.MapiErrorContainer mErrorContainer;

    /**
     * Leaves the container null, so hasServerError returns false and getErrorContainer returns
     * null.
     */
    public ServerAnswerError() {
        this(null);
    }

    public ServerAnswerError(RequestRetrier.MapiErrorContainer mapiErrorContainer) {
        super("server request failed");
        mErrorContainer = mapiErrorContainer;
    }

    public RequestRetrier.MapiErrorContainer getErrorContainer() {
        return mErrorContainer;
    }

    @Override
    public boolean hasServerError() {
        return mErrorContainer != null && mErrorContainer.hasError();
    }

    @Override
    @NonNull
    public String toString() {
        return "ServerAnswerError{"
                + "mErrorContainer=" + mErrorContainer
                + '}';
    }
}
