package ru.valvonex.mapi.verimatrix;

import ru.valvonex.tools.PreferencesManager;

public final class VerimatrixUtils {
    private VerimatrixUtils() {
    }

    /** The id the device is known by to the DRM vendor: the library's device uid. */
    public static String getDeviceId() {
        return PreferencesManager.getUid();
    }
}
