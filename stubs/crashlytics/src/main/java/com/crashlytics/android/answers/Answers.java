package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for the crash-reporting service's event log (the service can't be had here): it writes
 * the events that the library logs to the device log.
 */
public final class Answers {
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
