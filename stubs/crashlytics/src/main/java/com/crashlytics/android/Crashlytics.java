package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash-reporting service's client (the service can't be had here), with the
 * members the library calls: it keeps the log lines and keys that would go with a crash report
 * and writes them to the device log.
 */
public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }
}
