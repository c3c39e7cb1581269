package com.talnemex.host;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Host part: on a device each start of the app has its own LocalBroadcastManager, as it is one per
 * process; Robolectric starts an application per test in one process, so this shadow gives each
 * application its own, and receivers registered by earlier tests' apps don't hear later ones.
 */
@Implements(LocalBroadcastManager.class)
public class ShadowLocalBroadcastManager {
    private static final Map<Context, LocalBroadcastManager> managers = new WeakHashMap<>();

    @Implementation
    protected static LocalBroadcastManager getInstance(Context context) {
        synchronized (managers) {
            return managers.computeIfAbsent(context.getApplicationContext(), app -> ReflectionHelpers.callConstructor(
                    LocalBroadcastManager.class, ClassParameter.from(Context.class, app)));
        }
    }
}
