package ru.valvonex.utils;

import android.content.Context;

/** Free space on the device's storage. */
public final class DiskUtils {
    private DiskUtils() {
    }

    /** Kilobytes free where the app's databases lie (the app's own data directory). */
    public static long getDbAvailableSpace(Context context) {
        return context.getFilesDir().getParentFile().getUsableSpace() / 1024;
    }
}
