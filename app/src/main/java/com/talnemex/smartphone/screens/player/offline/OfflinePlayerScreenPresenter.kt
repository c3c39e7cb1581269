/*
 * Plays already downloaded content offline through a PlayerController that takes streams only from
 * DownloadsManager, with Chromecast, HUD and ads turned off. On view attach, the presenter hands
 * the attach to the player and collects player states while the view stays attached, re-rendering
 * each one together with the current content. Alongside, it looks up the download for contentId,
 * builds a PlayableContent from it, sets that on the player and starts playback. The media session
 * is released when the presenter's scope ends.
 */
package com.talnemex.smartphone.screens.player.offline

import com.talnemex.app.TvApplication
import com.talnemex.mvp.MvpPresenter
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.player.PlayerController
import com.talnemex.smartphone.screens.player.state.ControllerStateWithContent
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.SmartphoneListenersCreator
import com.talnemex.v3.items.PlayableContent
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.consumeEach

/**
 * contentId is the download id that is looked up in DownloadsManager.
 */
class OfflinePlayerScreenPresenter(
    private var contentId: String
) : MvpPresenter<OfflinePlayerScreenView>() {

    /**
     * Stays null until a download matching contentId is found, and renders stay null-content until
     * then.
     */
    private var playableContent: PlayableContent? = null
    /**
     * Starts as InitialLoading, so a render before the first player emission shows loading.
     */
    private var playerState: PlayerControllerState = PlayerControllerState.InitialLoading
    val player = PlayerController(
        taskExecutor = taskExecutor,
        createEventListeners = { stream, playableContent ->
            SmartphoneListenersCreator.createListeners(stream, playableContent)
        },
        canChromecast = false,
        isHudSupported = false,
        canShowAds = false,
        onPlaybackComplete = { withView { close() } },
        // Streams are only taken from already downloaded content
        loadStream = { content, _ -> DownloadsManager.getStreamIfDownloaded(content.id)!! },
        showToast = ::showToast
    )

    init {
        // The player's media session ends with the presenter.
        runWhilePresenterAlive { try { awaitCancellation() } finally { player.mediaSession.release() } }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        player.onViewAttached()
        runWhileViewAttached {
            // Each state is stored and the whole UI state re-rendered, paired with the latest
            // playableContent.
            player.observeState().consumeEach {
                playerState = it
                updateUiState()
            }
        }

        runWhilePresenterAlive(DownloadsManager) {
            val download = DownloadsManager.getDownload(contentId)
            // When no download exists for contentId, no content is set and playback never starts.
            if (download != null) {
                // Only Movie and Episode downloads map to a type, and any other kind throws;
                // description is filled for episodes only, otherwise null.
                playableContent = PlayableContent(
                    id = download.id,
                    name = download.name,
                    type = when (download) {
                        is DownloadItem.Movie -> PlayableContent.Type.MOVIE
                        is DownloadItem.Episode -> PlayableContent.Type.EPISODE
                        else -> error("Not supported download type")
                    },
                    contentId = download.id,
                    allowedDrm = download.streamInfo.allowedDrm,
                    imageUrl = download.preview,
                    description = (download as? DownloadItem.Episode)?.seasonNumberWithEpisode(
                        TvApplication.instance.resources
                    ),
                    parentId = download.parentId
                )

                player.setContent(playableContent)
                player.loadStreamAndPlay()
            }
        }
    }

    override fun onViewDetached() {
        player.onViewDetached()
        super.onViewDetached()
    }

    private fun showToast(text: String, duration: Int) {
        withView { showToast(text, duration) }
    }

    /**
     * Always consumes the back press and closes the screen.
     */
    fun handleBackPressed(): Boolean {
        close()
        return true
    }

    private fun updateUiState() {
        withView {
            renderState(ControllerStateWithContent(playableContent, playerState))
        }
    }

    private fun close() {
        withView { close() }
    }
}
