/*
 * Handles a chosen download quality for one movie. It stores the quality as the preference, then
 * queues or starts the download inside the presenter's lifetime.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.v3.items.MovieDetailsItem

internal class DownloadMovieQualityAction(
    private val presenter: OnlinePlayerScreenPresenter,
    private val item: MovieDetailsItem
) : (DownloadQuality) -> Unit {
    override fun invoke(quality: DownloadQuality) {
        // Set right away and unconditionally, before the download block is handed to the
        // presenter.
        DownloadQualityPreference.setValue(quality)
        presenter.runWhilePresenterAlive {
            DownloadsManager.queueOrStartMovieDownload(item)
        }
    }
}
