/*
 * Wraps one Jackson object node and answers keyed reads against it. Every typed read first passes
 * through isNull, so a missing key and a JSON null give the same default. Nested objects and
 * arrays go to JacksonJsoner to be mapped into classes.
 */
package ru.valvonex.mapping;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Iterator;

/** The JSON object of a model, for its own read. A key that is absent or null reads as the default. */
public final class JsonableReader extends ValueReader {
    private final JsonNode mData;

    public JsonableReader(JsonNode data) {
        mData = data;
    }

    public JsonNode getData() {
        return mData;
    }

    public boolean contains(String key) {
        return mData.has(key);
    }

    public boolean isNull(String key) {
        final JsonNode value = mData.get(key);
        // get returns null for an absent key, so both the missing and the explicit-null case are
        // caught here.
        return value == null || value.isNull();
    }

    public boolean readBoolean(String key) {
        return !isNull(key) && mData.get(key).asBoolean();
    }

    public int readInt(String key, int defaultValue) {
        // asInt(defaultValue) also falls back when the node can't be read as a number, e.g. "12"
        // gives 12 but "abc" gives defaultValue.
        return isNull(key) ? defaultValue : mData.get(key).asInt(defaultValue);
    }

    @Override
    public String readString(String key) {
        return readString(key, null);
    }

    public String readString(String key, String defaultValue) {
        if (isNull(key)) {
            return defaultValue;
        }
        final JsonNode value = mData.get(key);
        // A scalar gives its text, e.g. 5 becomes "5"; an object or array gives its JSON text,
        // e.g. {"a":1}.
        return value.isValueNode() ? value.asText() : value.toString();
    }

    @Override
    public String[] readStringArray(String key) {
        if (isNull(key) || !mData.get(key).isArray()) {
            return null;
        }
        final JsonNode array = mData.get(key);
        final String[] values = new String[array.size()];
        for (int i = 0; i < values.length; i++) {
            // JSON null elements stay null; other elements become their text.
            values[i] = array.get(i).isNull() ? null : array.get(i).asText();
        }
        return values;
    }

    public <T> T readObject(String key, Class<T> type) throws IOException {
        return JacksonJsoner.readNode(mData.get(key), type);
    }

    @Override
    public <T> T[] readObjectArray(String key, Class<T> type) throws IOException {
        // The array class of type is built by JacksonJsoner.arrayClass, and the whole node is
        // mapped in one step.
        return isNull(key) ? null : JacksonJsoner.readNode(mData.get(key), JacksonJsoner.arrayClass(type));
    }

    @Override
    public Iterator<String> iterator() {
        return mData.fieldNames();
    }
}
