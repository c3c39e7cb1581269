package ru.valvonex.mapping;

import java.io.IOException;

/** Named values that a model's own read takes, from JSON or from a Parcel; iterating gives the names. */
public abstract class ValueReader implements Iterable<String> {
    public abstract String readString(String key) throws IOException;

    public abstract String[] readStringArray(String key) throws IOException;

    public abstract <T> T[] readObjectArray(String key, Class<T> type) throws IOException;
}
