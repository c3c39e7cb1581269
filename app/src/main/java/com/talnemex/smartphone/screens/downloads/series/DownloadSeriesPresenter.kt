package com.talnemex.smartphone.screens.downloads.series

import com.talnemex.api.Api
import com.talnemex.difflist.WithId
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.smartphone.screens.downloads.DownloadRow
import com.talnemex.v3.items.EpisodeInSeriesItem
import com.talnemex.v3.items.SeriesDetailsItem

/**
 * The series [seriesId]'s episodes to download: choosing one that has no download queues its
 * download; each shows its download's state, kept up to date.
 */
class DownloadSeriesPresenter(private val seriesId: String) : MvpPresenter<DownloadSeriesView>() {

    /** An episode of the series and its download, if it has one. */
    data class EpisodeRow(val episode: EpisodeInSeriesItem, val download: DownloadRow?) : WithId {
        override val id: String
            get() = episode.id
    }

    private var series: SeriesDetailsItem? = null

    override fun onViewAttached() {
        super.onViewAttached()
        runWhileViewAttached {
            // The series is loaded before the downloads are watched: their changes, as often as a
            // download's progress, would restart its load.
            if (series == null) series = SeriesDetailsItem.fromDto(Api().getSeriesDetails(seriesId).await())
            runWhileViewAttached(OnDownloadsChanged.observeChanges().startWith(Unit).toTask { render() })
        }
    }

    fun onEpisodeClick(row: EpisodeRow) {
        val info = series?.info ?: return
        if (row.download == null) runWhilePresenterAlive { DownloadsManager.queueOrStartEpisodeDownload(info, row.episode) }
        else withView { open(row.download) }
    }

    fun renew(download: DownloadItem) = runWhilePresenterAlive { DownloadsManager.refreshExpirationTimeFor(download) }

    private fun render() = runWhileViewAttached(RENDER) {
        val loaded = series ?: return@runWhileViewAttached
        val downloads = DownloadsManager.getEpisodes(seriesId).associateBy { it.id }
        val rows = loaded.episodes.map { episode -> EpisodeRow(episode, downloads[episode.id]?.let(DownloadRow::of)) }
        withView { showEpisodes(loaded.info.name, rows) }
    }

    private companion object {
        const val RENDER = "render"
    }
}
