/*
 * Turns the events inherited from EventBasedPlayer into coroutine flows and merges them into a
 * single PlayerState stream. Each event is constructed with an initial value. Tracks and bitrates
 * feed TracksInfo. Buffer length, seek, prepare and a ticker driven by playback status feed
 * progress. These, together with status, video size, buffering, DVB mode, timed text, scale and
 * surface size, feed the state. Callers collect the observe functions, and setScale changes the
 * scale through the scale controller's flow.
 */
package com.talnemex.coroutineplayer.core

import com.talnemex.coroutineplayer.events.CoroutinePlayerEvent
import com.talnemex.coroutineplayer.scale.PlayerScaleController
import com.talnemex.eventbasedplayer.EventBasedPlayer
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerBandwidth
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.eventbasedplayer.state.Size
import com.talnemex.eventbasedplayer.state.TracksInfo
import com.talnemex.libmediaplayercommon.base.player.PlayerTrackInfo
import com.talnemex.libmediaplayercommon.base.player.TalneMexMediaPlayer
import com.talnemex.libmediaplayercommon.base.player.SurfaceAdapterAbstract
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerPreferencesHelper

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

/**
 * Experimental flow APIs are needed because ticker and transformLatest are used.
 */
@ExperimentalCoroutinesApi
@FlowPreview
class CoroutinePlayer(
    createMediaPlayer: () -> TalneMexMediaPlayer,
    reloadStreamAndRestart: () -> Unit,
    doWhenCompleted: () -> Unit,
    callbacks: SurfaceCallbacks? = null
) : EventBasedPlayer(createMediaPlayer, reloadStreamAndRestart, doWhenCompleted) {


    /**
     * callbacks for surface
     */
    var surfaceCallbacks = callbacks ?: object : SurfaceCallbacks {
        // Used only when no callbacks are passed in; each method forwards to the player's own
        // surface handler.
        override fun onSurfaceCreated(surface: SurfaceAdapterAbstract) {
            this@CoroutinePlayer.onSurfaceCreated(surface)
        }

        override fun onSurfaceDestroyed() {
            this@CoroutinePlayer.onSurfaceDestroyed()
        }

        override fun onAvailablePlayerOutputSizeChanged(size: Size) =
            this@CoroutinePlayer.onSurfaceSizeChanged(size)
    }

    override val onSeekChangedOrCompleted = CoroutinePlayerEvent(Unit)
    override val onPrepared = CoroutinePlayerEvent(Unit)
    override val onStatusChanged = CoroutinePlayerEvent(PlaybackStatus.IDLE)
    override val onVideoSizeChanged = CoroutinePlayerEvent(Size(0, 0))
    override val onSurfaceSizeChanged = CoroutinePlayerEvent(Size(0, 0))
    override val onBitrateChanged = CoroutinePlayerEvent(0)
    /**
     * The selected bitrate starts from the value stored in PlayerPreferencesHelper when the player
     * is constructed.
     */
    override val onSelectedBitrateChanged = CoroutinePlayerEvent(PlayerPreferencesHelper.getBandwidthValue())
    override val onTracksChanged = CoroutinePlayerEvent<List<PlayerTrackInfo>>(emptyList())
    override val onIsBufferingChanged = CoroutinePlayerEvent<Boolean>(false)
    override val onContentChanged = CoroutinePlayerEvent<Content?>(null)
    override val onTimedTextChanged = CoroutinePlayerEvent<String?>(null)
    override val onIsDvbModeChanged = CoroutinePlayerEvent(false)
    override val onBufferLengthMsChanged = CoroutinePlayerEvent(0)

    private val scaleController: PlayerScaleController = PlayerScaleController()

    /**
     * Recomputes TracksInfo whenever the track list, the selected bandwidth or the current
     * bandwidth emits, once all three have emitted.
     */
    private val onTrackInfoChanged: Flow<TracksInfo> =
        combine(
            onTracksChanged.asFlow(),
            onSelectedBitrateChanged.asFlow(),
            onBitrateChanged.asFlow()
        ) { tracks, selectedBandwidth, currentBandwidth ->
            val audio = PlayerLanguage.audioLanguages(tracks)
            val subs = PlayerLanguage.subtitlesLanguages(tracks)
            // Bandwidth options come from the track list combined with the selected and current
            // bitrates.
            val bandwidth = PlayerBandwidth.fromTrackInfos(tracks, selectedBandwidth, currentBandwidth)
            TracksInfo(bandwidth, audio, subs)
        }


    // ticks every 500 ms while playing so that the progress gets refreshed
    @ExperimentalCoroutinesApi
    @FlowPreview
    private val playingTicker = onStatusChanged.asFlow().transformLatest {
        when (it) {
            // transformLatest cancels this block on every status change, so collecting the ticker
            // stops as soon as status leaves PLAYING.
            PlaybackStatus.PLAYING -> emitAll(ticker(500).consumeAsFlow())
            else -> emit(Unit)
        }
    }
    /**
     * The values from seek, prepare and the ticker are ignored; only their timing matters, since
     * each emission triggers a fresh position read.
     */
    private val onProgressChanged: Flow<PlayerProgress?> = combine(
        onBufferLengthMsChanged.asFlow(),
        onSeekChangedOrCompleted.asFlow(),
        onPrepared.asFlow(),
        playingTicker
    ) { bufferLengthMs, _, _, _ ->
        val position = getPlaybackPosition()
        // Because of the distinctUntilChanged below, a tick whose progress equals the previous
        // one, for example while paused, is not emitted again.
        getProgress(position, bufferLengthMs)
    }.distinctUntilChanged()
    /**
     * With nine sources, combine takes the array form, so the casts below depend on the index
     * order of this list.
     */
    private val onPlayerStateChanged: Flow<PlayerState> = combine(
        onStatusChanged.asFlow(),
        onVideoSizeChanged.asFlow(),
        onIsBufferingChanged.asFlow(),
        onIsDvbModeChanged.asFlow(),
        onTimedTextChanged.asFlow(),
        onTrackInfoChanged,
        onProgressChanged,
        scaleController.asFlow(),
        onSurfaceSizeChanged.asFlow()
    ) { flows ->
        val state = flows[0] as PlaybackStatus
        val video = flows[1] as Size
        val isBuffering = flows[2] as Boolean
        val isDvb = flows[3] as Boolean
        val timedText = flows[4] as String?
        val trackInfo = flows[5] as TracksInfo
        val progress = flows[6] as PlayerProgress?
        val scale = flows[7] as PlayerScaleType
        val size = flows[8] as Size
        when (state) {
            PlaybackStatus.PLAYING,
            PlaybackStatus.PAUSED
            -> {
                // The controller picks the scale to switch to from the video size, the surface
                // size and the current scale.
                val switchedScale = scaleController.getScaleToSwitch(video, size, scale)
                // PLAYING and PAUSED share one Active state that differs only by this flag.
                val paused = state == PlaybackStatus.PAUSED
                PlayerState.Active(
                    PlaybackState(
                        video,
                        scale,
                        trackInfo,
                        isDvb,
                        progress,
                        paused,
                        switchedScale,
                        isBuffering,
                        timedText
                    )
                )
            }
            // IDLE and ERROR both map to Idle; the flag passed for ERROR marks the error case.
            PlaybackStatus.IDLE -> PlayerState.Idle()
            PlaybackStatus.LOADING -> PlayerState.Loading
            PlaybackStatus.ERROR -> PlayerState.Idle(true)
        }
    }.distinctUntilChanged()

    /**
     * Emits only when the mapped state differs from the previous one.
     */
    fun observeState(): Flow<PlayerState> = onPlayerStateChanged
    /**
     * The same progress flow also feeds the state.
     */
    fun observeProgress(): Flow<PlayerProgress?> = onProgressChanged
    /**
     * Repeated identical statuses are filtered out here.
     */
    fun observeStatus(): Flow<PlaybackStatus> = onStatusChanged.asFlow().distinctUntilChanged()

    /**
     * The new scale reaches observers through the scale controller's flow, which the state
     * combines.
     */
    fun setScale(scale: PlayerScaleType) = scaleController.let {
        it.setScaleType(scale)
    }
}
