package com.talnemex.smartphone.screens.downloads.main

import com.talnemex.app.Page
import com.talnemex.difflist.WithId
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.smartphone.screens.downloads.DownloadRow

/**
 * The downloads: each movie, and each series whose episodes (or audio show whose parts) are
 * downloaded as one row; kept up to date.
 */
class DownloadsScreenPresenter : MvpPresenter<DownloadsScreenView>() {

    /** A series with downloaded episodes (or an audio show with downloaded parts), listed on its [page]. */
    data class SeriesRow(override val id: String, val name: String?, val episodes: Int, val page: String) : WithId

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached(OnDownloadsChanged.observeChanges().startWith(Unit).toTask { render() })
    }

    fun renew(download: DownloadItem) = runWhilePresenterAlive { DownloadsManager.refreshExpirationTimeFor(download) }

    /** Back leaves the page. */
    fun handleBackPressed(): Boolean = false

    private fun render() = runWhileViewAttached(RENDER) {
        val rows = DownloadsManager.getDownloads().groupBy { it.parentId ?: it.id }.values.map { downloads ->
            val first = downloads.first()
            when (first) {
                is DownloadItem.Episode -> SeriesRow(first.parentId!!, first.seriesName, downloads.size, Page.DOWNLOADED_EPISODES)
                is DownloadItem.AudioshowPart -> SeriesRow(first.parentId!!, first.showName, downloads.size, Page.DOWNLOADED_AUDIOSHOW)
                is DownloadItem.Movie -> DownloadRow.of(first)
            }
        }
        withView { showDownloads(rows) }
    }

    private companion object {
        const val RENDER = "render"
    }
}
