/*
 * Represents a country read from JSON or from the local country table. It writes itself back
 * through getContentValues, using the same column names as SQL_CREATE and the Cursor constructor.
 * equals uses only id, compareTo orders by name, and a separate comparator orders by priority.
 */
package ru.valvonex.models.content;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.Comparator;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public final class Country extends BaseValue implements Comparable<Country> {

    @Value
    public int id;
    @Value(jsonKey = "title")
    public String name;
    @Value(jsonKey = "priority")
    public int priority;

    /**
     * Sorts higher priority first: for priorities 5 and 2 the result is 2 - 5 = -3, so the country
     * with 5 comes first.
     */
    public static final Comparator<Country> PRIORITY_DESK_COMPARATOR = (lhs, rhs) -> rhs.priority - lhs.priority;

    // table fields
    public static final String TABLE = "country";
    public static final String COLUMN_ID = "_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_PRIORITY = "priority";

    // annotation json keys
    private static final String ANNOTATION_NAME = "title";
    private static final String ANNOTATION_PRIORITY = "priority";


    public static final String SQL_CREATE = "CREATE TABLE " + TABLE
            + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_NAME + " TEXT,"
            + COLUMN_PRIORITY + " INTEGER"
            + ");";

    public Country() {

    }

    public Country(int id, String name, int priority) {
        this.id = id;
        this.name = name;
        this.priority = priority;
    }

    /**
     * Reads the current cursor row, so the cursor must include the _id, name and priority columns.
     */
    public Country(Cursor cursor) {
        this(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                cursor.getInt(cursor.getColumnIndex(COLUMN_PRIORITY)));
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_PRIORITY, priority);
        return values;
    }

    /**
     * Orders by name, so two entries with the same name compare as 0 while equals, which checks
     * id, may still report them as different.
     */
    @Override
    public int compareTo(@NonNull Country another) {
        return name.compareTo(another.name);
    }

    /**
     * Builds a catch-all entry with id 0 and priority 0; under equals it matches any Country whose
     * id is 0.
     */
    public static Country getDefaultCountry() {
        Country defaultCountry = new Country();
        defaultCountry.id = 0;
        defaultCountry.name = "Все страны";
        return defaultCountry;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Country) {
            Country another = (Country) o;
            return another.id == id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
