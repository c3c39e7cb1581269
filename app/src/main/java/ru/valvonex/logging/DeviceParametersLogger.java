/*
 * Writes key-value pairs and log lines through static Crashlytics calls, so later crash reports
 * carry them. The single INSTANCE holds setters for playback and user values that change, while
 * static methods record the device and player errors. Setting a key again replaces its earlier
 * value.
 */
package ru.valvonex.logging;

import android.content.Context;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

import java.util.Map;

import ru.valvonex.player.error.PlayerError;

/** Puts the device's parameters, and what the player last played, beside the crash reports. */
public final class DeviceParametersLogger {
    public static final DeviceParametersLogger INSTANCE = new DeviceParametersLogger();

    private DeviceParametersLogger() {
    }

    public void setLastContentId(String contentId) {
        Crashlytics.setString("last_content_id", contentId);
    }

    public void setWatchId(String watchId) {
        Crashlytics.setString("watch_id", watchId);
    }

    public void setLastContentFormat(String contentFormat) {
        Crashlytics.setString("last_content_format", contentFormat);
    }

    public void updateUserParams(Context context, long userId, String session) {
        Crashlytics.setString("user_id", String.valueOf(userId));
        Crashlytics.setString("user_session", session);
    }

    /** Logs a player's error with what it says of itself, the app version, subsite and the player's log. */
    public static void logPlayerErrorToFabric(PlayerError error, Map<String, String> errorInfo, int appVersion, int subsiteId, String fullLog) {
        // A null errorInfo or fullLog is left out. The log goes on its own line after the summary.
        Crashlytics.log("player error " + error + " app_version=" + appVersion + " subsite=" + subsiteId
                + (errorInfo == null ? "" : " " + errorInfo) + (fullLog == null ? "" : "\n" + fullLog));
    }

    public static void writeCrashlyticsDeviceParameters(Context context) {
        Crashlytics.setString("package", context.getPackageName());
        // Manufacturer and model go in one value separated by a space. The sdk value is the API
        // level number as text.
        Crashlytics.setString("device", Build.MANUFACTURER + " " + Build.MODEL);
        Crashlytics.setString("sdk", String.valueOf(Build.VERSION.SDK_INT));
    }
}
