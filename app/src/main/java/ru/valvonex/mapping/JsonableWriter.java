package ru.valvonex.mapping;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The JSON object of a model, for its own write. AllFields is true when the JSON is kept by the app
 * (every field, in the app's form) and false when it goes to the server (the server's form).
 */
public final class JsonableWriter extends ValueWriter {
    public final boolean AllFields;
    private final JSONObject mData;

    public JsonableWriter(JSONObject data, boolean allFields) {
        mData = data;
        AllFields = allFields;
    }

    @Override
    public void writeString(String key, String value) throws JSONException {
        mData.put(key, value == null ? JSONObject.NULL : value);
    }

    /** Writes JSON text as the JSON value it holds. */
    public void writeObject(String key, String json) throws JSONException {
        mData.put(key, json == null ? JSONObject.NULL : new JSONTokener(json).nextValue());
    }

    public void writeObject(String key, Object value) throws JSONException {
        mData.put(key, Jsoner.toJson(value, AllFields));
    }

    @Override
    public void writeStringArray(String key, String[] value) throws JSONException {
        writeObject(key, (Object) value);
    }

    @Override
    public void writeObjectArray(String key, Object[] value) throws JSONException {
        mData.put(key, value == null ? JSONObject.NULL : Jsoner.toArray(value, AllFields));
    }
}
