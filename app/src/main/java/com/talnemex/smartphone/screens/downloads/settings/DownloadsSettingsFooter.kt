package com.talnemex.smartphone.screens.downloads.settings

import com.talnemex.smartphone.features.downloads.DownloadQuality

/** The settings under the storages: the downloads' quality and whether they wait for Wi-Fi. */
data class DownloadsSettingsFooter(val quality: DownloadQuality, val wifiOnly: Boolean) {
    companion object {
        fun from(state: DownloadsSettingsView.State) = DownloadsSettingsFooter(state.quality, state.wifiOnly)
    }
}
