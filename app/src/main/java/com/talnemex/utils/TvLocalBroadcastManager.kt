package com.talnemex.utils

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter

/**
 * The app's in-process broadcasts. The application installs the implementation at start
 * ([init]) and removes it when it ends ([destroy]).
 */
abstract class TvLocalBroadcastManager {

    abstract fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter)

    abstract fun unregisterReceiver(receiver: BroadcastReceiver)

    abstract fun sendBroadcast(intent: Intent): Boolean

    companion object {
        private var instance: TvLocalBroadcastManager? = null

        @JvmStatic
        fun init(manager: TvLocalBroadcastManager) {
            instance = manager
        }

        @JvmStatic
        fun destroy() {
            instance = null
        }

        @JvmStatic
        fun getInstance(): TvLocalBroadcastManager =
            instance ?: throw IllegalStateException("TvLocalBroadcastManager is not initialised")
    }
}
