package com.talnemex.ad

import com.talnemex.tools.preferences.StringPreference

/** The web ad player's page; blank until the config names one. */
object AdPlayerUrlPreference : StringPreference("ad_player_url", "")
