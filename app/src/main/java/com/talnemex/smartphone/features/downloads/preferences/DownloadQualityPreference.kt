package com.talnemex.smartphone.features.downloads.preferences

import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.tools.preferences.StringPreference

/** The quality downloads are made in; choosing one also marks it as set ([DownloadQualityIsSetPreference]). */
object DownloadQualityPreference {
    private val preference = StringPreference("download_quality", DownloadQuality.MEDIUM.name)

    val value: DownloadQuality
        get() = DownloadQuality.valueOf(preference.value)

    fun setValue(quality: DownloadQuality) {
        preference.value = quality.name
        DownloadQualityIsSetPreference.value = true
    }
}
