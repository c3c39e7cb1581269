/*
 * Passes the given callbacks straight to the application's registration and keeps no state; the
 * private constructor stops instances.
 */
package com.talnemex.utils.lifecycle;

import android.app.Application;

/** Registers activity lifecycle callbacks on the application. */
public final class ActivityLifecycleCompat {

    private ActivityLifecycleCompat() {
    }

    public static void registerActivityLifecycleCallbacks(Application application,
                                                          Application.ActivityLifecycleCallbacks callbacks) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }
}
