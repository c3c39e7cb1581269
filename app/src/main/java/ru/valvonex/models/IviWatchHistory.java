package ru.valvonex.models;

import android.database.Cursor;

import ru.valvonex.processor.Value;

public class IviWatchHistory extends BaseValue {
    @Value
    public int id;
    @Value
    public int watch_time;
    @Value
    public int duration;
    @Value
    public long watch_date;
    @Value
    public int watch_duration;
    @Value
    public int season;
    @Value
    public int episode;
    @Value
    public int compilation_id;

    public IviWatchHistory() {
    }

    /** A watch_history row, whose _ID is the content id. */
    public IviWatchHistory(Cursor c) {
        id = c.getInt(c.getColumnIndexOrThrow("_ID"));
        compilation_id = c.getInt(c.getColumnIndexOrThrow("compilation_id"));
        season = c.getInt(c.getColumnIndexOrThrow("season"));
        episode = c.getInt(c.getColumnIndexOrThrow("episode"));
        watch_time = c.getInt(c.getColumnIndexOrThrow("watch_time"));
        duration = c.getInt(c.getColumnIndexOrThrow("duration"));
        watch_date = c.getLong(c.getColumnIndexOrThrow("watch_date"));
        watch_duration = c.getInt(c.getColumnIndexOrThrow("watch_duration"));
    }
}
