/*
 * Reports one AppMetrica event, named by the "act" extra or "" if it is missing. Its parameters
 * are nested as category, then label, then value, and a missing "val" gives 0.
 */
package com.talnemex.appmetrica

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.yandex.metrica.YandexMetrica

/**
 * Transmits data to yandex appmetrica
 */
internal class AppMetricaEventsTracker : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val category = mapOf(intent.getStringExtra("cat") to mapOf(intent.getStringExtra("labl") to intent.getLongExtra("val", 0L)))
        YandexMetrica.reportEvent(intent.getStringExtra("act").orEmpty(), category)
    }
}
