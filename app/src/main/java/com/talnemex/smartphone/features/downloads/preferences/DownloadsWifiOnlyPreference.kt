package com.talnemex.smartphone.features.downloads.preferences

import com.talnemex.tools.preferences.BooleanPreference

/** Whether downloads run on Wi-Fi only; off it they wait in the queue. */
object DownloadsWifiOnlyPreference : BooleanPreference("downloads_wifi_only", false)
