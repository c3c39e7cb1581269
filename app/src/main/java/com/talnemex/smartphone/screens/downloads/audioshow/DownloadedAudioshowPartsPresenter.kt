/*
 * Renders the show's downloaded parts from DownloadsManager whenever downloads change while the
 * view is attached. renew refreshes a download's licence time for the presenter's lifetime, not
 * the view's.
 */
package com.talnemex.smartphone.screens.downloads.audioshow

import android.content.Intent
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.smartphone.screens.downloads.DownloadRow

/** The downloaded parts of the audio show [showId] (none without one), kept up to date. */
class DownloadedAudioshowPartsPresenter(private val showId: String?, @Suppress("unused") private val intent: Intent) :
    MvpPresenter<DownloadedAudioshowPartsView>() {

    override fun onViewAttached() {
        super.onViewAttached()
        // startWith renders once at once instead of waiting for the first change.
        runWhileViewAttached(OnDownloadsChanged.observeChanges().startWith(Unit).toTask { render() })
    }

    fun renew(download: DownloadItem) = runWhilePresenterAlive { DownloadsManager.refreshExpirationTimeFor(download) }

    private fun render() = runWhileViewAttached(RENDER) {
        // With no showId the list is empty, and the view shows its empty message.
        val parts = showId?.let { DownloadsManager.getEpisodes(it) }.orEmpty()
        withView { showParts(parts.map(DownloadRow::of)) }
    }

    private companion object {
        const val RENDER = "render"
    }
}
