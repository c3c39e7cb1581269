/*
 * Plays one given piece of content in a PlayerController that has the HUD and ads turned off, and
 * closes the view when playback completes. Each view attach hooks up the player, forwards its
 * states to the view and starts loading the stream. The media session lasts until the presenter
 * ends.
 */
package com.talnemex.smartphone.screens.extravideo

import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.mvp.MvpPresenter
import com.talnemex.smartphone.features.player.PlayerController
import com.talnemex.smartphone.screens.player.state.ControllerStateWithContent
import com.talnemex.utils.SmartphoneListenersCreator
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.items.PlayableContent
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.consumeEach

class ExtraVideoPresenter(private val playableContent: PlayableContent) : MvpPresenter<ExtraVideoView>() {
    val player = PlayerController(
            taskExecutor,
            { content, forChromecast -> streamLoader.loadByContentNoCache(content, forChromecast).await() },
            { stream, content -> SmartphoneListenersCreator.createListeners(stream, content) },
            false,
            onPlaybackComplete = { withView { close() } },
            isHudSupported = false,
            canShowAds = false,
            showToast = ::showToast
    )
    /**
     * Used only inside the player's loader lambda, which reads it when called rather than during
     * construction.
     */
    private val streamLoader = StreamLoader()

    init {
        // The player's media session ends with the presenter.
        runWhilePresenterAlive { try { awaitCancellation() } finally { player.mediaSession.release() } }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        player.onViewAttached()

        // Each state is paired with the fixed content before rendering.
        runWhileViewAttached {
            player.observeState().consumeEach { state ->
                withView { renderState(ControllerStateWithContent(playableContent, state)) }
            }
        }

        // The content is set before the stream load is started.
        player.setContent(playableContent)
        player.loadStreamAndPlay()
    }

    override fun onViewDetached() {
        // The player detaches before the base class, the reverse of the attach order.
        player.onViewDetached()
        super.onViewDetached()
    }

    private fun showToast(text: String, duration: Int) {
        withView { showToast(text, duration) }
    }
}
