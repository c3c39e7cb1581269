/*
 * Adds a SeriesRow row type to the shared DownloadsList, so one list mixes movie downloads with
 * the series and audio-show groups from the presenter. A series row opens the page that the row
 * names, passing the series id. The settings button opens the downloads' settings page.
 */
package com.talnemex.smartphone.screens.downloads.main

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.talnemex.app.Page
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.utils.bundleOf
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.pagemanager.PageManager
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.downloads.DownloadsList
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.navigation.RouterImpl

/** The downloads page: its list, and a button to the downloads' settings. */
class DownloadsScreenView(
    inflater: RootViewInflater,
    router: Router,
    activity: AppCompatActivity,
    dialogs: ScreenDialogsHolder
) : MvpView<DownloadsScreenPresenter>() {
    private val list = DownloadsList(inflater, router, dialogs, { presenter?.renew(it) }) {
        // Series rows reuse DownloadRow's row layout, so both view holders find their title and
        // subtitle in it.
        register<DownloadsScreenPresenter.SeriesRow>(R.layout.item_text_row) { SeriesViewHolder(it) }
    }

    init {
        activity.setTitle(R.string.downloads_title)
        list.view.findViewById<View>(R.id.settingsButton).apply {
            // Shown explicitly here, because the other pages built on screen_downloads never touch
            // this button.
            setVisible(true)
            setOnClickListener { PageManager.getInstance().showPage(Page.DOWNLOADS_SETTINGS, null) }
        }
    }

    fun showDownloads(rows: List<Any>) = list.show(rows)

    /** A series' row: its name and how many episodes are downloaded; choosing it lists them. */
    private class SeriesViewHolder(view: View) : TypedViewHolder<DownloadsScreenPresenter.SeriesRow>(view, { series ->
        PageManager.getInstance().showPage(series.page, bundleOf(RouterImpl.ARG_ID to series.id))
    }) {
        private val title = view.findViewById<TextView>(R.id.title)
        private val subtitle = view.findViewById<TextView>(R.id.subtitle)

        override fun bind(item: DownloadsScreenPresenter.SeriesRow) {
            title.text = item.name
            // The count fills the string's argument; for example, a group of 3 episodes passes 3.
            subtitle.text = itemView.resources.getString(R.string.downloaded_episodes, item.episodes)
        }
    }
}
