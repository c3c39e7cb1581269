/*
 * Shows the rows that the presenter renders in the shared DownloadsList and sets the activity's
 * title on each render. Renewals go back to the presenter.
 */
package com.talnemex.smartphone.screens.downloads.episodes

import androidx.appcompat.app.AppCompatActivity
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.downloads.DownloadRow
import com.talnemex.smartphone.screens.downloads.DownloadsList
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.navigation.Router

/** A series' downloaded episodes, under the series' name. */
class DownloadedEpisodesScreenView(
    inflater: RootViewInflater,
    router: Router,
    private val activity: AppCompatActivity,
    dialogs: ScreenDialogsHolder
) : MvpView<DownloadedEpisodesScreenPresenter>() {
    private val list = DownloadsList(inflater, router, dialogs, { presenter?.renew(it) })

    fun showEpisodes(seriesName: String?, episodes: List<DownloadRow>) {
        // A null name, as when no episodes are left, gives the generic downloads title.
        activity.title = seriesName ?: activity.getString(R.string.downloads_title)
        list.show(episodes)
    }
}
