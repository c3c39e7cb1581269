package ru.valvonex.mapping;

import org.json.JSONException;

/** Named values that a model's own write gives, to JSON or to a Parcel. */
public abstract class ValueWriter {
    public abstract void writeString(String key, String value) throws JSONException;

    public abstract void writeStringArray(String key, String[] value) throws JSONException;

    public abstract void writeObjectArray(String key, Object[] value) throws JSONException;
}
