package com.talnemex.player.analytics.v2.data

/** The kind of device that the player analytics report, by its name in lower case. */
enum class PlayerAnalyticsDeviceType {
    MOBILE, TABLET, STB, SMARTTV, OTHER
}
