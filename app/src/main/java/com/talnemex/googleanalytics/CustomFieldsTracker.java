package com.talnemex.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the custom dimensions of later hits from a broadcast's extras: dimension index to value
 * template (e.g. "3" to "%GA_CLIENT_ID%").
 */
class CustomFieldsTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TvTracker.MultipleTracker tracker = TvTracker.getInstance();
        if (tracker != null) tracker.setCustomFields(intent.getExtras());
    }
}
