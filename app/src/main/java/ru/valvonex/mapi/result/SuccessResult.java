/*
 * The cache results subclass this, so toString shows the runtime name, such as
 * MemCachedResult{data}.
 */
package ru.valvonex.mapi.result;

/** Data the server gave. */
public class SuccessResult<T> extends RequestResult<T> {
    public SuccessResult(T data) {
        super(data);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + get() + '}';
    }
}
