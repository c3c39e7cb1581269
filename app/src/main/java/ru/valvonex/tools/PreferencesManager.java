/*
 * Wraps one private SharedPreferences file with typed get and put methods. Each put writes an
 * in-process map first and then the shared editor. Each get prefers that map and falls back to the
 * stored file. One instance is shared through a static field set by initInstance or
 * getNoNullInstance, and getUid uses it to create and keep a device-local id.
 */
package ru.valvonex.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;


/**
 * Класс для работы с shared preference.
 */
public class PreferencesManager {
    private static final String PREF_UID = "pref_uid";

    /**
     * initInstance always replaces this field, while getNoNullInstance sets it only when it is
     * null.
     */
    private static volatile PreferencesManager sInstance = null;

    private SharedPreferences mSettings;
    /**
     * A single editor is created lazily and reused for every write.
     */
    private volatile Editor mEditor;
    /**
     * The map is filled only by put, and removed from by remove; reads never add to it. Its
     * entries take precedence over the stored file.
     */
    private final Map<String, Object> mCachedDataMap = new HashMap<>();

    PreferencesManager(Context context) {
        reboot(context);
    }

    private void reboot(Context context) {
        // The file name is the package name with dots turned into underscores, so "a.b.c" becomes
        // "a_b_c".
        mSettings = context.getSharedPreferences(context.getPackageName().replace('.', '_'), Context.MODE_PRIVATE);
    }

    /**
     * The old instance and its cached values are discarded.
     */
    public static void initInstance(Context context) {
        sInstance = new PreferencesManager(context);
    }

    /**
     * This must run after an instance exists, because getInst returns the static field as it is.
     */
    public static String getUid() {
        String uid = PreferencesManager.getInst().get(PREF_UID, "");
        if (TextUtils.isEmpty(uid)) {
            // The UUID without dashes has 32 hex digits, split into two halves of 16. Each half
            // becomes the low 64 bits of a BigInteger and may come out negative, so it is made
            // positive. For example, "ffffffffffffffff" gives -1, then 1. The id is the two
            // numbers joined by a dot.
            uid = UUID.randomUUID().toString().replace("-", "");
            String part1 = uid.substring(0, uid.length() / 2);
            String part2 = uid.substring(uid.length() / 2);
            long longPart1 = Math.abs(new BigInteger(part1, 16).longValue());
            long longPart2 = Math.abs(new BigInteger(part2, 16).longValue());
            uid = String.valueOf(longPart1) + "." + longPart2;
            // Storing the id makes every later call return the same value.
            PreferencesManager.getInst().put(PREF_UID, uid);
        }

        return uid;
    }

    /**
     * A cached null is returned as null rather than def, since casting null to String does not
     * throw.
     */
    public String get(String key, String def) {
        String result = def;
        if (mCachedDataMap.containsKey(key)) {
            try {
                result = (String) mCachedDataMap.get(key);
            } catch (ClassCastException | NullPointerException ignore) {
                result = preference().getString(key, def);
            }
        } else {
            result = preference().getString(key, def);
        }

        return result;
    }

    public static PreferencesManager getInst() {
        return sInstance;
    }

    public void put(final String key, final String value) {
        mCachedDataMap.put(key, value);
        // apply() updates memory at once and writes to disk in call order off the caller's thread.
        getEditor().putString(key, value);
        getEditor().apply();
    }

    private SharedPreferences preference() {
        return mSettings;
    }

    /**
     * Double-checked creation on the volatile field builds the editor at most once across threads.
     */
    private Editor getEditor() {
        if (mEditor == null) {
            synchronized (this) {
                if (mEditor == null) {
                    mEditor = mSettings.edit();
                }
            }
        }

        return mEditor;
    }

    /**
     * получение не нулевого инстанса
     */
    @Deprecated
    public static PreferencesManager getNoNullInstance(Context context) {
        // Once an instance exists, the context argument is ignored.
        if (sInstance == null) {
            synchronized (PreferencesManager.class) {
                if (sInstance == null) {
                    sInstance = new PreferencesManager(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Only the stored file is checked, not the cache. apply has already updated it in memory, so
     * keys just put are still found.
     */
    public boolean contains(final String key) {
        return mSettings.contains(key);
    }

    public boolean get(String key, boolean def) {
        boolean result = def;
        // A cached value of another type throws ClassCastException, and a cached null throws
        // NullPointerException on unboxing. Both fall back to the stored value. The same pattern
        // holds in the float, int, long and Set getters.
        if (mCachedDataMap.containsKey(key)) {
            try {
                result = (Boolean) mCachedDataMap.get(key);
            } catch (ClassCastException | NullPointerException ignore) {
                result = preference().getBoolean(key, def);
            }
        } else {
            result = preference().getBoolean(key, def);
        }

        return result;
    }

    public float get(String key, float def) {
        float result = def;
        if (mCachedDataMap.containsKey(key)) {
            try {
                result = (Float) mCachedDataMap.get(key);
            } catch (ClassCastException | NullPointerException ignore) {
                result = preference().getFloat(key, def);
            }
        } else {
            result = preference().getFloat(key, def);
        }

        return result;
    }

    public int get(String key, int def) {
        int result = def;
        if (mCachedDataMap.containsKey(key)) {
            try {
                result = (Integer) mCachedDataMap.get(key);
            } catch (ClassCastException | NullPointerException ignore) {
                result = preference().getInt(key, def);
            }
        } else {
            result = preference().getInt(key, def);
        }

        return result;
    }

    public long get(String key, long def) {
        long result = def;
        if (mCachedDataMap.containsKey(key)) {
            try {
                result = (Long) mCachedDataMap.get(key);
            } catch (ClassCastException | NullPointerException ignore) {
                result = preference().getLong(key, def);
            }
        } else {
            result = preference().getLong(key, def);
        }
        return result;
    }

    public Set<String> get(String key, Set<String> def) {
        Set<String> result = def;
        if (mCachedDataMap.containsKey(key)) {
            try {
                // The cached set itself is returned as it was put.
                result = (Set<String>) mCachedDataMap.get(key);
            } catch (ClassCastException | NullPointerException ignore) {
                result = preference().getStringSet(key, def);
            }
        } else {
            result = preference().getStringSet(key, def);
        }
        return result;
    }

    /**
     * The cache is updated before the editor, as in every put, so a following get sees the value
     * at once.
     */
    public void put(final String key, final boolean value) {
        mCachedDataMap.put(key, value);
        getEditor().putBoolean(key, value);
        getEditor().apply();
    }

    public void put(final String key, final float value) {
        mCachedDataMap.put(key, value);
        getEditor().putFloat(key, value);
        getEditor().apply();
    }

    public void put(final String key, final int value) {
        mCachedDataMap.put(key, value);
        getEditor().putInt(key, value);
        getEditor().apply();
    }

    public void put(final String key, final long value) {
        mCachedDataMap.put(key, value);
        getEditor().putLong(key, value);
        getEditor().apply();
    }

    public void put(final String key, final Set<String> value) {
        mCachedDataMap.put(key, value);
        getEditor().putStringSet(key, value);
        getEditor().apply();
    }

    /**
     * Drops the cache entry and the stored value now, in call order with the puts.
     */
    public void remove(final String key) {
        mCachedDataMap.remove(key);
        getEditor().remove(key);
        getEditor().apply();
    }
}
