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

    /** Logs the values with the thread and the frame of the call that the trace was taken at. */
    public static void logCall1(StackTraceElement[] trace, Thread thread, Object... values) {
        Log.d(TAG, thread.getName() + " " + (trace.length > 0 ? trace[0] : "") + " " + ArrayUtils.toString(values));
    }
}
