/*
 * Plays one piece of content either on a local CoroutinePlayer or, when casting is allowed and a
 * cast device is connected, on a ChromecastPlayer. It merges ad, player, chromecast, controls and
 * sleep-timer state into one PlayerControllerState, which it publishes on a conflated broadcast
 * channel. The view drives the lifecycle: onViewAttached starts the observers as tasks tied to the
 * attached view, setContent swaps the content and tears down the old playback, and
 * loadStreamAndPlay fetches a stream through the injected loadStream function. Each change to the
 * mutable state fields ends in updateUiState, which picks a single view state by a fixed priority.
 * The loadStream function object is also the key for the stream-loading task, so stop, release,
 * setContent and onViewDetached cancel that task by it and clear loadingStream.
 */
package com.talnemex.smartphone.features.player

import android.content.Intent
import android.view.SurfaceHolder
import android.widget.FrameLayout
import com.norvolin.tv.vote.PlayerWatchListener
import com.talnemex.ad.AdPlayerState
import com.talnemex.ad.ObserveAdEnabledInteractor
import com.talnemex.ad.ObserveAdPlayerStateInteractor
import com.talnemex.analytics.AnalyticsManager
import com.talnemex.app.Page
import com.talnemex.app.TvApplication
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.connectivity.ConnectionStatus
import com.talnemex.coroutineplayer.controls.ControlsModeController
import com.talnemex.coroutineplayer.core.CoroutinePlayer
import com.talnemex.coroutineplayer.core.SurfaceCallbacks
import com.talnemex.coroutineplayer.rewind.RewindController
import com.talnemex.coroutineplayer.rewind.StepRewindHelper
import com.talnemex.eventbasedplayer.MediaSessionWrapper
import com.talnemex.eventbasedplayer.state.PlaybackState
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerBandwidth
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.eventbasedplayer.state.PlayerState
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.libcommonutils.PreferenceUtil
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.libhud.HudContext
import com.talnemex.libmediaplayercommon.MediaPlayerCreationHelper
import com.talnemex.libmediaplayercommon.base.player.IviStreamSource
import com.talnemex.libmediaplayercommon.base.player.TalneMexMediaPlayer
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerPreferencesHelper
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerUtils
import com.talnemex.libmediaplayercommon.base.states.IMediaPlayerEventsListener
import com.talnemex.mvp.tasks.TaskExecutor
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.chromecast.ChromecastPlayer
import com.talnemex.smartphone.features.chromecast.ChromecastPlayerState
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentExtras
import com.talnemex.smartphone.screens.player.helpers.PlayerBrightnessHelper
import com.talnemex.smartphone.screens.player.helpers.VolumeHelper
import com.talnemex.smartphone.screens.player.items.Option
import com.talnemex.smartphone.screens.player.state.ControlsUiModeState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.smartphone.screens.player.timer.SleepTimerHelper
import com.talnemex.smartphone.screens.player.timer.SleepTimerStatus
import com.talnemex.smartphone.screens.player.timer.TimerInfo
import com.talnemex.utils.HudHelper
import com.talnemex.utils.Log
import com.talnemex.utils.lifecycle.LastStartedActivityLink
import com.talnemex.v3.entities.utils.WatchCompletedEvent
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import com.talnemex.v3.items.StreamPlayerItem
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

/**
 * Holds the local and chromecast players together with the auxiliary player UI state
 * (controls, options, sleep timer) and publishes [PlayerControllerState] for the view.
 */
