package com.talnemex.smartphone.screens.downloads.series

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.downloads.DownloadRow
import com.talnemex.smartphone.screens.downloads.DownloadViewHolder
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
        register<DownloadSeriesPresenter.EpisodeRow>(R.layout.item_text_row) { EpisodeViewHolder(it) }
    }

    init {
        ctx.setTitle(R.string.download_series_title)
    }

    fun showEpisodes(seriesName: String?, episodes: List<DownloadSeriesPresenter.EpisodeRow>) {
        seriesName?.let { ctx.title = it }
        list.show(episodes)
    }

    /** Opens an episode's download: plays it or offers to renew it. */
    fun open(download: DownloadRow) = download.open(router, screenDialogsHolder) { presenter?.renew(it) }

    private inner class EpisodeViewHolder(view: View) : TypedViewHolder<DownloadSeriesPresenter.EpisodeRow>(view, { presenter?.onEpisodeClick(it) }) {
        private val state = DownloadViewHolder(view)
        private val title = view.findViewById<TextView>(R.id.title)
        private val subtitle = view.findViewById<TextView>(R.id.subtitle)

        override fun bind(item: DownloadSeriesPresenter.EpisodeRow) {
            if (item.download != null) {
                state.bindItem(item.download)
            } else {
                title.text = item.episode.name
                subtitle.setText(R.string.download)
            }
        }
    }
}
