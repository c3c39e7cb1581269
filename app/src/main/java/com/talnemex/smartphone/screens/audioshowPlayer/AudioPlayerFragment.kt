package com.talnemex.smartphone.screens.audioshowPlayer

import androidx.fragment.app.FragmentActivity
import com.talnemex.app.Page
import com.talnemex.kotlin.extensions.utils.bundleOf
import com.talnemex.mvp.CustomMvpLifecycleOwner
import com.talnemex.mvp.MvpFragmentBase
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.pagemanager.PageManager
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.navigation.RouterImpl

/**
 * The main screen's player of audio content ([AudioPlayerPresenter]): hidden until it has some,
 * then collapsed at the bottom (its title and play/pause) or, after a tap, expanded. The screen
 * may force it hidden (while the video player is full screen).
 */
class AudioPlayerFragment : MvpFragmentBase<AudioPlayerPresenter, AudioPlayerView>(), CustomMvpLifecycleOwner {
    private var onExpandedChanged: (Boolean) -> Unit = {}
    private var playerView: AudioPlayerView? = null

    internal var forceHidden = false
        private set

    var isExpanded = false
        private set

    override fun createMvpPresenter() = AudioPlayerPresenter()

    override fun createMvpView(inflater: RootViewInflater, activity: FragmentActivity) =
        AudioPlayerView(inflater, this).also { playerView = it }

    /** Like the main screen's player, it goes on playing while the screen is paused. */
    override fun needKeepMvpActiveOnPause() = true

    override fun onDestroyView() {
        playerView = null
        super.onDestroyView()
    }

    fun setOnExpandedChanged(callback: (Boolean) -> Unit) {
        onExpandedChanged = callback
    }

    fun setForceHide(hide: Boolean) {
        forceHidden = hide
        playerView?.update()
    }

    internal fun setExpanded(expanded: Boolean) {
        if (expanded == isExpanded) return
        isExpanded = expanded
        playerView?.update()
        onExpandedChanged(expanded)
    }

    fun play(content: PlayableContent) {
        mvpPresenter?.play(content)
    }

    companion object {
        /**
         * Plays [content] in the audio player of [activity] when it is the main screen, else in the
         * main screen's, which the player page (with the content as its "item") brings.
         */
        fun play(activity: FragmentActivity?, content: PlayableContent) {
            val fragment = activity?.supportFragmentManager?.findFragmentById(R.id.audioPlayerFragment) as? AudioPlayerFragment
            if (fragment != null) fragment.play(content)
            else PageManager.getInstance().showPage(Page.MAIN_PLAYER, bundleOf(RouterImpl.ARG_ITEM to content))
        }
    }
}
