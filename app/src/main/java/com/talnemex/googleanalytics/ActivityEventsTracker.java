package com.talnemex.googleanalytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Sends a screen view, named after the activity's class, each time an activity starts.
 */
class ActivityEventsTracker implements Application.ActivityLifecycleCallbacks {
    /** The hits go through TvTracker, so the context that LibraryInit gives is not kept. */
    ActivityEventsTracker(Context context) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        TvTracker.MultipleTracker tracker = TvTracker.getInstance();
        if (tracker == null) return;
        tracker.setScreenName(activity.getClass().getSimpleName());
        tracker.send(tracker.appendCustomFields(new HitBuilders.ScreenViewBuilder()).build());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
