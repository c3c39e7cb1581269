package ru.valvonex.logging;

import android.content.Context;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

/** Puts the device's parameters beside the crash reports. */
public final class DeviceParametersLogger {
    private DeviceParametersLogger() {
    }

    public static void writeCrashlyticsDeviceParameters(Context context) {
        Crashlytics.setString("package", context.getPackageName());
        Crashlytics.setString("device", Build.MANUFACTURER + " " + Build.MODEL);
        Crashlytics.setString("sdk", String.valueOf(Build.VERSION.SDK_INT));
    }
}
