package com.talnemex.smartphone.screens.audioshowDetails

import android.content.Intent
import com.talnemex.api.Api
import com.talnemex.difflist.WithId
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.smartphone.screens.downloads.DownloadRow
import com.talnemex.v3.dto.AudioshowDto
import com.talnemex.v3.dto.ContentDto
import com.talnemex.v3.items.PlayableContent
import kotlinx.coroutines.awaitCancellation

/**
 * The audio show [showId] (a page opened again may switch it) and its parts: choosing a part plays
 * it in the main screen's audio player; a part can be downloaded, and each shows its download's
 * state, kept up to date.
 */
class AudioshowDetailsPresenter(showId: String, @Suppress("unused") private val intent: Intent) :
    MvpPresenter<AudioshowDetailsView>() {

    /** A part of the show, as the audio player plays it, and its download, if it has one. */
    data class PartRow(val part: PlayableContent, val download: DownloadRow?) : WithId {
        override val id: String
            get() = part.id
    }

    var showId: String = showId
        private set

    private var show: AudioshowDto? = null

    override fun onViewAttached() {
        super.onViewAttached()
        load()
    }

    fun setShowId(id: String) {
        if (id == showId) return
        showId = id
        show = null
        load()
    }

    fun onPartClick(row: PartRow) = withView { play(row.part) }

    fun onDownloadClick(row: PartRow) {
        val loaded = show ?: return
        if (row.download == null) runWhilePresenterAlive { DownloadsManager.queueOrStartAudioshowPartDownload(loaded, row.part) }
    }

    /** Loads the show once, then watches its parts' downloads: their changes would restart the load. */
    private fun load() = runWhileViewAttached(LOAD) {
        if (show == null) show = Api().getAudioshow(showId).await()
        val downloads = OnDownloadsChanged.observeChanges().startWith(Unit).toTask { render() }.start()
        try {
            awaitCancellation()
        } finally {
            downloads.unsubscribe()
        }
    }

    private fun render() = runWhileViewAttached(RENDER) {
        val loaded = show ?: return@runWhileViewAttached
        val downloads = DownloadsManager.getEpisodes(loaded.id).associateBy { it.id }
        val rows = loaded.parts.orEmpty().map { PartRow(playable(loaded, it), downloads[it.id]?.let(DownloadRow::of)) }
        withView { showShow(loaded.name, loaded.description, rows) }
    }

    /** A part under the show's name and image. */
    private fun playable(show: AudioshowDto, part: ContentDto) = PlayableContent(
        part.id, part.name, PlayableContent.Type.AUDIOSHOW_PART, part.id,
        imageUrl = show.images?.firstOrNull(), description = show.name, parentId = show.id
    )

    private companion object {
        const val LOAD = "load"
        const val RENDER = "render"
    }
}
