package com.talnemex.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.talnemex.app.Page
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.libhud.HudContext
import com.talnemex.libhud.HudPlayer
import com.talnemex.libmediaplayercommon.MediaPlayerCreationHelper
import com.talnemex.libmediaplayercommon.base.player.TalneMexMediaPlayer
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import com.talnemex.libmediaplayercommon.base.states.AbstractMediaPlayerEventsListener
import com.talnemex.utils.lifecycle.LastStartedActivityLink
import com.talnemex.v3.items.ContentIdentity

import java.io.Serializable

object HudHelper {
    private const val HUD_SOURCE_KEY = "hud_source_key"

    /**
     * Instructs this application to exit HUD
     */
    fun resumeMain(context: Context) {
        // The extra marks this broadcast as coming from the HUD, which isHudIntent checks.
        val intent = Intent(Page.RESUME_MAIN).apply {
            putExtra(HUD_SOURCE_KEY, true)
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * @return  current media source ID if a HUD player is present; null otherwise;
     */
    val hudId: String?
        get() = HudPlayer.sourceId.takeIf { HudPlayer.hasHudPlayer }

    /**
     * A null intent or a missing extra gives false.
     */
    fun isHudIntent(intent: Intent?): Boolean = intent?.getBooleanExtra(HUD_SOURCE_KEY, false) ?: false

    fun isHudActive(): Boolean {
        return HudPlayer.isHudActive()
    }

    /**
     * Returns null when no HUD player exists. Otherwise the HUD is always closed: its player is
     * taken over only for a non-empty matching content id, and is released in every other case.
     */
    fun createPlayer(contentId: String?): TalneMexMediaPlayer? {
        var player: TalneMexMediaPlayer? = null
        if (HudPlayer.hasHudPlayer) {
            //if current playing point has id equal to the passed - reuse currently active player
            val hudPlayer = HudPlayer.sourceId
            if (!contentId.isNullOrEmpty() && contentId == hudPlayer) {
                player = HudPlayer.closeHudAndCapturePlayer()
            } else
                HudPlayer.closeHudAndReleasePlayer()

            // Capturing can give null, so a fresh player is created then.
            if (player == null)
                player = MediaPlayerCreationHelper.createMediaPlayer()
            LogTv.d(this, "HudHelper createPlayer player=", player)
        } else
            LogTv.d(this, "HudHelper createPlayer returning null")
        return player
    }

    /**
     * @param identity -  typical content identity
     * @param source - typical stream source returned by streams API
     * @param progress - typical play progress of related stream source
     * @param player - player for intermediate initialization
     * @param restoreIntent - for backward navigation
     * @param previewUri - uri to image is supposed to be preview for promo playback
     * @param needMinimizeApplication - helper flag to specify if the current application is supposed to be minimized
     */
    fun showHud(identity: ContentIdentity,
                source: StreamSource,
                progress: PlayerProgress?,
                player: TalneMexMediaPlayer?,
                restoreIntent: Intent,
                previewUri: String? = null,
                needMinimizeApplication: Boolean = true,
                uiMode: HudContext.HudUiMode = HudContext.HudUiMode.Default,
                extras: Bundle? = null) {
        val activity = LastStartedActivityLink.getActivity()
        var duration = 0
        var position = 0
        // With null or unrecognised progress, duration and position stay 0 and playback starts
        // from the beginning.
        when (progress) {
            is PlayerProgress.Vod -> {
                duration = progress.durationMs
                position = progress.positionMs
            }

            is PlayerProgress.Timeshift -> {
                // For timeshift, the maximum offset and the current offset take the place of
                // duration and position.
                duration = progress.maxOffset
                position = progress.offset
            }

            else -> {
                duration = 0
            }
        }

        restoreIntent.putExtra("item", identity as Serializable)
        Log.d(this, "playMinimized() duration=$duration position=$position")

        // Set before showHUD so the player starts at the saved position.
        source.seekPositionMs = position
        HudPlayer.showHUD(HudContext(source)
                .setReturnIntent(restoreIntent)
                .setPlayer(player)
                .setVodDuration(duration)
                .setImageUri(previewUri)
                .setUiMode(uiMode)
                .setExtras(extras)
                .needMinimizeApplicationOnHudStart(needMinimizeApplication)
                .setEventsListeners(listOf(object : AbstractMediaPlayerEventsListener() {
                    override fun onError(what: Int, extra: Int) {
                        Log.d(this, "onError() what=$what extra=$extra")
                    }

                    override fun onInfo(what: Int, extra: Int) {
                        Log.d(this, "onInfo() what=$what extra=$extra")
                    }
                })))
        //if hud is showed without stopping the current activity - resume main
        if (!needMinimizeApplication)
            resumeMain(activity)
    }
}
