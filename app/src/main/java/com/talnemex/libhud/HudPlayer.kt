package com.talnemex.libhud

import android.content.Intent
import com.talnemex.libmediaplayercommon.MediaPlayerCreationHelper
import com.talnemex.libmediaplayercommon.base.player.TalneMexMediaPlayer
import com.talnemex.utils.lifecycle.LastStartedActivityLink

/**
 * The HUD: playback handed over from a screen goes on in the background with the HUD's player
 * (the one handed over, or a new one for the source) until the app takes it back or closes it.
 */
object HudPlayer {
    private var context: HudContext? = null
    private var player: TalneMexMediaPlayer? = null

    val hasHudPlayer: Boolean
        get() = player != null

    /** The id of the source the HUD plays. */
    val sourceId: String?
        get() = context?.source?.id

    @JvmStatic
    fun isHudActive() = context != null

    fun showHUD(context: HudContext) {
        closeHudAndReleasePlayer()
        this.context = context
        player = context.player ?: MediaPlayerCreationHelper.createMediaPlayer().apply {
            context.eventsListeners.forEach { addMediaPlayerEventsListener(it) }
            setDataSource(context.source)
            prepareAsync()
        }
        context.eventsListeners.takeIf { context.player != null }?.forEach { player?.addMediaPlayerEventsListener(it) }
        if (context.minimizeApplication) {
            LastStartedActivityLink.getActivity()?.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        }
    }

    /** Closes the HUD; its player goes on to the caller. */
    fun closeHudAndCapturePlayer(): TalneMexMediaPlayer? {
        val captured = player
        context?.eventsListeners?.forEach { captured?.removeMediaPlayerEventsListener(it) }
        context = null
        player = null
        return captured
    }

    fun closeHudAndReleasePlayer() {
        closeHudAndCapturePlayer()?.release()
    }
}
