package ru.valvonex.mapping;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * One entry of an ObjectMap: how one field of T is read from JSON, read from and written to a Parcel,
 * and copied from one instance to another.
 */
public interface IFieldInfo<T> {
    /** Reads the field from the JSON value that jp stands on; node is that value as a tree. */
    void read(T object, JsonParser jp, JsonNode node) throws IOException;

    void read(T object, Parcel parcel);

    void write(T object, Parcel parcel);

    void clone(T to, T from);

    String getName();
}
