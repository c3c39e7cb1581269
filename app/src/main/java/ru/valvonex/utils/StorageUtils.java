package ru.valvonex.utils;

public final class StorageUtils {
    private StorageUtils() {
    }

    public static float megabytes(long bytes) {
        return bytes / (1024f * 1024f);
    }

    /** Whether removable storage (an SD card) is there and readable. */
    public static boolean isSDCardAvailable(android.content.Context context) {
        final java.io.File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] != null && android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState(dirs[i]))) {
                return true;
            }
        }
        return false;
    }

    /** The file's bytes; null when it can't be read. */
    public static byte[] readFile(String path) {
        try {
            return java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Writes the bytes to the file (making its folders), replacing what it held; false when it can't be written. */
    public static boolean createFile(String path, byte[] bytes) {
        final java.io.File file = new java.io.File(path);
        final java.io.File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try {
            java.nio.file.Files.write(file.toPath(), bytes);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The bytes free on the storage of the file (or of its nearest existing folder). */
    public static long getFreeMemorySizeBytes(java.io.File file) {
        java.io.File existing = file;
        while (existing != null && !existing.exists()) {
            existing = existing.getParentFile();
        }
        return existing == null ? 0 : existing.getUsableSpace();
    }

    /** Deletes the file on a background thread. */
    public static void deleteFileAsync(final String path) {
        new Thread(() -> new java.io.File(path).delete(), "DeleteFile").start();
    }

    /** Whether the app's external storage is mounted and writable. */
    public static boolean isExternalStorageAvailable(android.content.Context context) {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null;
    }

    /** The app's folder on external storage. */
    public static java.io.File getExternalStoragePath(android.content.Context context) {
        return context.getExternalFilesDir(null);
    }

    /** The app's folder on internal storage. */
    public static java.io.File getInternalStorageDirPath(android.content.Context context) {
        return context.getFilesDir();
    }

    /** The app's folder on removable storage (an SD card), or null when there is none. */
    public static java.io.File getSDCardStoragePath(android.content.Context context) {
        final java.io.File[] dirs = context.getExternalFilesDirs(null);
        return isSDCardAvailable(context) ? dirs[1] : null;
    }
}
