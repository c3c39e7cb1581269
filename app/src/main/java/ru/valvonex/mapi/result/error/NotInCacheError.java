package ru.valvonex.mapi.result.error;

/** The cache holds nothing for the request. */
public class NotInCacheError<T> extends Error<T> {
    public NotInCacheError() {
        super("not in cache");
    }
}
