package ru.valvonex.utils;

import android.util.Log;

/** Logs where a call came from. */
public final class Tracer {
    private static final String TAG = "Tracer";

    private Tracer() {
    }

    /** Logs the values, joined by spaces, with the stack of the call. */
    public static void logCallStack(Object... values) {
        Log.w(TAG, ArrayUtils.toString(values), new Throwable());
    }
}
