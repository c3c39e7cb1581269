package ru.valvonex.mapping;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named values of a model's own write to a Parcel, written after its mapped fields. */
public final class SerializableWriter extends ValueWriter {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    @Override
    public void writeString(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public void writeStringArray(String key, String[] value) {
        mValues.put(key, value);
    }

    @Override
    public void writeObjectArray(String key, Object[] value) {
        mValues.put(key, value);
    }

    /** Count, then each name with its value: a string, or an array with its element class. */
    void writeTo(Parcel parcel) {
        parcel.writeInt(mValues.size());
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            parcel.writeString(entry.getKey());
            final Object value = entry.getValue();
            if (value instanceof Object[]) {
                final Class<?> type = value.getClass().getComponentType();
                parcel.writeString(type.getName());
                Serializer.writeArray(parcel, (Object[]) value, (Class<Object>) type);
            } else {
                parcel.writeString(null);
                parcel.writeString((String) value);
            }
        }
    }
}
