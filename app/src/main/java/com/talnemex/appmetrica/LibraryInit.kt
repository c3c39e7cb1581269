/*
 * On any broadcast, activates AppMetrica with the API key from resources and turns on activity
 * auto-tracking. It then registers the ecommerce and event receivers with the local broadcast
 * manager under the two action strings below.
 */
package com.talnemex.appmetrica

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.utils.TvLocalBroadcastManager
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class LibraryInit : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        ApplicationBase.instance.apply {
            YandexMetrica.activate(this, YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_api_key)).build())
            YandexMetrica.enableActivityAutoTracking(this)
        }

        // Registration happens after activation, so the first forwarded broadcast already reaches
        // an activated library.
        TvLocalBroadcastManager.getInstance().run {
            registerReceiver(AppMetricaEcommerceHandler(), IntentFilter(INTENT_FILTER_ECOMMERCE_V4))
            registerReceiver(AppMetricaEventsTracker(), IntentFilter(INTENT_FILTER_ACTION))
        }
    }

    /**
     * Senders must broadcast with these exact action strings through the local broadcast manager
     * to reach the receivers.
     */
    companion object {
        private const val INTENT_FILTER_ACTION = "if_analytics_action"
        private const val INTENT_FILTER_ECOMMERCE_V4 = "if_analytics_ecommerce_v4"
    }
}
