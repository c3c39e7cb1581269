/*
 * Keeps a weak link to the activity that started last, set by the callbacks and read through
 * getActivity. Only start and destroy events touch the link; the weak reference lets a gone
 * activity be collected, so getActivity can return null.
 */
package com.talnemex.utils.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * The activity of the app that started last and is not destroyed yet (null when none is). The
 * application registers {@link #CALLBACKS} at start.
 */
public final class LastStartedActivityLink {

    /**
     * Starts empty, so getActivity returns null until some activity starts.
     */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    public static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            sActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            // Clears only when the destroyed activity is the one held: if A starts, then B starts,
            // destroying A leaves B linked.
            if (sActivity.get() == activity) {
                sActivity = new WeakReference<>(null);
            }
        }
    };

    private LastStartedActivityLink() {
    }

    public static Activity getActivity() {
        return sActivity.get();
    }
}
