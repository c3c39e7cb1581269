package ru.valvonex.mapi.result;

/** The server's data has not changed since the cached copy (or the cache is still fresh): no new data. */
public class NotModifiedResult<T> extends RequestResult<T> {
    public NotModifiedResult() {
        super(null);
    }
}
