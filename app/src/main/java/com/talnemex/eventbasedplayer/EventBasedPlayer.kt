/*
 * Drives one stream at a time, through either a freshly created media player or a DVB tuner, and
 * reports every state change through abstract PlayerEvent channels that subclasses supply. load
 * records a Content and starts playback, but a player is only built once a surface exists, so
 * onSurfaceCreated restarts with the stored content and onSurfaceDestroyed tears the player down.
 * Seeks are serialized with seekInProgress and pendingSeekPosition, and onSeekComplete chains the
 * next seek or a deferred resume. Player and DVB callbacks come back through
 * mediaPlayerEventsListener and dvbCallback. Releasing the player records its position per stream
 * id, so reloading the same stream resumes there.
 */
package com.talnemex.eventbasedplayer

import android.graphics.PixelFormat
import android.media.AudioManager

import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerBandwidth
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.libmediaplayercommon.base.player.DvbManager
import com.talnemex.libmediaplayercommon.base.player.IMediaPlayer
import com.talnemex.libmediaplayercommon.base.player.PlayerQOS
import com.talnemex.libmediaplayercommon.base.player.PlayerTrackInfo
import com.talnemex.libmediaplayercommon.base.player.TalneMexMediaPlayer
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import com.talnemex.libmediaplayercommon.base.player.SurfaceAdapter
import com.talnemex.libmediaplayercommon.base.player.SurfaceAdapterAbstract
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerPreferencesHelper
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerUtils
import com.talnemex.libmediaplayercommon.base.states.AbstractMediaPlayerEventsListener
import com.talnemex.libmediaplayercommon.base.states.IMediaPlayerEventsListener
import com.talnemex.utils.Log
import com.talnemex.utils.LogTv
import com.talnemex.utils.lifecycle.LastStartedActivityLink

