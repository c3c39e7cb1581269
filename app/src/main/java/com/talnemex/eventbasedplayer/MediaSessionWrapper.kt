/*
 * Connects the player to an Android media session. The constructor builds an active session whose
 * callback forwards skip, play, pause, stop and seek commands to the supplied lambdas or to the
 * player. updateSessionForState sends the player's status and progress back to the session as a
 * PlaybackStateCompat, and setMetadata sends track details. release ends the session.
 */
package com.talnemex.eventbasedplayer

import android.graphics.Bitmap
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.libmediaplayercommon.base.player.utils.setMetadata
import com.talnemex.utils.Log

class MediaSessionWrapper(
    private val player: EventBasedPlayer,
    private val skipToNext: () -> Unit,
    private val skipToPrevious: () -> Unit,
    private val playIfAllowed: () -> Unit,
    private val pauseIfAllowed: () -> Unit,
    private val close: () -> Unit
) {
    /**
     * Null only after release; every use is a safe call, so setMetadata and state updates after
     * release do nothing.
     */
    private var mediaSession: MediaSessionCompat? = null

    init {
        val app = ApplicationBase.instance.applicationContext
        val packName = app.packageName

        MediaSessionCompat(app, packName).apply {
            @Suppress("DEPRECATION")
            setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            setCallback(createMediaSessionCallback())
            isActive = true
            setRatingType(RatingCompat.RATING_NONE)
            // The field is assigned inside apply, after flags, callback, active state and rating
            // type are set.
            this@MediaSessionWrapper.mediaSession = this
        }
    }

    fun setMetadata(
        id: String,
        title: String,
        subtitle: String? = null,
        image: Bitmap? = null,
        duration: Long? = null,
        authors: String? = null,
        trackNumber: Long = 1,
        numberTracks: Long = 1
    ) {
        mediaSession?.setMetadata(
            id,
            title,
            subtitle,
            image,
            duration,
            authors,
            trackNumber,
            numberTracks
        )
    }

    /** Ends the session, so that the system lets go of it, its callback and the player. */
    fun release() {
        mediaSession?.release()
        mediaSession = null
    }

    fun updateSessionForState(status: PlaybackStatus, progress: PlayerProgress?) {
        val sessionState = status.getSessionState()
        // Missing progress is treated like Live, so only skip and stop are advertised.
        val rewindAndPauseAllowed = progress?.rewindAndPauseAllowed ?: false

        val stateBuilder = PlaybackStateCompat.Builder()
            .setActions(sessionState.getAvailableActions(rewindAndPauseAllowed))
        // Timeshift(offset = 30000) is reported at position -30000, and Live or null at -1. Speed
        // is 0 only when paused, so buffering, error and none states still report 1.0.
        stateBuilder.setState(
            sessionState,
            getPlaybackPosition(progress).toLong(),
            if (sessionState == PlaybackStateCompat.STATE_PAUSED) 0.0f else 1.0f
        )

        // The session goes inactive for any status that maps to STATE_NONE, and becomes active
        // again on the next mapped status.
        mediaSession?.isActive = sessionState != PlaybackStateCompat.STATE_NONE
        mediaSession?.setPlaybackState(stateBuilder.build())
    }

    // Timeshift position is reported as a negative offset; -1 means unknown
    private fun getPlaybackPosition(progress: PlayerProgress?): Int = when(progress) {
        is PlayerProgress.Timeshift -> -progress.offset
        is PlayerProgress.Vod -> progress.positionMs
        else -> -1
    }

    /**
     * LOADING, PAUSED, PLAYING and ERROR map directly; every other status becomes STATE_NONE.
     */
    private fun PlaybackStatus.getSessionState() = when (this) {
        PlaybackStatus.LOADING -> PlaybackStateCompat.STATE_BUFFERING
        PlaybackStatus.PAUSED -> PlaybackStateCompat.STATE_PAUSED
        PlaybackStatus.PLAYING -> PlaybackStateCompat.STATE_PLAYING
        PlaybackStatus.ERROR -> PlaybackStateCompat.STATE_ERROR
        else -> PlaybackStateCompat.STATE_NONE
    }

    private fun createMediaSessionCallback(): MediaSessionCallback =
        MediaSessionCallback()

    /**
     * The receiver is the session state. For example, PLAYING with Vod progress gives skip next
     * and previous, stop, seek, play/pause and PAUSE. PAUSED gives PLAY instead of PAUSE, and Live
     * progress gives only skip and stop.
     */
    private fun Int.getAvailableActions(rewindAndPauseAllowed: Boolean): Long {
        return if (rewindAndPauseAllowed) {
            PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                    PlaybackStateCompat.ACTION_STOP or
                    PlaybackStateCompat.ACTION_SEEK_TO or
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    if (this == PlaybackStateCompat.STATE_PLAYING) {
                        PlaybackStateCompat.ACTION_PAUSE
                    } else {
                        PlaybackStateCompat.ACTION_PLAY
                    }
        } else {
            PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                    PlaybackStateCompat.ACTION_STOP
        }
    }

    /**
     * Inner, so it can reach the wrapper's lambdas, player and mediaSession.
     */
    private inner class MediaSessionCallback : MediaSessionCompat.Callback() {

        override fun onSkipToNext() {
            super.onSkipToNext()
            Log.d(this, "onSkipToNext")
            skipToNext()
        }

        override fun onSkipToPrevious() {
            super.onSkipToPrevious()
            Log.d(this, "onSkipToPrevious")
            skipToPrevious()
        }

        override fun onPause() {
            super.onPause()
            Log.d(this, "onPause")
            pauseIfAllowed()
        }

        override fun onStop() {
            super.onStop()
            Log.d(this, "onStop")
            // The session is only marked inactive here, not released, so it remains until
            // release() is called.
            mediaSession?.isActive = false
            close()
        }

        override fun onPlay() {
            super.onPlay()
            Log.d(this, "onPlay")
            playIfAllowed()
        }

        override fun onSeekTo(pos: Long) {
            super.onSeekTo(pos)
            Log.d(this, "onSeekTo")
            // toInt keeps only the low 32 bits, so positions above Int.MAX_VALUE milliseconds
            // wrap.
            player.seekTo(pos.toInt())
        }
    }

}
