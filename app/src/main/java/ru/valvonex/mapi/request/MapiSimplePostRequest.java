package ru.valvonex.mapi.request;

import java.io.IOException;

import ru.valvonex.mapi.IviHttpRequester;
import ru.valvonex.mapi.RequestRetrier;
import ru.valvonex.model.api.RequestBuilder;

/** Posts the builder's parameters; the result is whether the server answered "ok". */
public class MapiSimplePostRequest extends MapiPostRequest<Boolean> {

    public MapiSimplePostRequest(RequestBuilder requestBuilder) {
        super(requestBuilder, Boolean.class);
    }

    @Override
    public Boolean doRequest(RequestRetrier.ErrorListener listener) throws IOException {
        return IviHttpRequester.requestPostObject(mRequestBuilder, listener);
    }
}
