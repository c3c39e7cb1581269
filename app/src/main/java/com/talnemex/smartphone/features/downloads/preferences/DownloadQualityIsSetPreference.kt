package com.talnemex.smartphone.features.downloads.preferences

import com.talnemex.tools.preferences.BooleanPreference

/** Whether the user chose a download quality; until then each download asks for one. */
object DownloadQualityIsSetPreference : BooleanPreference("download_quality_is_set", false)
