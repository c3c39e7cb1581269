package com.talnemex.libapplication

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hands an intent to every other receiver that the app's manifest declares for its action, in the
 * manifest's order, by calling each one directly (not through a broadcast).
 */
class MultipleBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val query = Intent(intent.action).setPackage(context.packageName)
        context.packageManager.queryBroadcastReceivers(query, 0).forEach { info ->
            if (info.activityInfo.name == MultipleBroadcastReceiver::class.java.name) return@forEach
            val receiver = Class.forName(info.activityInfo.name)
                .getDeclaredConstructor().newInstance() as BroadcastReceiver
            receiver.onReceive(context, intent)
        }
    }
}
