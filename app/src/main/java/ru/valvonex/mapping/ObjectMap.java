package ru.valvonex.mapping;

import java.util.Map;
import java.util.TreeMap;

/**
 * The field table of one model class: its own fields by JSON key (fill), a version that changes with
 * the fields, and how to make an instance and an array of the class. ValueMap pairs each class with
 * its map.
 */
public abstract class ObjectMap<K, V> {
    private Map<K, V> mFields;

    public abstract void fill(Map<K, V> map);

    public abstract int getCurrentVersion();

    /** A new instance, or null when the class can't be made directly. */
    public abstract <T> T create(Class<T> type);

    public abstract <T> T[] createArray(int size);

    /** The entries, filled on first use and kept in key order, so that a Parcel's layout is fixed. */
    public synchronized Map<K, V> getFields() {
        if (mFields == null) {
            final Map<K, V> fields = new TreeMap<>();
            fill(fields);
            mFields = fields;
        }
        return mFields;
    }
}
