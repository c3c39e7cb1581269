package com.talnemex.smartphone.screens.audioshowPlayer

import android.app.Activity
import android.view.SurfaceHolder
import android.widget.Toast
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.libmediaplayercommon.base.player.SurfaceAdapterAbstract
import com.talnemex.libmediaplayercommon.base.player.TalneMexMediaPlayer
import com.talnemex.mvp.MvpPresenter
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.player.PlayerController
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.SmartphoneListenersCreator
import com.talnemex.v3.entities.stream.StreamLoader
import com.talnemex.v3.items.PlayableContent
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.consumeEach

/**
 * Plays audio content (a radio station, an audio show's part) through the app's player: a part
 * that is downloaded from its files, any other content from its stream.
 */
class AudioPlayerPresenter : MvpPresenter<AudioPlayerView>() {
    private var content: PlayableContent? = null
    private var state: PlayerControllerState = PlayerControllerState.InitialLoading
    private val streamLoader = StreamLoader()

    val player = PlayerController(
        taskExecutor = taskExecutor,
        loadStream = { content, _ ->
            DownloadsManager.getStreamIfDownloaded(content.id) ?: streamLoader.loadByContentNoCache(content, false).await()
        },
        createEventListeners = { stream, content -> SmartphoneListenersCreator.createListeners(stream, content) },
        canChromecast = false,
        isHudSupported = false,
        canShowAds = false,
        onPlaybackComplete = {},
        showToast = { text, duration -> Toast.makeText(ApplicationBase.instance, text, duration).show() }
    )

    init {
        player.coroutinePlayer.surfaceCallbacks.onSurfaceCreated(NoPicture)
        // The player's media session ends with the presenter.
        runWhilePresenterAlive { try { awaitCancellation() } finally { player.mediaSession.release() } }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        player.onViewAttached()
        runWhileViewAttached { player.observeState().consumeEach(::show) }
        // The player stops while the screen is away; it plays again when the screen is back.
        if (content != null) player.loadStreamAndPlay()
        show()
    }

    override fun onViewDetached() {
        player.onViewDetached()
        super.onViewDetached()
    }

    fun play(content: PlayableContent) {
        this.content = content
        player.setContent(content)
        if (view != null) player.loadStreamAndPlay()
        show()
    }

    /** Plays again what stopped or failed, pauses or resumes a part, and stops live sound, which can't pause. */
    fun onPlayPauseClick() {
        val playback = (state as? PlayerControllerState.Playback)?.playback
        when {
            state is PlayerControllerState.Idle -> player.loadStreamAndPlay()
            playback != null && playback.progress !is PlayerProgress.Live -> player.togglePlayPause()
            else -> player.stop()
        }
    }

    private fun show(state: PlayerControllerState = this.state) {
        this.state = state
        withView { show(content, state) }
    }

    /** The surface of a player that shows no picture: sound needs none. */
    private object NoPicture : SurfaceAdapterAbstract() {
        override fun getHolder(): SurfaceHolder? = null

        override fun setToPlayer(player: TalneMexMediaPlayer) {}

        override fun recreateSurface(activity: Activity?) {}
    }
}
