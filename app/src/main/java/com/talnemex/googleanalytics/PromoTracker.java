package com.talnemex.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Sends a promotion broadcast as an event hit (category "cat", action "act": "view" or "click")
 * that carries the promotion: its id "id" and name "labl".
 */
class PromoTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TvTracker.MultipleTracker tracker = TvTracker.getInstance();
        if (tracker == null) return;
        String action = intent.getStringExtra("act");
        tracker.send(tracker.appendCustomFields(new HitBuilders.EventBuilder()
                .setCategory(intent.getStringExtra("cat"))
                .setAction(action)
                .set("&promoa", action)
                .set("&promo1id", intent.getStringExtra("id"))
                .set("&promo1nm", intent.getStringExtra("labl"))).build());
    }
}
