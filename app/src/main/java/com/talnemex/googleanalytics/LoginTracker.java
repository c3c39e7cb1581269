package com.talnemex.googleanalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On sign-in or sign-out, rebuilds the trackers with the user's id ("uid"; none after sign-out).
 */
class LoginTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TvTracker.recreateInstance(intent.getStringExtra("uid"));
    }
}