@Suppress("EXPERIMENTAL_API_USAGE")
abstract class EventBasedPlayer(
    private val createMediaPlayer: () -> TalneMexMediaPlayer,
    private val reloadStreamAndRestart: () -> Unit,
    private val doWhenCompleted: () -> Unit = {}
) {
    // The stream currently loaded; startPlayerInternal reads it, and onReleased clears it so
    // play() has nothing to restart after a release.
    private var content: Content? = null

    var player: TalneMexMediaPlayer? = null
        private set

    private var isDvbMode = false
    private var surface: SurfaceAdapterAbstract? = null

    protected abstract val onContentChanged: PlayerEvent<Content>
    protected abstract val onStatusChanged: PlayerEvent<PlaybackStatus>
    protected abstract val onTracksChanged: PlayerEvent<List<PlayerTrackInfo>>

    protected abstract val onSeekChangedOrCompleted: PlayerEvent<Unit>
    protected abstract val onSelectedBitrateChanged: PlayerEvent<Int>

    protected abstract val onBitrateChanged: PlayerEvent<Int>
    protected abstract val onBufferLengthMsChanged: PlayerEvent<Int>
    protected abstract val onIsBufferingChanged: PlayerEvent<Boolean>
    protected abstract val onTimedTextChanged: PlayerEvent<String?>

    protected abstract val onIsDvbModeChanged: PlayerEvent<Boolean>
    protected abstract val onSurfaceSizeChanged: PlayerEvent<Size>

    protected abstract val onVideoSizeChanged: PlayerEvent<Size>
    protected abstract val onPrepared: PlayerEvent<Unit>

    // Target of the last issued seek; getPlaybackPosition reports it in preference to the player's
    // own position until a resume or a completed unpaused seek clears it.
    private var currentSeekPosition: Int? = null
    // Only the most recent seek requested while another is running is kept; earlier ones are
    // overwritten.
    private var pendingSeekPosition: Int? = null
    private var seekInProgress = false
    private var resumeWhenSeekCompleted = false
    private var currentStatus: PlaybackStatus = PlaybackStatus.IDLE

    // Written by releasePlayerInternal together with lastPlayedId, and read by load to resume the
    // same stream id at this position.
    private var lastPlayedPosition: Int? = null
    private var lastPlayedId: String? = null

    /** @return true if playback was resumed or content exists */
    fun playIfContentLoaded(): Boolean {
        // A deferred resume during a seek counts as success, so content is only restarted when
        // there is no player at all.
        return resumeInternal() ||
                content?.let { startPlayerInternal(it) } != null
    }

    fun load(
        source: StreamSource,
        dvbPosition: Int? = null,
        autoplay: Boolean = false,
        eventsListeners: List<IMediaPlayerEventsListener> = emptyList()
    ) {
        source.apply {
            // The check runs before startPlayerInternal, so it sees the position that an earlier
            // release recorded. The release inside startPlayerInternal still sees the previous
            // content, because this.content is assigned only afterwards.
            if (lastPlayedPosition != null && lastPlayedId == source.getId()) {
                setSeekPositionMs(lastPlayedPosition!!)
            }
        }
        val content = Content(
            source = source, dvbPosition = dvbPosition, autoplay = autoplay, eventsListeners = eventsListeners
        )
        startPlayerInternal(content)
        this.content = content
        onContentChanged.send(content)
    }

    fun play() = ThreadUtils.runOnUiThread {
        LogTv.d(this@EventBasedPlayer, "play")
        // Resume the existing player if there is one, otherwise rebuild it from the stored
        // content.
        if (resumeInternal() == false) {
            content?.let { startPlayerInternal(it) }
        }
    }

    fun seekTo(positionMs: Int) = ThreadUtils.runOnUiThread {
        // For example, seekTo(10000) starts a seek, then seekTo(20000) and seekTo(30000) arrive
        // before it completes: pending ends as 30000, and onSeekComplete seeks straight there,
        // skipping 20000.
        if (seekInProgress) {
            pendingSeekPosition = positionMs
        } else {
            // A new seek cancels any resume that was queued behind the previous one.
            resumeWhenSeekCompleted = false
            player?.let {
                seekInProgress = true
                seekAsyncInternal(it, positionMs)
            }
        }

        // Sent even when the seek was only queued, so listeners can refresh the position reported
        // by getPlaybackPosition.
        onSeekChangedOrCompleted.send(Unit)
    }

    fun setVolume(volume: Float) = ThreadUtils.runOnUiThread {
        player?.setVolume(volume, volume)
    }

    private fun resumeInternal(): Boolean {
        // While a seek is running, resuming is postponed until onSeekComplete, yet it is reported
        // as handled.
        if (seekInProgress) {
            resumeWhenSeekCompleted = true
            return true
        } else {
            // Clearing the seek target makes getPlaybackPosition fall back to the player's live
            // position.
            currentSeekPosition = null
            player?.apply {
                resumeAsync()
                onStatusChanged(PlaybackStatus.PLAYING)
            }
            return player != null
        }
    }

    fun pause() {
        LogTv.d(this, "pause")
        ThreadUtils.runOnUiThread {
            player?.apply {
                pauseAsync()
                onStatusChanged(PlaybackStatus.PAUSED)
            }
        }
    }

    // Detaches only this class's own QOS, timed-text and event listeners; the listeners passed in
    // with content are removed separately in releasePlayerInternal.
    fun unbindPlayerListeners() {
        player?.apply {
            setOnQOSListener(null)
            setOnTimedTextListener(null)
            removeMediaPlayerEventsListener(mediaPlayerEventsListener)
        }
    }

    fun release() = ThreadUtils.runOnUiThread {
        releaseAndSetStatus(PlaybackStatus.IDLE)
    }

    fun getPlaybackPosition(): Int {
        // Order of preference: the queued seek, then the issued seek target, then the player's
        // position, and -1 when no player exists.
        return pendingSeekPosition ?: currentSeekPosition ?: player?.getCurrentPosition() ?: -1
    }

    // Chosen from the duration: 0 gives null, -1 means live, any other negative value means
    // timeshift, and a positive value means VOD. For example, duration -3600000 with position
    // -60000 gives Timeshift(offset 60000, maxOffset 3600000). With no player the duration counts
    // as 0, so the result is null.
    fun getProgress(position: Int, bufferLength: Int): PlayerProgress? {
        val duration = player?.getDuration() ?: 0
        return when {
            duration == 0 -> null
            duration == -1 -> PlayerProgress.Live(bufferedMs = bufferLength)
            duration < 0 -> PlayerProgress.Timeshift(
                offset = Math.abs(position),
                maxOffset = Math.abs(duration),
                bufferedMs = bufferLength
            )
            else -> PlayerProgress.Vod(
                positionMs = position,
                durationMs = duration,
                bufferedMs = bufferLength
            )
        }
    }

    fun onSurfaceCreated(surface: SurfaceAdapterAbstract) {
        this.surface = surface
        // Playback waits for a surface, so content loaded before this call starts only now.
        content?.let(::startPlayerInternal)
    }

    fun onSurfaceSizeChanged(size: Size) {
        onSurfaceSizeChanged.send(size)
    }

    fun onSurfaceDestroyed(hudActive: Boolean = false) {
        surface = null
        // hudActive keeps the player object itself alive but still detaches it from this class.
        releasePlayerInternal(hudActive)
        onSurfaceSizeChanged(Size(0, 0))
    }

    fun setBandwidth(bandwidth: PlayerBandwidth) {
        // Stored first so players created later pick the same value in startPlayerPlayback.
        PlayerPreferencesHelper.setBandwidthValue(bandwidth.bitrate)
        player?.selectBandwidth(bandwidth.bitrate, PlayerPreferencesHelper.getBandwidthLimit())
        onSelectedBitrateChanged.send(bandwidth.bitrate)
    }

    fun setLanguage(language: PlayerLanguage) {
        when (language.type) {
            PlayerLanguage.Type.AUDIO -> {
                PlayerPreferencesHelper.setAudioTrackDefaultLanguage(language.code)
                // Subtitles follow the audio choice: the timed-text track whose name equals the
                // audio track name, or UNDETERMINED when none matches or there is no player.
                val subtitles = getSubtitlesDefaultByAudio(language.trackName)
                PlayerPreferencesHelper.setTimedTextTrackDefaultLanguage(subtitles)
                player?.selectLanguage(language.code, subtitles)
                onTracksChanged()
            }
            PlayerLanguage.Type.SUBTITLES -> {
                PlayerPreferencesHelper.setTimedTextTrackDefaultLanguage(language.code)
                // Keeps the stored audio preference and changes only the subtitle language.
                player?.selectLanguage(PlayerPreferencesHelper.getAudioTrackDefaultLanguage(), language.code)
                onTracksChanged()
            }
        }
    }

    // Returns the language of the first matching timed-text track.
    private fun getSubtitlesDefaultByAudio(audioLanguageTrackName: String): String {
        return player?.getTracks()?.find {
            it.isTimedTextTrack && it.name == audioLanguageTrackName
        }?.language ?: PlayerPreferencesHelper.UNDETERMINED
    }

    private fun startPlayerInternal(content: Content) {
        // LOADING is emitted before anything else, even when no surface exists yet and nothing
        // further starts.
        onStatusChanged(PlaybackStatus.LOADING)
        // Both the player and DVB are torn down first, so that at most one playback path is
        // active.
        releasePlayerInternal()
        releaseDvbInternal()

        val surface = surface

        // DVB takes precedence; the media player is built only when DVB did not start.
        if (surface != null && startDvbPlayback(content, surface).not()) {
            startPlayerPlayback(content = content, surface = surface)
        }
    }

    private fun startDvbPlayback(content: Content, surface: SurfaceAdapterAbstract): Boolean {
        val isDvbAvailable = DvbManager.getInstance().isAvailable
        // DVB is used only when it is available, the content carries a dvbPosition, the signal is
        // present and the manager has that position. connect() is still called when the last two
        // checks fail.
        val dvbPosition = if (!isDvbAvailable
            || content.dvbPosition == null
        ) {
            null
        } else {
            DvbManager.getInstance().connect(dvbCallback)
            if (!DvbManager.getInstance().isSignalLost
                && DvbManager.getInstance().hasContent(content.dvbPosition)
            ) {
                content.dvbPosition
            } else {
                null
            }
        }
        val needsStartDvb = dvbPosition != null

        if (needsStartDvb) {
            // The pixel format is set only for SurfaceAdapter, and only on the SDK ranges tested
            // below; other versions keep the holder's format.
            if (surface is SurfaceAdapter) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    surface.holder.setFormat(258)
                } else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP ||
                    android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                ) {
                    surface.holder.setFormat(PixelFormat.RGBA_8888)
                }
            }
            setDvbMode(true)
            DvbManager.getInstance().startPlay(dvbPosition!!)
        } else if (isDvbAvailable) {
            DvbManager.getInstance().stopPlay()
        }

        return needsStartDvb
    }

    private fun onDvbStartPlay() {
        // A DVB start that arrives after DVB mode was left, for example after a release, restarts
        // the stream instead of reporting PLAYING.
        if (isDvbMode) {
            onStatusChanged(PlaybackStatus.PLAYING)
        } else {
            reloadStreamAndRestart()
        }
    }

    private fun onDvbSignalLost() {
        reloadStreamAndRestart()
    }

    private fun startPlayerPlayback(content: Content, surface: SurfaceAdapterAbstract) {
        // The factory may hand back a player that is already prepared; the branches below handle a
        // fresh, a completed or a prepared player.
        val newPlayer = createMediaPlayer()
        newPlayer.setScreenOnWhilePlaying(true)
        surface.setToPlayer(newPlayer)

        LogTv.d(this@EventBasedPlayer, "player prepared=", newPlayer.isPrepared(), ", status = ", currentStatus)

        newPlayer.setOnQOSListener(PlayerQOS.IMediaPlayerQOSListener { qos ->
            onBufferLengthMsChanged.send(qos.mBufferLengthMsec)
        })
        newPlayer.setOnTimedTextListener(IMediaPlayer.OnTimedTextListener { player, text ->
            onTimedTextChanged.send(text)
        })
        newPlayer.addMediaPlayerEventsListener(mediaPlayerEventsListener)
        if (!newPlayer.isPrepared()) {
            // Listeners supplied with the content are attached only to a fresh player.
            // releasePlayerInternal removes them again from whichever player is current.
            content.eventsListeners.forEach { newPlayer.addMediaPlayerEventsListener(it) }
            PlayerUtils.onSpbPlayerCreated(newPlayer)
            newPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            newPlayer.setDataSource(content.source)
            try {
                newPlayer.prepareAsync()
                // Skipped when prepareAsync throws, because the catch covers both calls.
                newPlayer.selectBandwidth(
                    PlayerPreferencesHelper.getBandwidthValue(),
                    PlayerPreferencesHelper.getBandwidthLimit()
                )
            } catch (e: IllegalStateException) {
                Log.e(e)
            }
        } else if (newPlayer.isComplete()) {
            doWhenCompleted()
        } else {
            // Posted so it runs after player is assigned below, and status and track events then
            // see the new player.
            ThreadUtils.postOnUiThread {
                newPlayer.onSurfaceChanged()
                if (!newPlayer.isPlaying()) {
                    newPlayer.resumeAsync()
                }
                onStatusChanged(PlaybackStatus.PLAYING)
                onTracksChanged()
                newPlayer.getTracks()?.let {
                    it.find { it.isPlayback() }?.let { onBitrateChanged.send(it.bitrate) }
                }
            }
        }
        // Assigned last, once all listeners are attached; callbacks that come back through this
        // class use player, so they need this assignment.
        player = newPlayer
    }

    private fun seekAsyncInternal(player: TalneMexMediaPlayer, position: Int) {
        currentSeekPosition = position
        player.seekToAsync(position)
        // Cleared after the seek is issued, so a chained pending seek in onSeekComplete does not
        // run twice.
        pendingSeekPosition = null
    }

    private fun releaseAndSetStatus(status: PlaybackStatus) {
        releasePlayerInternal()
        releaseDvbInternal()
        onReleased(status)
    }

    // Also called from the player's own onRelease callback, so an external release still clears
    // content and reports the status.
    private fun onReleased(status: PlaybackStatus) {
        content = null
        onStatusChanged(status)

        if (DvbManager.getInstance().isAvailable) {
            surface?.recreateSurface(LastStartedActivityLink.getActivity())
        }
    }

    private fun onCompleted() {
        releaseAndSetStatus(PlaybackStatus.IDLE)
        // releaseAndSetStatus has just recorded a resume position; it is cleared so a finished
        // stream starts from the beginning on its next load.
        lastPlayedPosition = null
        lastPlayedId = null
        doWhenCompleted()
    }

    private fun onTracksChanged() {
        // After a release player is null, so this sends an empty list.
        onTracksChanged.send(player?.getTracks()?.toList() ?: emptyList())
    }

    private fun onPrepared() {
        onPrepared.send(Unit)
        // autoplay resumes at once; otherwise the prepared player is reported as PAUSED.
        if (content?.autoplay == true) {
            currentSeekPosition = null
            player?.resumeAsync()
        } else {
            onStatusChanged(PlaybackStatus.PAUSED)
        }
        player?.apply {
            // Stored language preferences are applied to every newly prepared player.
            selectLanguage(PlayerPreferencesHelper.getAudioTrackDefaultLanguage(), PlayerPreferencesHelper.getTimedTextTrackDefaultLanguage())
        }
        onTracksChanged()
    }

    private fun onStatusChanged(status: PlaybackStatus) {
        currentStatus = status
        onStatusChanged.send(status)
    }

    private fun onSeekComplete() {
        player?.apply {
            // A seek that was queued during the one just finished is issued now, and
            // seekInProgress stays true.
            if (pendingSeekPosition != null) {
                seekAsyncInternal(this, pendingSeekPosition!!)
            } else {
                seekInProgress = false
                if (resumeWhenSeekCompleted) {
                    // A resume deferred by resumeInternal runs now; it also clears
                    // currentSeekPosition.
                    resumeInternal()
                } else {
                    // While paused the seek target is kept, so getPlaybackPosition reports where
                    // playback will continue rather than the player's position.
                    if (currentStatus != PlaybackStatus.PAUSED)
                        currentSeekPosition = null
                    onSeekChangedOrCompleted.send(Unit)
                }
            }
        }
    }

    private fun onError(what: Int, extra: Int) {
        LogTv.d(this, "onError $what $extra")
        // This error code restarts the stream through the caller instead of releasing it with
        // ERROR status.
        if (what == PLAYER_ERROR_HTTP_401) reloadStreamAndRestart()
        else releaseAndSetStatus(PlaybackStatus.ERROR)
    }

    private fun onInfo(what: Int, extra: Int) {
        LogTv.d(this, "onInfo $what $extra")
        when (what) {
            // A non-negative extra means buffering is active.
            TalneMexMediaPlayer.MEDIA_INFO_BUFFERING -> onIsBufferingChanged.send(extra >= 0)
            -1107 -> onBufferLengthMsChanged.send(extra)
            -1400 -> reloadStreamAndRestart()
            TalneMexMediaPlayer.MEDIA_INFO_BITRATE -> onBitrateChanged.send(extra)
            TalneMexMediaPlayer.MEDIA_INFO_PLAYING -> onStatusChanged(PlaybackStatus.PLAYING)
        }
    }

    // The order matters: the position is captured before the player is stopped, listeners are
    // removed before player is nulled, and reset events are sent last.
    private fun releasePlayerInternal(hudActive: Boolean = false) {
        if (player == null) return

        LogTv.d(this, "releasePlayerInternal: releasing player")

        val playerPos = player?.getCurrentPosition() ?: -1
        // A position is remembered only when content exists and the player reports a non-negative
        // value; otherwise any earlier record is cleared.
        if (content != null && playerPos >= 0) {
            lastPlayedPosition = playerPos
            lastPlayedId = content?.source?.getId()
        } else {
            lastPlayedPosition = null
            lastPlayedId = null
        }
        if (!hudActive) {
            player?.apply {
                // Each teardown step is guarded on its own, so a failing stop still lets reset and
                // release run.
                try {
                    if (isPlaying()) stop()
                } catch (e: Throwable) {
                    LogTv.e(this, e)
                }

                try {
                    reset()
                } catch (e: Throwable) {
                    LogTv.e(this, e)
                }

                try {
                    release()
                } catch (e: Throwable) {
                    LogTv.e(this, e)
                }
            }
        }

        pendingSeekPosition = null
        currentSeekPosition = null
        resumeWhenSeekCompleted = false

        unbindPlayerListeners()
        content?.eventsListeners?.forEach { player?.removeMediaPlayerEventsListener(it) }
        player = null

        // Listeners receive empty tracks, zero buffer, no buffering, no timed text and a 0x0 video
        // size.
        onTracksChanged()
        onBufferLengthMsChanged.send(0)
        seekInProgress = false
        onIsBufferingChanged.send(false)
        onTimedTextChanged.send(null)
        onVideoSizeChanged(0, 0)
    }

    private fun releaseDvbInternal() {
        // disconnect() runs only while DVB mode is set, even though startDvbPlayback may have
        // connected without entering it.
        if (isDvbMode) {
            DvbManager.getInstance().disconnect()
            setDvbMode(false)
        }
    }

    private fun setDvbMode(isDvbMode: Boolean) {
        this.isDvbMode = isDvbMode
        onIsDvbModeChanged.send(isDvbMode)
    }

    private fun onVideoSizeChanged(width: Int, height: Int) {
        onVideoSizeChanged.send(Size(width, height))
    }

    // Holds everything needed to rebuild a player for the same stream after the surface is
    // recreated.
    protected data class Content(
        val source: StreamSource,
        val dvbPosition: Int?,
        val autoplay: Boolean,
        val eventsListeners: List<IMediaPlayerEventsListener>
    )

    private val dvbCallback = object : DvbManager.DvbCallback {
        override fun onDvbStartPlay() {
            this@EventBasedPlayer.onDvbStartPlay()
        }

        override fun onDvbSignalLost() {
            this@EventBasedPlayer.onDvbSignalLost()
        }
    }

    // Routes the player's callbacks into the private handlers above. It is added in
    // startPlayerPlayback and removed in unbindPlayerListeners.
    private val mediaPlayerEventsListener = object : AbstractMediaPlayerEventsListener() {
        override fun onPrepared() {
            this@EventBasedPlayer.onPrepared()
        }

        override fun onInfo(what: Int, extra: Int) {
            this@EventBasedPlayer.onInfo(what, extra)
        }

        override fun onCompletion() {
            this@EventBasedPlayer.onCompleted()
        }

        override fun onError(what: Int, extra: Int) {
            this@EventBasedPlayer.onError(what, extra)
        }

        override fun onSeekComplete() {
            this@EventBasedPlayer.onSeekComplete()
        }

        override fun onVideoSizeChanged(width: Int, height: Int) {
            this@EventBasedPlayer.onVideoSizeChanged(width, height)
        }

        override fun onRelease() {
            super.onRelease()
            this@EventBasedPlayer.onReleased(PlaybackStatus.IDLE)
        }
    }

    companion object {
        /**
         * Compared with the what value in onError.
         */
        private const val PLAYER_ERROR_HTTP_401 = -3401
    }
}
