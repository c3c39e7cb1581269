/*
 * Every cache hook is a no-op, so a caller following the Request contract always reaches doRequest
 * and stores nothing. Subclasses reuse the protected builder and can replace doRequest, as
 * MapiSimplePostRequest does.
 */
package ru.valvonex.mapi.request;

import java.io.IOException;

import ru.valvonex.mapi.IviHttpRequester;
import ru.valvonex.mapi.RequestRetrier;
import ru.valvonex.model.api.RequestBuilder;

/**
 * Posts the builder's parameters as a form and reads the answer's result as the given class. Nothing
 * is cached.
 */
public class MapiPostRequest<Result> implements Request<Result> {

    protected final RequestBuilder mRequestBuilder;
    private final Class<Result> mResultClass;

    public MapiPostRequest(RequestBuilder requestBuilder, Class<Result> resultClass) {
        mRequestBuilder = requestBuilder;
        mResultClass = resultClass;
    }

    /**
     * False, so a caller never takes the always-null cached value as fresh enough to skip the
     * server.
     */
    @Override
    public boolean isCacheUseful() {
        return false;
    }

    @Override
    public Result fromCache() {
        return null;
    }

    @Override
    public Result fromMemCache() {
        return null;
    }

    @Override
    public Result doRequest(RequestRetrier.ErrorListener listener) throws IOException {
        // The builder's parameters are posted as a form, and the answer is mapped to mResultClass.
        // The listener goes to both steps, so each can report its own errors.
        return IviHttpRequester.getResponseObject(IviHttpRequester.requestPost(mRequestBuilder, listener), mResultClass, listener);
    }

    @Override
    public void saveToCache(Result result) {
    }
}