class PlayerController(
    private val taskExecutor: TaskExecutor,
    internal val loadStream: suspend (PlayableContent, forChromecast: Boolean) -> StreamItem,
    private val createEventListeners: (StreamItem, PlayableContent) -> List<IMediaPlayerEventsListener>,
    private val canChromecast: Boolean,
    private val isAlwaysPlaybackSecure: Boolean = false,
    private val onPlaybackComplete: () -> Unit,
    private val switchToNext: () -> Unit = PlayerControllerEmptyActionA,
    private val switchToPrevious: () -> Unit = PlayerControllerEmptyActionB,
    private val isHudSupported: Boolean,
    canShowAds: Boolean,
    additionalOptions: () -> List<Option.WithIcon> = PlayerControllerEmptyOptions,
    showHudAfterPermission: () -> Unit = PlayerControllerEmptyActionC,
    showToast: (message: String, showType: Int) -> Unit
) {
    /**
     * Ad state source: onPlayerStateChanged feeds it playback status and VOD position, setContent
     * tells it about new content, and its emissions reach onAdStateChanged once the view is
     * attached.
     */
    internal val observeAdState =
        ObserveAdPlayerStateInteractor(ObserveAdEnabledInteractor(!canShowAds))
    /**
     * Content set by setContent; while it is null, loadStreamAndPlay does nothing and playStream
     * ignores the stream it is given.
     */
    private var playableContent: PlayableContent? = null
    /**
     * Last VOD position or timeshift offset seen in onPlayerStateChanged. playStream prefers it
     * over the stream's own lastVideoOffsetMs, so a reload resumes where playback was. setContent
     * clears it when the content id changes.
     */
    private var lastPlaybackPosition: Int? = null
    /**
     * Replaced by a fresh instance on every local load in playStream; receives buffering, Wi-Fi
     * and stopped-by-user notifications.
     */
    private var playerWatchListener: PlayerWatchListener? = null
    /**
     * Its status is collected into timerStatus while the view is attached; stop, release and
     * onViewDetached cancel the running timer.
     */
    private val sleepTimer = SleepTimerHelper(taskExecutor, showToast)
    /**
     * The lambda reads coroutinePlayer only when it is invoked, which is how it can refer to the
     * property declared further down, as long as VolumeHelper does not call it during
     * construction.
     */
    private val volumeHelper =
        VolumeHelper(TvApplication.getInstance(), setPlayerVolume = { coroutinePlayer.setVolume(it) })
    /**
     * Owns the controls mode; the methods here only request transitions, and the current mode is
     * read back through the controlsMode field.
     */
    internal val controlsModeController = ControlsModeController()
    /**
     * Seek and rewind requests go through this controller instead of straight to a player;
     * updateRewindingTask binds it to the local or cast player.
     */
    private val rewindController = RewindController(StepRewindHelper.StepMode.Discrete(10000))
    /**
     * Selection callbacks are bound references to this class's private selectors, so picking a
     * bandwidth, language or timer goes straight to the local player or the sleep timer.
     * buildControlsModeState asks it for a list on every UI update made in an options mode.
     */
    private val optionsBuilder = OptionsListBuilder(
        availableSleepTimers = SleepTimerHelper.getAvailableTimers(),
        selectBandwidth = ::selectBandwidth,
        selectLanguage = ::selectLanguage,
        selectTimer = ::selectTimer,
        lockScreen = ::lockScreen,
        additionalOptions = additionalOptions,
        isHudSupported = isHudSupported,
        showTimerSelection = ShowTimerSelectionAction(controlsModeController),
        showBandwidthSelection = ShowBandwidthSelectionAction(controlsModeController),
        showLanguageSelection = ShowLanguageSelectionAction(controlsModeController),
        showHud = showHudAfterPermission,
        showSubtitleSelection = ShowSubtitleSelectionAction(controlsModeController)
    )

    /**
     * Attached and detached together with the view; its last overridden value is shown while the
     * controls are in BRIGHTNESS mode.
     */
    private val brightnessHelper = PlayerBrightnessHelper()

    /**
     * Local media player
     */
    internal val coroutinePlayer =
        CoroutinePlayer(
            createMediaPlayer = {
                HudHelper.createPlayer(playableContent?.id)
                    ?: MediaPlayerCreationHelper.createMediaPlayer()
            },
            reloadStreamAndRestart = ::loadStreamAndPlay,
            doWhenCompleted = ::onPlaybackCompleted
        ).apply {
            // Set once, inside apply, so every state that updateUiState builds carries this same
            // callbacks object.
            surfaceCallbacks = PlayerSurfaceCallbacks(this)
        }

    /**
     * Chromecast integration, only created when casting is possible
     */
    internal val chromecastPlayer =
        if (canChromecast) ChromecastPlayer(::loadStreamAndPlay) else null

    /**
     * Media session bound to the local player
     */
    internal val mediaSession = MediaSessionWrapper(
        player = coroutinePlayer,
        skipToNext = { switchToNext() },
        skipToPrevious = { switchToPrevious() },
        playIfAllowed = { if (isPaused()) togglePlayPause() },
        pauseIfAllowed = { if (isActiveAndPlaying()) togglePlayPause() },
        close = { if (playerState !is PlayerState.Idle) stop() }
    )

    /**
     * A conflated channel keeps only the newest state, and a new subscriber from observeState gets
     * it at once. Before onViewAttached publishes anything, that state is InitialLoading.
     */
    private val channel = ConflatedBroadcastChannel<PlayerControllerState>(
        PlayerControllerState.InitialLoading
    )

    /**
     * State to keep information about ad
     */
    internal var adState: AdPlayerState = AdPlayerState.Idle(false)

    /**
     * Which mode is currently selected
     */
    internal var controlsMode: ControlsModeController.Mode = ControlsModeController.Mode.HIDDEN

    /**
     * Current state of the local player
     */
    internal var playerState: PlayerState = PlayerState.Idle()

    /**
     * Shows why we can't play stream
     */
    internal var blockedType: PlayerControllerState.BlockingType? = null

    /**
     * Last loaded stream
     */
    internal var streamInfo: StreamItem? = null

    /**
     * Information about current stream settings
     */
    internal var streamSource: StreamSource? = null

    /**
     * True while a stream is being loaded
     */
    internal var loadingStream: Boolean = false

    /**
     * Current state of chromecast
     */
    internal var chromecastState: ChromecastPlayerState = ChromecastPlayerState.Disconnected

    /**
     * Latest sleep-timer status; it is read only when building the options list.
     */
    private var timerStatus: SleepTimerStatus = SleepTimerStatus.Idle

    /**
     * Should be called when view is available. Usually it happens when fragment appears on screen
     */
    fun onViewAttached() {
        // Cast and brightness helpers are attached first, then every observer below is started
        // with executeWhileViewAttached, so all of them are bound to the view's attached period.
        chromecastPlayer?.onViewAttached()
        brightnessHelper.onViewAttached()
        // Starts the player-state observer with this controller as its target.
        taskExecutor.executeWhileViewAttached(block = {
            PlayerStateObserver(this@PlayerController).observe()
        })

        // Ad state emissions go to onAdStateChanged, which republishes the UI and pauses or
        // resumes content when the ad permission flips.
        taskExecutor.executeWhileViewAttached(
            observeAdState.interact().toTask(
                onSuccess = ::onAdStateChanged
            )
        )

        taskExecutor.executeWhileViewAttached(block = {
            observeMediaSession()
        })

        taskExecutor.executeWhileViewAttached(block = {
            observeControlsMode()
        })

        // Each sleep-timer status is stored and republished, so the timer entry in an open options
        // list stays up to date.
        taskExecutor.executeWhileViewAttached(block = {
            val channel = sleepTimer.observeStatus()
            channel.consumeEach { status ->
                timerStatus = status
                updateUiState()
            }
        })

        // Picks the player once per call, so it has to be run again to follow a switch between
        // local and cast playback.
        updateRewindingTask()

        taskExecutor.executeWhileViewAttached(block = {
            ChromecastStateObserver(this@PlayerController).observe(this)
        })

        // Tells the current watch listener whether the connection is Wi-Fi; before anything has
        // been played there is no listener and the update is dropped.
        taskExecutor.executeWhileViewAttached(
            ConnectionManager.observeConnection().toTask(onSuccess = {
                playerWatchListener?.setStableWifiConnectionUsed(
                    it == ConnectionStatus.CONNECTED_WIFI
                )
            })
        )

        // Publishes a state right away instead of waiting for the first emission from any
        // observer.
        updateUiState()
    }

    /**
     * Should be called when view is no more available. Usually happens when ui is stopped
     */
    fun onViewDetached() {
        // The HUD is considered only during active local playback, and only if HUD is supported
        // and either the "background_playing" preference is on (it defaults to false) or only
        // audio tracks are active.
        val playbackState = (playerState as? PlayerState.Active)?.playbackState
        if (playbackState != null) {
            if (isHudSupported
                && (PreferenceUtil.getBool(
                    "background_playing",
                    false
                ) || playbackState.tracksInfo.isAudioOnlyActive())
            ) {
                showHUD()
            }
        }
        // When the HUD reports itself active, the local player is left running for it; otherwise
        // it is released along with the view.
        if (!HudHelper.isHudActive()) {
            coroutinePlayer.release()
        }
        brightnessHelper.onViewDetached()
        // Sends null to the same analytics call that setContent feeds with the new content.
        AnalyticsManager.sendIndex(null)
        // Cancels any load in progress and clears the flag, so the next updateUiState does not
        // report Loading for a load that will not finish.
        taskExecutor.cancel(loadStream)
        loadingStream = false
        sleepTimer.cancelTimer()
        chromecastPlayer?.onViewDetached()
    }

    /**
     * Fragment can provide content for playing. And this content can be changed
     */
    fun setContent(content: PlayableContent?) {
        // Compares ids, not objects: a different object with the same id only replaces the stored
        // content and keeps playback, the resume position and the blocking state.
        val prevContentId = playableContent?.id
        playableContent = content

        if (prevContentId != content?.id) {
            // Everything tied to the old content is reset here, including when content changes
            // from non-null to null. setContent does not start playback itself; loadStreamAndPlay
            // has to be called afterwards.
            lastPlaybackPosition = null
            playableContent = content
            // The old watch listener is reported as stopped by the user before the players are
            // released.
            playerWatchListener?.handleStoppedByUser()
            coroutinePlayer.release()
            chromecastPlayer?.stop()
            taskExecutor.cancel(loadStream)
            loadingStream = false
            blockedType = null
            chromecastPlayer?.setContent(content)
            AnalyticsManager.sendIndex(content)
            // Lets the ad state restart for the new content and pokes the controls so they become
            // visible.
            observeAdState.onContentChanged()
            controlsModeController.tickleControls()
        }
    }

    /**
     * Loads the stream of the current content and starts playback
     */
    fun loadStreamAndPlay() {
        Log.d(this, "loadStreamAndPlay")
        // Does nothing when no content has been set.
        playableContent?.let(::loadStreamAndPlayInternal)
    }

    /**
     * Enables or disables overriding of the system brightness
     */
    fun setOverridingSystemBrightness(shouldOverrideBrightness: Boolean) {
        brightnessHelper.setOverridingSystemBrightness(shouldOverrideBrightness)
    }

    /**
     * Does the same teardown as stop, except that the watch listener is not told playback was
     * stopped by the user.
     */
    fun release() {
        loadingStream = false
        taskExecutor.cancel(loadStream)
        sleepTimer.cancelTimer()
        coroutinePlayer.release()
        chromecastPlayer?.stop()
    }

    /**
     * Returns the shared channel itself; each subscriber opens its own subscription and starts
     * from the newest state.
     */
    fun observeState(): BroadcastChannel<PlayerControllerState> = channel

    /**
     * Seeks to the live position
     */
    fun seekToLive() = rewindController.seekTo(0)

    /**
     * User click on seek along the timebar
     */
    fun seekTo(position: Int) = rewindController.seekTo(position)

    /**
     * True if local or chromecast playback is paused
     */
    fun isPaused(): Boolean {
        // True if either player reports paused. With an idle local player and no cast playback it
        // is false, and so is isActiveAndPlaying, so the media-session play and pause commands do
        // nothing then.
        val playbackState = (playerState as? PlayerState.Active)?.playbackState
        val chromecastPaused = (chromecastState as? ChromecastPlayerState.Connected.Playback)?.paused
        return playbackState?.paused == true || chromecastPaused == true
    }

    /**
     * Can be true together with isPaused, for example when local playback is paused while the cast
     * device plays.
     */
    fun isActiveAndPlaying(): Boolean {
        val playbackState = (playerState as? PlayerState.Active)?.playbackState
        val chromecastPaused = (chromecastState as? ChromecastPlayerState.Connected.Playback)?.paused
        return playbackState?.paused == false || chromecastPaused == false
    }

    /**
     * User click on pause or play button
     */
    fun togglePlayPause() {
        // Local playback resumes when paused and pauses only if its progress allows rewind and
        // pause. With null progress, or when that flag is false, a playing stream keeps playing.
        val playbackState = (playerState as? PlayerState.Active)?.playbackState
        if (playbackState != null) {
            when {
                playbackState.paused -> coroutinePlayer.play()
                playbackState.progress?.rewindAndPauseAllowed == true -> coroutinePlayer.pause()
            }
        }

        (chromecastState as? ChromecastPlayerState.Connected.Playback)?.let { state ->
            when {
                // Cast playback is toggled on its own, so when both players are active each one
                // flips its current state.
                state.paused -> chromecastPlayer?.play()
                else -> chromecastPlayer?.pause()
            }
        }
    }

    /**
     * Stops playback and cancels stream loading
     */
    fun stop() {
        // Unlike setContent, this keeps the content and the resume position, so a later
        // loadStreamAndPlay starts the same content again.
        playerWatchListener?.handleStoppedByUser()
        chromecastPlayer?.stop()
        loadingStream = false
        coroutinePlayer.release()
        sleepTimer.cancelTimer()
        taskExecutor.cancel(loadStream)
    }

    /**
     * User click on controls(any button, slide and set options)
     */
    fun tickleControls() = controlsModeController.tickleControls()

    /**
     * Hides controls. Without active playback controls are only tickled unless hiding is forced
     */
    fun hideControls(isForceHide: Boolean = false) {
        // Without active local playback the controls are tickled instead of hidden, so they stay
        // on screen unless isForceHide is set.
        if (playerState is PlayerState.Active || isForceHide) {
            controlsModeController.hideControls()
        } else {
            controlsModeController.tickleControls()
        }
    }

    /**
     * Should be called when related should be shown over player. Available only in playback mode
     */
    fun expandRelated() {
        // Ignored in any other mode, for example while options or the lock screen are shown.
        if (controlsMode == ControlsModeController.Mode.PLAYBACK) {
            controlsModeController.expandRelated()
        }
    }

    /**
     * Should be called when related should be hidden from player ui. Available only in related mode
     */
    fun collapseRelated() {
        // Returns to the normal controls by tickling them; in any other mode the call does
        // nothing.
        if (controlsMode == ControlsModeController.Mode.RELATED) {
            controlsModeController.tickleControls()
        }
    }

    /**
     * Should be called when user press 'options' button
     */
    fun showOptions() = controlsModeController.showOptions()

    /**
     * User released the seek bar
     */
    fun onSeekReleased() = rewindController.onSeekReleased()

    /**
     * User pressed the seek bar at the given position
     */
    fun onSeekPressedOnPositionMs(position: Int) {
        // Forwards the position unchanged; the rewind controller decides how the press interacts
        // with a seek or rewind that is already running.
        rewindController.onSeekPressedOnPositionMs(position)
    }

    /**
     * User changed brightness by ui element
     */
    fun changeBrightnessBy(diff: Float) {
        // Switches to brightness mode before changing the value, and republishes because
        // buildControlsModeState reads the value from brightnessHelper only in that mode.
        controlsModeController.showBrightnessControls()
        brightnessHelper.changeBy(diff)
        updateUiState()
    }

    /**
     * User changed volume by ui element
     */
    fun changeVolumeBy(diff: Float) {
        // Same order as for brightness: enter VOLUME mode, change the level, then republish so the
        // new volume appears in the hidden-controls state.
        controlsModeController.showVolumeControls()
        volumeHelper.changeBy(diff)
        updateUiState()
    }

    /**
     * Integer-step variant of changeVolumeBy that goes through the helper's changeByValue.
     */
    fun changeVolumeByValue(diff: Int) {
        controlsModeController.showVolumeControls()
        volumeHelper.changeByValue(diff)
        updateUiState()
    }

    /**
     * User changed resizing mode
     */
    fun switchToNextScale(scale: PlayerScaleType) = coroutinePlayer.setScale(scale)

    /**
     * User started rewinding in the given direction
     */
    fun onRewindPressed(direction: RewindDirection) = rewindController.onDirectionPressed(direction)

    /**
     * User stopped rewinding
     */
    fun onRewindReleased() = rewindController.onDirectionReleased()


    /**
     * Locks the screen
     */
    fun lockScreen() {
        // Republishes right away so the Hidden state carries isLocked without waiting for the mode
        // observer.
        controlsModeController.lockScreen()
        updateUiState()
    }

    /**
     * Informs controls whether the user is interacting with them
     */
    fun updateUserInteracting(isInteracting: Boolean) {
        // Only informs the controls mode controller; no state is republished here.
        controlsModeController.updateUserInteracting(isInteracting)
    }

    /**
     * Unlocks the screen by hiding controls
     */
    fun unlockScreen() = controlsModeController.hideControls()

    /**
     * Repeated equal states are ignored. Only a flip in contentPlaybackAllowed moves the player:
     * allowed to disallowed pauses; disallowed to allowed resumes an active player, or, when the
     * player is idle and streamInfo holds a stream, posts a PlayStreamTask for it to the UI
     * thread. In any other player state the flip changes only the published UI.
     */
    private fun onAdStateChanged(adState: AdPlayerState) {
        if (this.adState != adState) {
            val prevContentAllowed = this.adState.contentPlaybackAllowed
            this.adState = adState
            updateUiState()

            if (prevContentAllowed != adState.contentPlaybackAllowed) {
                when {
                    !adState.contentPlaybackAllowed -> coroutinePlayer.pause()
                    playerState is PlayerState.Active -> coroutinePlayer.play()
                    playerState is PlayerState.Idle -> streamInfo?.let {
                        Log.d(this, "onAdStateChanged playerState=$playerState, playStream")
                        ThreadUtils.postOnUiThread(PlayStreamTask(it, this)::run)
                    }
                }
            }
        }
    }

    /**
     * A connected cast player wins; otherwise the local player's actions and flows are bound,
     * which also happens when casting is disabled and chromecastPlayer is null.
     * startRewindTracking returns Unit, so the elvis branch runs only when no connected cast
     * player was found.
     */
    internal fun updateRewindingTask() {
        chromecastPlayer?.takeIf { it.isConnected }?.let { chromecastPlayer ->
            startRewindTracking(
                ChromecastPlayAction(chromecastPlayer),
                ChromecastPauseAction(chromecastPlayer),
                ChromecastSeekAction(chromecastPlayer),
                chromecastPlayer.observeProgress(),
                chromecastPlayer.observeStatus()
            )
        } ?: startRewindTracking(
            CoroutinePlayAction(coroutinePlayer),
            CoroutinePauseAction(coroutinePlayer),
            CoroutineSeekAction(coroutinePlayer),
            coroutinePlayer.observeProgress(),
            coroutinePlayer.observeStatus()
        )
    }

    private fun startRewindTracking(
        play: () -> Unit,
        pause: () -> Unit,
        seekTo: (Int) -> Unit,
        progressFlow: Flow<PlayerProgress?>,
        statusFlow: Flow<PlaybackStatus>
    ) {
        // Both players use rewindController as the task key. Note that blockAndBindToPlayerMethods
        // takes pause before play and the status flow before the progress flow, the reverse of
        // this method's parameter order.
        taskExecutor.executeWhileViewAttached(rewindController) {
            rewindController.blockAndBindToPlayerMethods(
                pause,
                play,
                seekTo,
                statusFlow,
                progressFlow
            )
        }
    }

    private fun loadStreamAndPlayInternal(content: PlayableContent) {
        // The loadStream function object is the task key; stop, release, setContent and
        // onViewDetached cancel the load by passing that same object.
        taskExecutor.executeWhileViewAttached(loadStream) {
            loadStreamAndPlayInternal(this, content)
        }
    }

    /**
     * Ignored when no content is set. With a connected cast player the stream is cast and
     * streamSource is not updated; otherwise a local source is built and loaded.
     */
    internal fun playStream(stream: StreamItem) {
        val playableContent = playableContent
        if (playableContent != null) {
            Log.d(this) {
                "play stream with offset ${lastPlaybackPosition ?: stream.lastVideoOffsetMs}"
            }
            val chromecastPlayer = chromecastPlayer
            if (chromecastPlayer != null && chromecastPlayer.isConnected) {
                chromecastPlayer.castStreamAndPlay(stream)
            } else {
                // Start offset: lastPlaybackPosition wins over the stream's stored offset. For
                // example, if playback last reported 42000 ms, a reload starts there and not at
                // lastVideoOffsetMs.
                val defaultSource = StreamSource(
                    stream.url,
                    lastPlaybackPosition ?: stream.lastVideoOffsetMs,
                    PlayerPreferencesHelper.getAudioTrackDefaultLanguage(),
                    playableContent.id
                )
                val source = createStreamSourceForPlayer(defaultSource, stream.streamPlayer)
                // The license server is set on whichever source comes back, including an
                // IviStreamSource.
                source.licenseServer = stream.licenseServer
                // The new watch listener comes first in the listener list and is also kept in
                // playerWatchListener; the injected listeners for this stream follow it.
                coroutinePlayer.load(
                    source,
                    playableContent.dvbPosition,
                    true,
                    listOfNotNull(
                        PlayerWatchListener().also { playerWatchListener = it },
                        *createEventListeners(stream, playableContent).toTypedArray()
                    )
                )
                AnalyticsManager.eventPlay(playableContent)
                // Stored so updateUiState can work out isSecure and isIviPlayer, and so showHUD
                // can pass the same source on.
                streamSource = source
            }
        }
    }

    /**
     * Ivi streams need their own source with the player keys; otherwise the default source is used
     */
    private fun createStreamSourceForPlayer(
        defaultSource: StreamSource,
        streamPlayer: StreamPlayerItem?
    ): StreamSource {
        // An IviStreamSource is built only if the player type is IVI_PLAYER and all six fields
        // checked below are present; if any one of them is null, the default source is returned.
        if (streamPlayer != null && streamPlayer.type == StreamPlayerItem.PlayerType.IVI_PLAYER) {
            val appVersion = streamPlayer.appVersion
            val key = streamPlayer.key
            val k1 = streamPlayer.k1
            val k2 = streamPlayer.k2
            val session = streamPlayer.session
            val vodType = streamPlayer.vodType
            if (appVersion != null && key != null && k1 != null && k2 != null &&
                session != null && vodType != null
            ) {
                // Uri, seek position, language and id are copied from the default source. A
                // missing or non-numeric contentId or trailerId becomes 0, for example "abc" gives
                // 0.
                val source = IviStreamSource(
                    defaultSource.uri,
                    defaultSource.seekPositionMs,
                    defaultSource.language,
                    defaultSource.id,
                    appVersion,
                    key,
                    k1,
                    k2,
                    session,
                    streamPlayer.contentId?.toIntOrNull() ?: 0,
                    streamPlayer.trailerId?.toIntOrNull() ?: 0,
                    vodType
                )
                // Without a last started activity, the source is returned without an activity or
                // layout attached.
                LastStartedActivityLink.getActivity()?.let { activity ->
                    source.setActivityAndLayout(
                        activity,
                        activity.findViewById<FrameLayout>(R.id.iviContainer)
                    )
                }
                return source
            }
        }
        return defaultSource
    }

    /**
     * Fields are copied to locals so smart casts work on the mutable properties and every branch
     * sees one snapshot. Priority: loading, then an active ad, then cast playback, then a fully
     * idle state, then local playback, and Loading for anything else.
     */
    internal fun updateUiState() {
        val adState = adState
        val playerState = playerState
        val blockedType = blockedType
        val chromecastState = chromecastState
        val playbackState = (playerState as? PlayerState.Active)?.playbackState

        // Built before the branch is chosen because every state except none carries it; this is
        // also where the options list gets rebuilt.
        val controlsState = buildControlsModeState(controlsMode, playbackState)
        // offer on a conflated channel replaces any value not yet read, so subscribers that lag
        // behind only see the newest state.
        channel.offer(
            when {
                loadingStream -> PlayerControllerState.Loading(
                    surfaceCallbacks = coroutinePlayer.surfaceCallbacks,
                    controlsState = controlsState
                )
                adState is AdPlayerState.Active ->
                    PlayerControllerState.Advertising(
                        adState = adState,
                        surfaceCallbacks = coroutinePlayer.surfaceCallbacks,
                        controlsState = controlsState
                    )
                // Cast playback outranks local player state; an idle or active local player is not
                // shown while the cast device is playing.
                chromecastState is ChromecastPlayerState.Connected.Playback -> PlayerControllerState.ChromecastPlayback(
                    controlsState = controlsState,
                    playback = chromecastState
                )
                // check that our mediaPlayer(not chromecast) is completely idle
                playerState is PlayerState.Idle && adState is AdPlayerState.Idle
                        && (chromecastState is ChromecastPlayerState.Disconnected || chromecastState is ChromecastPlayerState.Connected.Idle)
                -> {
                    // An explicit blockedType wins. Otherwise PlaybackError is used only when the
                    // idle state was caused by an error, and the result is null after a normal
                    // stop.
                    val newBlockedType = blockedType
                        ?: PlayerControllerState.BlockingType.PlaybackError.takeIf { playerState.causedByError }

                    PlayerControllerState.Idle(
                        surfaceCallbacks = coroutinePlayer.surfaceCallbacks,
                        controlsState = controlsState,
                        blockingType = newBlockedType
                    )
                }
                // Secure unless a known source is plain: isAlwaysPlaybackSecure, a missing
                // streamSource, a DRM type other than UNKNOWN, or an Ivi source each make it true.
                // A non-Ivi source with an UNKNOWN DRM type and the flag off gives false.
                playbackState != null -> {
                    val streamSource = streamSource
                    PlayerControllerState.Playback(
                        surfaceCallbacks = coroutinePlayer.surfaceCallbacks,
                        controlsState = controlsState,
                        playback = playbackState,
                        isSecure = isAlwaysPlaybackSecure ||
                                streamSource == null || streamSource.drmType != TalneMexMediaPlayer.MEDIA_PLAYER_DRM_TYPE_UNKNOWN ||
                                streamSource is IviStreamSource,
                        isIviPlayer = streamSource is IviStreamSource
                    )
                }
                else -> PlayerControllerState.Loading(
                    surfaceCallbacks = coroutinePlayer.surfaceCallbacks,
                    controlsState = controlsState
                )
            }
        )
    }

    /**
     * Maps the controller's mode onto what the view shows; the volume and brightness values are
     * passed only in their own modes.
     */
    private fun buildControlsModeState(
        controlsMode: ControlsModeController.Mode,
        playbackState: PlaybackState?
    ): ControlsUiModeState = when (controlsMode) {
        ControlsModeController.Mode.PLAYBACK -> ControlsUiModeState.Shown.Controls(relatedExpanded = false)
        // All option-related modes share one options builder; the current mode picks the list.
        ControlsModeController.Mode.OPTIONS,
        ControlsModeController.Mode.AUDIO_LANGUAGE_SELECTION,
        ControlsModeController.Mode.SUBTITLE_LANGUAGE_SELECTION,
        ControlsModeController.Mode.BANDWIDTH_SELECTION,
        ControlsModeController.Mode.SLEEP_TIMER_SELECTION -> {
            // The current mode is passed through, so the one builder returns the top-level options
            // or a specific sub-selection list.
            val optionsList =
                optionsBuilder.buildOptionsList(
                    playback = playbackState,
                    timerStatus = timerStatus,
                    controlsMode = controlsMode,
                    playableContent = playableContent,
                    isIviPlayer = streamSource is IviStreamSource
                )
            ControlsUiModeState.Shown.Options(optionsState = optionsList)
        }
        // Same controls as PLAYBACK, but with the related panel expanded.
        ControlsModeController.Mode.RELATED -> ControlsUiModeState.Shown.Controls(relatedExpanded = true)
        else -> ControlsUiModeState.Hidden(
            isLocked = controlsMode == ControlsModeController.Mode.SCREEN_LOCKED,
            showVolumeValue = volumeHelper.currentVolume.takeIf { controlsMode == ControlsModeController.Mode.VOLUME },
            showBrightnessValue = brightnessHelper.lastOverriddenBrightness.takeIf { controlsMode == ControlsModeController.Mode.BRIGHTNESS }
        )
    }

    /**
     * Forwards the local player's completion to the constructor's onPlaybackComplete callback.
     */
    private fun onPlaybackCompleted() {
        onPlaybackComplete()
    }

    /**
     * Updating the timer produces a new status, which reaches timerStatus through the observer
     * started in onViewAttached.
     */
    private fun selectTimer(timerInfo: TimerInfo) {
        sleepTimer.updateTimer(timerInfo)
    }

    /**
     * Needs a content identity and a non-empty stream URL from streamInfo; the HUD itself is shown
     * only if streamSource is also set. The resume intent targets the last started activity and
     * carries force_start.
     */
    fun showHUD() {
        val streamUrl = streamInfo?.url
        val playableContentId = playableContent?.identity
        if (playableContentId != null && !streamUrl.isNullOrEmpty()) {
            val playbackState = (playerState as? PlayerState.Active)?.playbackState
            val resumeIntent = Intent(Page.RESUME_PLAYBACK)
            resumeIntent.component = LastStartedActivityLink.getActivity()?.componentName
            resumeIntent.putExtra("force_start", true)

            var iconUrl = playableContent?.logo?.url
            // When paused, or when there is no logo, the preview image is used instead, even if
            // that preview is null too.
            if (iconUrl == null || playbackState?.paused == true) {
                // when paused or without a logo the preview is shown instead
                iconUrl = playableContent?.preview?.url
            }

            // Radio stations and channels get their own types; every other identity type is
            // treated as AOD.
            val audioContentExtras = AudioContentExtras(
                type = when (playableContentId.type) {
                    ContentIdentity.Type.RADIO_STATION -> AudioContentExtras.Type.RADIO
                    ContentIdentity.Type.CHANNEL -> AudioContentExtras.Type.TV_CHANNEL
                    else -> AudioContentExtras.Type.AOD
                }
            )

            // Hands the local player, its source and its progress to the HUD; the HUD UI is hidden
            // when only audio tracks are active.
            streamSource?.let { source ->
                HudHelper.showHud(
                    identity = playableContentId,
                    source = source,
                    progress = playbackState?.progress,
                    player = coroutinePlayer.player,
                    restoreIntent = resumeIntent,
                    previewUri = iconUrl,
                    needMinimizeApplication = true,
                    uiMode = if (playbackState?.tracksInfo?.isAudioOnlyActive() == true) {
                        HudContext.HudUiMode.Hide
                    } else {
                        HudContext.HudUiMode.Default
                    },
                    extras = AudioContentExtras.toBundle(audioContentExtras)
                )
            }

            // Depending on the player type and whether the player is prepared, the local player
            // either gets onSurfaceDestroyed(true) or only drops its listeners. This runs even
            // when streamSource was null and no HUD was shown.
            if (PlayerUtils.getPlayerType() > 1
                && coroutinePlayer.player?.isPrepared() == true
            ) {
                coroutinePlayer.onSurfaceDestroyed(true)
            } else {
                coroutinePlayer.unbindPlayerListeners()
            }
        }
    }

    private fun selectBandwidth(bandwidth: PlayerBandwidth) =
        coroutinePlayer.setBandwidth(bandwidth)

    private fun selectLanguage(language: PlayerLanguage) = coroutinePlayer.setLanguage(language)

    /**
     * Handles switching between player states.
     */
    internal fun onPlayerStateChanged(playerState: PlayerState) {
        // Equal states are ignored, so repeated emissions do not send analytics or republish.
        if (this.playerState != playerState) {
            val previousPlayerState = this.playerState
            Log.d(this, playerState.toString())
            this.playerState = playerState

            val isPlaying = playerState is PlayerState.Active
            val playbackState = (playerState as? PlayerState.Active)?.playbackState
            val progress = playbackState?.progress
            // Only VOD and timeshift progress give a position; for any other progress, or a
            // non-active state, it is null.
            val position = when (progress) {
                is PlayerProgress.Vod -> progress.positionMs
                is PlayerProgress.Timeshift -> progress.offset
                else -> null
            }
            // Buffered time in whole seconds by integer division: 2500 ms gives 2, and missing
            // progress gives 0.
            playerWatchListener?.updateBuffering((progress?.bufferedMs ?: 0) / 1000)
            // A null position leaves the stored one alone, so going idle keeps the resume point.
            if (position != null) {
                lastPlaybackPosition = position
            }

            // Idle or other non-active states report not playing, because paused is null and null
            // == false is false.
            observeAdState.onPlaybackStatusChanged(playbackState?.paused == false)
            observeAdState.onPlaybackPositionChanged(
                vodPlaybackPosition = (progress as? PlayerProgress.Vod)?.positionMs
            )

            val wasPlaying = previousPlayerState is PlayerState.Active

            // Leaving the active state sends the watch-completed event once per transition; moving
            // between two active states does not.
            if (wasPlaying && !isPlaying) {
                WatchCompletedEvent.sendEvent()
            }

            if (!wasPlaying && isPlaying) {
                // Session metadata is set once per start of playback, using the state that has
                // just been stored.
                playableContent?.let { setSessionMetadataFromContent(it, playerState) }
            }
            updateUiState()
        }
    }

    /**
     * -1 when the state is not active or the progress is not VOD.
     */
    private fun getDurationFromState(playerState: PlayerState): Int =
        ((playerState as? PlayerState.Active)?.playbackState?.progress as? PlayerProgress.Vod)?.durationMs
            ?: -1

    private fun setSessionMetadataFromContent(
        playableContent: PlayableContent,
        playerState: PlayerState
    ) {
        // Falls back from a null or empty title to the subtitle, then to an empty string; an empty
        // subtitle is kept as it is.
        val title = playableContent.title.takeIf { !it.isNullOrEmpty() }
            ?: playableContent.subtitle ?: ""
        val duration = getDurationFromState(playerState)
        // this.playerState has already been set to the same state passed in, so it is read only
        // for the log.
        val progress = (this.playerState as? PlayerState.Active)?.playbackState?.progress
        Log.d(
            this,
            "setSessionMetadataFromContent duration=$duration progress=$progress"
        )
        // A duration of 0 or less, including the -1 used for non-VOD content, is passed as null.
        mediaSession.setMetadata(
            id = playableContent.id,
            title = title,
            duration = duration.takeIf { it > 0 }?.toLong()
        )
    }
}
