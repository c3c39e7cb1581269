package ru.valvonex.mapi.result;

/**
 * What a request gave: data (from the server, the disk cache or memory) or an error without it.
 */
public abstract class RequestResult<T> {
    private final T mData;

    protected RequestResult(T data) {
        mData = data;
    }

    public T get() {
        return mData;
    }

    public boolean notEmpty() {
        return mData != null;
    }
}
