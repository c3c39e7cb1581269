/*
 * Each user change writes its preference, and then render rebuilds the whole view state from the
 * three preferences and the device's storages. The view therefore shows the stored values after
 * every change.
 */
package com.talnemex.smartphone.screens.downloads.settings

import com.talnemex.libapplication.ApplicationBase
import com.talnemex.mvp.MvpPresenter
import com.talnemex.offline.utils.StorageInfo
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.smartphone.features.downloads.preferences.DownloadsStoragePreference
import com.talnemex.smartphone.features.downloads.preferences.DownloadsWifiOnlyPreference

/** Shows the downloads' settings and keeps what the user changes. */
class DownloadsSettingsPresenter : MvpPresenter<DownloadsSettingsView>() {

    override fun onViewAttached() {
        super.onViewAttached()
        // Renders on each attach, so returning to the screen picks up the stored values.
        render()
    }

    fun onStorageClick(storage: StorageInfo) {
        DownloadsStoragePreference.value = storage.path
        render()
    }

    fun onQualitySelected(quality: DownloadQuality) {
        DownloadQualityPreference.setValue(quality)
        render()
    }

    fun onWifiOnlyChanged(wifiOnly: Boolean) {
        DownloadsWifiOnlyPreference.value = wifiOnly
        render()
    }

    private fun render() {
        val context = ApplicationBase.instance
        // An empty storage preference counts as the app's internal files directory, which is the
        // path passed to StorageInfo.all as the selected one.
        val selected = DownloadsStoragePreference.value.ifEmpty { context.filesDir.path }
        withView {
            renderState(DownloadsSettingsView.State(StorageInfo.all(context, selected), DownloadQualityPreference.value, DownloadsWifiOnlyPreference.value))
        }
    }
}
