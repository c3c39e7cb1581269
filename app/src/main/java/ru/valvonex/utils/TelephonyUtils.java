/*
 * Turns the device's call-state updates on or off for a given PhoneStateListener; both public
 * methods go through listen and differ only in the event mask they pass to
 * TelephonyManager.listen.
 */
package ru.valvonex.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** The device's phone calls. */
public final class TelephonyUtils {
    private TelephonyUtils() {
    }

    public static void registerPhoneCallStateListener(Context context, PhoneStateListener listener) {
        listen(context, listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static void unregisterPhoneCallStateListener(Context context, PhoneStateListener listener) {
        // LISTEN_NONE as the mask stops this listener's updates.
        listen(context, listener, PhoneStateListener.LISTEN_NONE);
    }

    private static void listen(Context context, PhoneStateListener listener, int events) {
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service, the call does nothing.
        if (manager != null) {
            try {
                manager.listen(listener, events);
            } catch (SecurityException e) {
                // A SecurityException, for example from a missing permission, goes to
                // Assert.nonFatal and never reaches the caller.
                Assert.nonFatal(e);
            }
        }
    }
}
