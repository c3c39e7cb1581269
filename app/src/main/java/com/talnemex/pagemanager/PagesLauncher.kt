package com.talnemex.pagemanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the pages that [PageManager.showPage] sends and starts the screen registered for each,
 * with the page's arguments.
 */
class PagesLauncher : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val page = intent.action ?: return
        val start = PageManager.getInstance().createPageIntent(context, page, intent.extras) ?: return
        // Started from the application's context, outside any task of the app's screens.
        context.startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
