package ru.valvonex.mapping;

import java.io.IOException;

/** A model that writes part of its Parcel form itself, after the mapped fields. */
public interface CustomSerializable {
    void read(SerializableReader reader) throws IOException;

    void write(SerializableWriter writer);
}
