/*
 * Forwards registering, unregistering and sending broadcasts to an androidx LocalBroadcastManager,
 * so it can serve as the implementation installed through TvLocalBroadcastManager.init.
 */
package com.talnemex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/** [TvLocalBroadcastManager] on androidx's [LocalBroadcastManager]. */
class TvDefaultLocalBroadcastManager private constructor(
    private val manager: LocalBroadcastManager
) : TvLocalBroadcastManager() {

    override fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) =
        manager.registerReceiver(receiver, filter)

    override fun unregisterReceiver(receiver: BroadcastReceiver) = manager.unregisterReceiver(receiver)

    override fun sendBroadcast(intent: Intent): Boolean = manager.sendBroadcast(intent)

    companion object {
        // Each call builds a new wrapper, but all of them wrap the single per-process
        // LocalBroadcastManager, so receivers registered through any wrapper get the same
        // broadcasts.
        @JvmStatic
        fun getInstance(context: Context): TvDefaultLocalBroadcastManager =
            TvDefaultLocalBroadcastManager(LocalBroadcastManager.getInstance(context))
    }
}
