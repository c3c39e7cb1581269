package com.talnemex.v3.entities.utils

import android.content.Intent
import com.talnemex.utils.TvLocalBroadcastManager

/** Tells the app, by a local broadcast, that a watch ended, so what shows watch progress can reload it. */
object WatchCompletedEvent {
    const val ACTION = "com.talnemex.tv.watch_completed"

    fun sendEvent() {
        TvLocalBroadcastManager.getInstance().sendBroadcast(Intent(ACTION))
    }
}
