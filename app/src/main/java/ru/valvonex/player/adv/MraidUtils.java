/*
 * Decides whether MRAID ad content is needed: only when the global support flag is on, no cast
 * device is connected, and the version info exists with enable_mraid set.
 */
package ru.valvonex.player.adv;

import androidx.annotation.Nullable;

import ru.valvonex.models.VersionInfo;
import ru.valvonex.player.cast.RemoteDeviceController;

public class MraidUtils {
    /**
     * Process-wide switch, true until setMraidSupported changes it.
     */
    private static boolean isMraidSupported = true;

    public static boolean needMraid(VersionInfo versionInfo, @Nullable RemoteDeviceController controller) {
            return !isMraidDisabled(versionInfo, controller);
    }

    private static boolean isMraidDisabled(VersionInfo info, @Nullable RemoteDeviceController controller) {
        return !isMraidSupported
                || (controller != null && controller.hasConnectedDevice())
                || info == null || !info.enable_mraid;
    }


    public static void setMraidSupported(boolean mraidSupported) {
        isMraidSupported = mraidSupported;
    }
}
