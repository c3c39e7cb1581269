/*
 * Extends WatchHistory with the duration, watched seconds, season, episode and compilation id,
 * stored as extra columns of the same row. getContentValues adds them to the parent's values, and
 * the Cursor constructor reads all eight columns back.
 */
package ru.valvonex.models;

import android.content.ContentValues;
import android.database.Cursor;

import ru.valvonex.processor.Value;

/** A watch history entry with what the player knows of the watch: duration, watched seconds and the episode. */
public class IviWatchHistory extends WatchHistory {
    @Value
    public int duration;
    @Value
    public int watch_duration;
    @Value
    public int season;
    @Value
    public int episode;
    @Value
    public int compilation_id;

    /**
     * Lets the mapping create an instance through the no-argument constructor.
     */
    public IviWatchHistory() {
    }

    @Override
    public ContentValues getContentValues() {
        // Starting from the parent's values keeps _ID, watch_time and watch_date in the same row
        // as the columns added here.
        final ContentValues values = super.getContentValues();
        values.put("duration", duration);
        values.put("watch_duration", watch_duration);
        values.put("season", season);
        values.put("episode", episode);
        values.put("compilation_id", compilation_id);
        return values;
    }

    /** A watch_history row, whose _ID is the content id. */
    public IviWatchHistory(Cursor c) {
        id = c.getInt(c.getColumnIndexOrThrow("_ID"));
        compilation_id = c.getInt(c.getColumnIndexOrThrow("compilation_id"));
        season = c.getInt(c.getColumnIndexOrThrow("season"));
        episode = c.getInt(c.getColumnIndexOrThrow("episode"));
        watch_time = c.getInt(c.getColumnIndexOrThrow("watch_time"));
        duration = c.getInt(c.getColumnIndexOrThrow("duration"));
        // watch_date is a long column read with getLong, while the rest are read as ints.
        watch_date = c.getLong(c.getColumnIndexOrThrow("watch_date"));
        watch_duration = c.getInt(c.getColumnIndexOrThrow("watch_duration"));
    }
}
