/*
 * Renders a series' downloaded episodes on attach and on each downloads change, taking the title
 * from the same list. renew runs for the presenter's lifetime, so it outlives the view.
 */
package com.talnemex.smartphone.screens.downloads.episodes

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.smartphone.screens.downloads.DownloadRow

/** The downloaded episodes of the series [seriesId], kept up to date. */
class DownloadedEpisodesScreenPresenter(private val seriesId: String) : MvpPresenter<DownloadedEpisodesScreenView>() {

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(OnDownloadsChanged.observeChanges().startWith(Unit).toTask { render() })
    }

    fun renew(download: DownloadItem) = runWhilePresenterAlive { DownloadsManager.refreshExpirationTimeFor(download) }

    /** Back leaves the page. */
    fun handleBackPressed(): Boolean = false

    private fun render() = runWhileViewAttached(RENDER) {
        val episodes = DownloadsManager.getEpisodes(seriesId)
        // The series name is read from the first download only when it is an Episode. An empty
        // list gives null, and the view falls back to its default title.
        withView { showEpisodes((episodes.firstOrNull() as? DownloadItem.Episode)?.seriesName, episodes.map(DownloadRow::of)) }
    }

    private companion object {
        const val RENDER = "render"
    }
}
