/*
 * Renders a collapsible audio player from two inputs: the content and player state that the
 * presenter passes through show, and the expansion and forced hiding that the fragment owns. show
 * stores both and calls update. update rereads the fragment's flags on every call, so after the
 * fragment changes them it can call update alone. A click on the root expands through the
 * fragment, the collapse button collapses, and play/pause goes to the presenter if one is
 * attached.
 */
package com.talnemex.smartphone.screens.audioshowPlayer

import android.view.ViewGroup
import android.widget.TextView
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setTextResOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.v3.items.PlayableContent

/**
 * The audio player's views (R.layout.fragment_audio_player), shown while it has content and the
 * screen doesn't hide it: collapsed, its title and play/pause; expanded over the screen, also the
 * subtitle and a button that collapses it. A failed stream shows its error and a button to retry.
 */
class AudioPlayerView(inflater: RootViewInflater, private val fragment: AudioPlayerFragment) : MvpView<AudioPlayerPresenter>() {
    private val root = inflater.inflateRootView(R.layout.fragment_audio_player)
    private val title = root.findViewById<TextView>(R.id.title)
    private val subtitle = root.findViewById<TextView>(R.id.subtitle)
    private val message = root.findViewById<TextView>(R.id.message)
    private val playPause = root.findViewById<TextView>(R.id.playPauseStop)
    private val collapse = root.findViewById<TextView>(R.id.collapse)
    private var content: PlayableContent? = null
    /**
     * Starts as InitialLoading with no content, so the first update hides the root.
     */
    private var state: PlayerControllerState = PlayerControllerState.InitialLoading

    init {
        root.setOnClickListener { fragment.setExpanded(true) }
        collapse.setOnClickListener { fragment.setExpanded(false) }
        playPause.setOnClickListener { presenter?.onPlayPauseClick() }
        update()
    }

    fun show(content: PlayableContent?, state: PlayerControllerState) {
        this.content = content
        this.state = state
        update()
    }

    /** Shows the last content and state, expanded or hidden as the fragment is now. */
    fun update() {
        val expanded = fragment.isExpanded
        root.setVisible(content != null && !fragment.forceHidden)
        // Layout params are null until the root has a parent, and then the height is left as is
        // until a later update. Assigning them back makes the view lay out again.
        root.layoutParams?.let {
            it.height = if (expanded) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            root.layoutParams = it
        }
        title.text = content?.title
        subtitle.setTextOrHide(content?.subtitle?.takeIf { expanded })
        collapse.setVisible(expanded)
        val playback = (state as? PlayerControllerState.Playback)?.playback
        val idle = state as? PlayerControllerState.Idle
        message.setTextResOrHide(
            when {
                // An error in the idle state wins over the live label. A paused live stream still
                // shows live.
                idle?.blockingType == PlayerControllerState.BlockingType.PlaybackError -> R.string.playback_error
                playback?.progress is PlayerProgress.Live -> R.string.live
                else -> null
            }
        )
        playPause.setText(
            when {
                // Order matters. Any blocking idle state shows retry, other idle states or paused
                // playback show play, and running non-live playback shows pause. Every other state
                // falls to stop, for example running live playback or InitialLoading.
                idle?.blockingType != null -> R.string.retry
                idle != null || playback?.paused == true -> R.string.audio_player_play
                playback != null && playback.progress !is PlayerProgress.Live -> R.string.audio_player_pause
                else -> R.string.audio_player_stop
            }
        )
    }
}
