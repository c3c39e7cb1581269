package com.talnemex.advertisement

import com.talnemex.tools.preferences.StringPreference
import com.talnemex.utils.ConfigManager

/**
 * Ad settings from the config: the VAST server ([serverPreference]: blank for the config's
 * "ads_path"), how long a VAST may take to resolve and whether VPAID uses the local CDN.
 */
class AdSettings private constructor() {
    val serverPreference = StringPreference("ad_vast_server", "")

    val server: String
        get() = serverPreference.value.ifBlank { ConfigManager.getInstance().config.adsPath }

    val vastResolvingTimeoutMs: Long
        get() = ConfigManager.getInstance().config.adVastResolvingTimeoutMs

    val localCdn: Boolean
        get() = ConfigManager.getInstance().config.adContentLocalCdn

    companion object {
        private val instance = AdSettings()

        @JvmStatic
        fun getInstance() = instance
    }
}
