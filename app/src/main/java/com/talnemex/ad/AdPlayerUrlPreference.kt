package com.talnemex.ad

import android.content.SharedPreferences
import com.talnemex.tools.preferences.StringPreference
import com.talnemex.utils.ConfigManager

/** The web ad player's page: the one set here, else the config's. */
object AdPlayerUrlPreference : StringPreference("ad_player_url", "") {
    override fun read(preferences: SharedPreferences, key: String, default: String) =
        super.read(preferences, key, default).ifBlank { ConfigManager.getInstance().config.adPlayerUrl }
}
