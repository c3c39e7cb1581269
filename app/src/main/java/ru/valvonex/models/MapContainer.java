/*
 * Holds a flat map of string keys to string values and converts it in both directions, for JSON
 * and for the Serializable reader and writer, with the same shape in both. Each read clears Params
 * before filling it, so the result mirrors the source; each write emits every entry as a string.
 */
package ru.valvonex.models;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import ru.valvonex.mapping.CustomJsonable;
import ru.valvonex.mapping.CustomSerializable;
import ru.valvonex.mapping.JsonableReader;
import ru.valvonex.mapping.JsonableWriter;
import ru.valvonex.mapping.SerializableReader;
import ru.valvonex.mapping.SerializableWriter;

public class MapContainer extends BaseValue<MapContainer> implements CustomJsonable, CustomSerializable {
    public final Map<String, String> Params = new HashMap<>();

    @Override
    public void read(JsonableReader jr) throws IOException {
        Params.clear();
        for (String key:jr) {
            Params.put(key, jr.readString(key));
        }
    }

    @Override
    public void write(JsonableWriter jw) throws JSONException {
        for (Map.Entry<String, String> entry : Params.entrySet()) {
            jw.writeString(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Copies entries over existing ones without clearing first, so keys present only in this
     * container survive the clone.
     */
    @Override
    public void clone(MapContainer source) {
        super.clone(source);
        for (Map.Entry entry : source.Params.entrySet()) {
            this.Params.put((String)entry.getKey(), (String)entry.getValue());
        }
    }

    @Override
    public void read(SerializableReader sr) {
        Params.clear();
        for (String key : sr) {
            Params.put(key, sr.readString(key));
        }
    }

    @Override
    public void write(SerializableWriter sw) {
        for (Map.Entry<String, String> entry : Params.entrySet()) {
            sw.writeString(entry.getKey(), entry.getValue());
        }
    }
}
