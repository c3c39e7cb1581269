package ru.valvonex.tools.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/** Bytes (keys and licence ids) kept in private preferences, in Base64. */
public final class CryptTools {
    private CryptTools() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The bytes kept under the key; null when there are none. */
    public static byte[] readPrefBytes(SharedPreferences preferences, String key) {
        final String value = preferences.getString(key, null);
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    public static void writePrefBytes(SharedPreferences preferences, String key, byte[] bytes) {
        preferences.edit().putString(key, Base64.encodeToString(bytes, Base64.NO_WRAP)).apply();
    }
}
