package com.talnemex.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Sends an action broadcast ("cat", "act", "labl", "val") as an event hit, with the custom fields.
 */
class EventsTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TvTracker.MultipleTracker tracker = TvTracker.getInstance();
        if (tracker == null) return;
        tracker.send(tracker.appendCustomFields(new HitBuilders.EventBuilder()
                .setCategory(intent.getStringExtra("cat"))
                .setAction(intent.getStringExtra("act"))
                .setLabel(intent.getStringExtra("labl"))
                .setValue(intent.getLongExtra("val", 0L))).build());
    }
}
