package ru.valvonex.mapi.request;

import java.io.IOException;

import ru.valvonex.mapi.RequestRetrier;

/**
 * A request to the API with its cache: IviHttpRequester reads the memory and disk caches, asks the
 * server and saves what it got.
 */
public interface Request<Result> {
    /** Whether the cached value is fresh enough that the server need not be asked. */
    boolean isCacheUseful();

    Result fromCache();

    Result fromMemCache();

    Result doRequest(RequestRetrier.ErrorListener listener) throws IOException;

    void saveToCache(Result result);
}
