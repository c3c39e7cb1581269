/*
 * Lists a series' episodes in the shared DownloadsList with DownloadableViewHolder rows. Every
 * click goes to the presenter's onEpisodeClick, which either queues a download or calls open. open
 * reuses DownloadRow.open and sends renewals back to the presenter.
 */
package com.talnemex.smartphone.screens.downloads.series

import androidx.appcompat.app.AppCompatActivity
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.downloads.DownloadRow
import com.talnemex.smartphone.screens.downloads.DownloadableViewHolder
import com.talnemex.smartphone.screens.downloads.DownloadsList
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.navigation.Router

/** A series' episodes to download, each with its download's state or the word to download it. */
class DownloadSeriesView(
    inflater: RootViewInflater,
    private val ctx: AppCompatActivity,
    private val screenDialogsHolder: ScreenDialogsHolder,
    private val router: Router
) : MvpView<DownloadSeriesPresenter>() {
    private val list = DownloadsList(inflater, router, screenDialogsHolder, { presenter?.renew(it) }) {
        // No onDownload is given, so the download word is not a button, and a click anywhere on
        // the row reaches onEpisodeClick.
        register<DownloadSeriesPresenter.EpisodeRow>(R.layout.item_text_row) { view ->
            DownloadableViewHolder(view, { presenter?.onEpisodeClick(it) }, { it.episode.name }, { it.download })
        }
    }

    init {
        // A fallback title; showEpisodes replaces it only with a non-null name.
        ctx.setTitle(R.string.download_series_title)
    }

    fun showEpisodes(seriesName: String?, episodes: List<DownloadSeriesPresenter.EpisodeRow>) {
        seriesName?.let { ctx.title = it }
        list.show(episodes)
    }

    /** Opens an episode's download: plays it or offers to renew it. */
    fun open(download: DownloadRow) = download.open(router, screenDialogsHolder) { presenter?.renew(it) }
}
