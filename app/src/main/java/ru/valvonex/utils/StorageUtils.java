package ru.valvonex.utils;

public final class StorageUtils {
    private StorageUtils() {
    }

    public static float megabytes(long bytes) {
        return bytes / (1024f * 1024f);
    }
}
