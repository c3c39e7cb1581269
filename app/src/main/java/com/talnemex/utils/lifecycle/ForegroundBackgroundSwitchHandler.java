package com.talnemex.utils.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Whether the app is in the background: none of its activities is started. The application
 * registers the instance's callbacks at start; until an activity starts, the app counts as in the
 * background.
 */
public final class ForegroundBackgroundSwitchHandler implements Application.ActivityLifecycleCallbacks {

    private static final ForegroundBackgroundSwitchHandler INSTANCE = new ForegroundBackgroundSwitchHandler();

    private int mStartedActivities;
    private final BehaviorSubject<Boolean> mInBackground = BehaviorSubject.create(true);

    public static ForegroundBackgroundSwitchHandler getInstance() {
        return INSTANCE;
    }

    private ForegroundBackgroundSwitchHandler() {
    }

    public synchronized boolean isInBackground() {
        return mStartedActivities == 0;
    }

    /** Whether the app is in the background, now and at each switch. */
    public Observable<Boolean> observeInBackground() {
        return mInBackground.distinctUntilChanged();
    }

    @Override
    public synchronized void onActivityStarted(@NonNull Activity activity) {
        mStartedActivities++;
        mInBackground.onNext(false);
    }

    @Override
    public synchronized void onActivityStopped(@NonNull Activity activity) {
        if (mStartedActivities > 0) mStartedActivities--;
        mInBackground.onNext(isInBackground());
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
