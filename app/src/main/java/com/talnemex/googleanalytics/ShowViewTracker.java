package com.talnemex.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Sends a screen view for a view broadcast, whose data names the view ("SCHEME_viewname:Main").
 */
class ShowViewTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TvTracker.MultipleTracker tracker = TvTracker.getInstance();
        if (tracker == null || intent.getData() == null) return;
        tracker.setScreenName(intent.getData().getSchemeSpecificPart());
        tracker.send(tracker.appendCustomFields(new HitBuilders.ScreenViewBuilder()).build());
    }
}
