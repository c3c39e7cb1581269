package ru.valvonex.models;

import android.content.ContentValues;

import org.json.JSONArray;

import ru.valvonex.mapping.Jsoner;
import ru.valvonex.processor.Value;

public class WatchHistory extends BaseValue {
    @Value
    public int id;
    @Value
    public int watch_time;
    @Value
    public long watch_date;

    /** The watch_history row: the content id goes into _ID. */
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put("_ID", id);
        values.put("watch_time", watch_time);
        values.put("watch_date", watch_date);
        return values;
    }

    /** The entries as the server takes them: a JSON array of their fields. */
    public static JSONArray toJson(WatchHistory[] history) {
        return Jsoner.toArray(history, false);
    }
}
