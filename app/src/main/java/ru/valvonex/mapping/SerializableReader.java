/*
 * Reads, at construction, the count and the name–type–value records that
 * SerializableWriter.writeTo put after a model's mapped fields, and keeps them by name in read
 * order. The getters then only cast the stored value, so an unknown key gives null and a key read
 * under the wrong type throws ClassCastException.
 */
package ru.valvonex.mapping;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Named values of a model's own read from a Parcel, as SerializableWriter wrote them. */
public final class SerializableReader extends ValueReader {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    SerializableReader(Parcel parcel) {
        final int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            final String key = parcel.readString();
            final String type = parcel.readString();
            // A null type name marks a plain string; any other name is the element class of an
            // array stored with Serializer.readArray.
            if (type == null) {
                mValues.put(key, parcel.readString());
            } else {
                try {
                    mValues.put(key, Serializer.readArray(parcel, Class.forName(type)));
                } catch (ClassNotFoundException e) {
                    // An element class that can't be loaded stops the whole read.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public String readString(String key) {
        return (String) mValues.get(key);
    }

    @Override
    public String[] readStringArray(String key) {
        return (String[]) mValues.get(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] readObjectArray(String key, Class<T> type) {
        return (T[]) mValues.get(key);
    }

    @Override
    public Iterator<String> iterator() {
        return mValues.keySet().iterator();
    }
}
