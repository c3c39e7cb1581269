/*
 * Reads the four extras straight into one timing hit and sends it on the current shared tracker.
 */
package com.talnemex.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Sends a timing broadcast ("cat", "var", "val" in ms, "labl") as a timing hit.
 */
class TimingsTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TvTracker.MultipleTracker tracker = TvTracker.getInstance();
        // With no tracker yet, the timing is dropped.
        if (tracker == null) return;
        // Unlike the event and screen hits, this one carries no custom fields; a missing "val"
        // counts as 0 ms.
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory(intent.getStringExtra("cat"))
                .setVariable(intent.getStringExtra("var"))
                .setValue(intent.getLongExtra("val", 0L))
                .setLabel(intent.getStringExtra("labl")).build());
    }
}
