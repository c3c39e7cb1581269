package ru.valvonex.utils;

import java.io.File;

/** Whether the device has an su binary, i.e. is rooted. */
public final class RootTools {
    public static final RootTools INSTANCE = new RootTools();
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    private RootTools() {
    }

    public boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
