/*
 * Binds a player controls layout to the player's state. The constructor connects the buttons and
 * the seek bar to the supplied callbacks. Each update() call stores the latest
 * PlayerControllerState and event list, then picks one of four private routines by progress kind;
 * each routine sets visibility, labels and the seek bar. The listeners read the stored state, so
 * every action reflects whatever update() last received. The shared seekBarTouchMode flag stops
 * incoming progress from overwriting the seek bar while the user drags it and for a short delay
 * after release.
 */
package com.talnemex.smartphone.screens.player.holders

import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.state.ControlsUiModeState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.utils.PlayerTimeFormatter
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.widgets.TimelineProgressBar
import com.talnemex.widgets.TimeshiftSeekBar
import java.text.SimpleDateFormat
import java.util.Date

class PlaybackControlsHolder(
    rootView: View,
    togglePlayPause: () -> Unit,
    onRewindPressed: (RewindDirection) -> Unit,
    onRewindReleased: () -> Unit,
    onSeekPressedOnPositionMs: (Int) -> Unit,
    onSeekReleased: () -> Unit,
    stop: () -> Unit = {},
    seekToNearEvent: (List<ProgramEventItem>, RewindDirection) -> Unit = { _, _ -> },
    seekToLive: () -> Unit = {},
    onlyFullscreen: Boolean,
    toggleFullscreen: () -> Unit
) {
    // Last state passed to update(). It is null until the first call, so until then the play/pause
    // button always calls togglePlayPause.
    private var state: PlayerControllerState? = null
    // Events from the last update(), passed unchanged to seekToNearEvent by the previous and next
    // buttons.
    private var timeshiftEvents = listOf<ProgramEventItem>()

    private val currentTime = rootView.findViewById<TextView>(R.id.currentTime)
    private val duration = rootView.findViewById<TextView>(R.id.duration)
    private val liveIndicator = rootView.findViewById<TextView>(R.id.liveIndicator)
    private val next = rootView.findViewById<ImageButton>(R.id.next)
    private val previous = rootView.findViewById<ImageButton>(R.id.previous)
    private val positionSeekBar = rootView.findViewById<TimeshiftSeekBar>(R.id.seekBar)
    private val liveProgress = rootView.findViewById<TimelineProgressBar>(R.id.liveProgress)
    private val playPauseStop = rootView.findViewById<ImageButton>(R.id.playPauseStop)
    private val forward = rootView.findViewById<ImageButton>(R.id.forward)
    private val backward = rootView.findViewById<ImageButton>(R.id.backward)
    private val chromecastIcon = rootView.findViewById<ImageView>(R.id.chromecastIcon)
    private val timedText =  rootView.findViewById<TextView>(R.id.timedText)
    private val fullscreenIcon =  rootView.findViewById<ImageButton>(R.id.fullscreenIcon)

    // Set true on drag start or any user-driven progress change, and cleared only by the delayed
    // runnable. While it is true, the update routines leave the seek bar's max and progress alone.
    private var seekBarTouchMode = false
    // Posted on stop of tracking, so onSeekReleased reaches the caller
    // SEEK_TRACKING_RELEASE_DELAY_MS after the finger lifts, not at once.
    private val stopTrackingSeekTouchRunnable = Runnable {
        seekBarTouchMode = false
        onSeekReleased()
    }

    init {
        // When only fullscreen is allowed, the toggle is hidden, though its listener is still
        // attached.
        fullscreenIcon.setVisible(!onlyFullscreen)
        fullscreenIcon.setOnClickListener { toggleFullscreen() }

        playPauseStop.setOnClickListener {
            // Live is detected for both local and Chromecast playback. In that case the button
            // stops instead of pausing, matching the stop icon set by updateLiveControls.
            val isLive = (state as? PlayerControllerState.Playback)?.playback?.progress is PlayerProgress.Live ||
                    (state as? PlayerControllerState.ChromecastPlayback)?.playback?.progress is PlayerProgress.Live
            if (isLive) {
                stop()
            } else {
                togglePlayPause()
            }
        }
        previous.setOnClickListener {
            seekToNearEvent(timeshiftEvents, RewindDirection.BACKWARD)
        }
        liveIndicator.setOnClickListener {
            // Only local timeshift reacts; clicks during live or Chromecast playback do nothing.
            // updateTimeshiftControls also disables the indicator near live.
            if ((state as? PlayerControllerState.Playback)?.playback?.progress is PlayerProgress.Timeshift) {
                seekToLive()
            }
        }
        next.setOnClickListener {
            seekToNearEvent(timeshiftEvents, RewindDirection.FORWARD)
        }
        // Returning true consumes the whole gesture so ACTION_UP and ACTION_CANCEL reach this
        // listener. Holding the button keeps rewinding until release or cancel.
        forward.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> onRewindPressed(RewindDirection.FORWARD)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onRewindReleased()
            }
            return@setOnTouchListener true
        }
        backward.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> onRewindPressed(RewindDirection.BACKWARD)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onRewindReleased()
            }
            return@setOnTouchListener true
        }

        positionSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Programmatic setProgress calls from update() arrive with fromUser false, so they
                // never trigger a seek.
                if (fromUser) {
                    seekBarTouchMode = true
                    // maxOffset exists only for local Timeshift; VOD and Chromecast pass the bar
                    // value through as a position. Example: maxOffset 600000 and bar 450000 send
                    // 150000 to onSeekPressedOnPositionMs.
                    val maxOffset =
                        (state as? PlayerControllerState.Playback)?.playback?.progress?.let { progress ->
                            when (progress) {
                                is PlayerProgress.Timeshift -> progress.maxOffset
                                else -> null
                            }
                        }
                    // For timeshift the seek bar runs towards live, so convert its position to an offset
                    onSeekPressedOnPositionMs(maxOffset?.minus(progress) ?: progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Cancelling the pending release keeps a new drag, started within the delay, from
                // firing onSeekReleased in the middle of the drag.
                positionSeekBar.removeCallbacks(stopTrackingSeekTouchRunnable)
                seekBarTouchMode = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                positionSeekBar.removeCallbacks(stopTrackingSeekTouchRunnable)
                // Any earlier pending release is dropped first, so only one onSeekReleased fires
                // per gesture.
                positionSeekBar.postDelayed(stopTrackingSeekTouchRunnable, SEEK_TRACKING_RELEASE_DELAY_MS)
            }
        })
    }

    // Timeshift shown on Chromecast falls through to the idle layout, because playbackState is
    // null there. A missing or unknown progress kind also ends in idle.
    fun update(
        state: PlayerControllerState,
        timeshiftEvents: List<ProgramEventItem> = listOf(),
        currentEvent: ProgramEventItem? = null
    ) {
        this.state = state
        this.timeshiftEvents = timeshiftEvents

        val chromecastState = state as? PlayerControllerState.ChromecastPlayback
        val isChromecast = state is PlayerControllerState.ChromecastPlayback
        val playbackState = (state as? PlayerControllerState.Playback)?.playback
        val chromecastPlaybackState = chromecastState?.playback
        // Local pause wins, then Chromecast pause; with neither, the controls show as playing.
        val isPaused = playbackState?.paused ?: chromecastPlaybackState?.paused ?: false
        val progress = playbackState?.progress ?: chromecastPlaybackState?.progress
        when (progress) {
            is PlayerProgress.Vod -> updateVodControls(progress, isPaused)
            is PlayerProgress.Timeshift -> playbackState?.let {
                updateTimeshiftControls(progress, isPaused, timeshiftEvents)
            } ?: updateIdleState()
            is PlayerProgress.Live -> updateLiveControls(progress, currentEvent)
            else -> updateIdleState()
        }
        val orientation = timedText.resources.configuration.orientation
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        chromecastIcon.setVisible(isChromecast)

        val uiState = state.controlsState
        this.timedText.text = playbackState?.timedText
        // Timed text shows only for local playback that has text. Controls must also be hidden, or
        // shown in landscape with the related section collapsed. Chromecast never shows it, since
        // playbackState is null.
        this.timedText.setVisible(playbackState?.timedText != null &&
                (uiState is ControlsUiModeState.Hidden || (uiState is ControlsUiModeState.Shown.Controls && !uiState.relatedExpanded && isLandscape)))
    }

    // With a current event, the live bar spans its start and end times and the labels show them as
    // HH:mm. Without one, the bar is a static full 1-of-1 and both labels are hidden.
    private fun updateLiveControls(progress: PlayerProgress.Live, currentEvent: ProgramEventItem?) {
        positionSeekBar.setData(0, 0, listOf())
        if (currentEvent != null) {
            liveProgress.showTimeline(currentEvent.startAt.time, currentEvent.endAt.time)
        } else {
            liveProgress.showStaticProgress(1, 1)
        }
        positionSeekBar.setInvisible(true)
        currentTime.setTextOrHide(currentEvent?.let { SimpleDateFormat("HH:mm").format(currentEvent.startAt) })
        duration.setTextOrHide(currentEvent?.let { SimpleDateFormat("HH:mm").format(currentEvent.endAt) })
        // The indicator is visible but disabled, since playback is already at live.
        liveIndicator.isEnabled = false
        liveIndicator.setVisible(true)
        backward.setVisible(false)
        forward.setVisible(false)
        next.setVisible(false)
        previous.setVisible(false)
        playPauseStop.setVisible(true)
        playPauseStop.setImageResource(R.drawable.ic_stop)
    }

    private fun updateTimeshiftControls(
        progress: PlayerProgress.Timeshift,
        isPaused: Boolean,
        timeshiftEvents: List<ProgramEventItem>
    ) {
        // The bar is inverted, progress = maxOffset − offset, so its right end is live. Example:
        // maxOffset 3600000 and offset 600000 give progress 3000000; buffered then extends the
        // secondary progress from there.
        if (!seekBarTouchMode) {
            positionSeekBar.setMax(progress.maxOffset)
            positionSeekBar.setProgress(progress.maxOffset - progress.offset)
            positionSeekBar.setSecondaryProgress(positionSeekBar.progress + progress.bufferedMs)
            positionSeekBar.setData(progress.maxOffset.toLong(), 0L, timeshiftEvents)
        }
        liveProgress.hide()
        playPauseStop.setVisible(true)
        positionSeekBar.setVisible(true)
        val currentTimeFormat = SimpleDateFormat("HH:mm:ss")
        // The current-time label is the wall clock minus the offset. Example: offset 90000 shows
        // the time 90 s ago, while offset 15000 shows now. The duration label is always now.
        val date = Date()
        // Offsets within LIVE_OFFSET are treated as live
        date.time =
            date.time - if (progress.offset > LIVE_OFFSET) progress.offset else 0
        currentTime.setTextOrHide(currentTimeFormat.format(date))
        duration.setTextOrHide(SimpleDateFormat("HH:mm:ss").format(Date()))
        // Enabled only when more than LIVE_OFFSET ms behind live, which is when clicking it can
        // seek to live.
        liveIndicator.isEnabled = progress.offset > LIVE_OFFSET
        liveIndicator.setVisible(true)

        val orientation = timedText.resources.configuration.orientation
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        backward.setVisible(isLandscape)
        forward.setVisible(isLandscape)
        // Event jumps need at least one event and landscape; rewind buttons need only landscape.
        next.setVisible(timeshiftEvents.isNotEmpty() && isLandscape)
        previous.setVisible(timeshiftEvents.isNotEmpty() && isLandscape)
        playPauseStop.setImageResource(if (isPaused) R.drawable.ic_play else R.drawable.ic_pause)
    }

    // Labels get whole seconds by integer division, so 125500 ms formats as 125 s. Secondary
    // progress is position plus buffered.
    private fun updateVodControls(progress: PlayerProgress.Vod, isPaused: Boolean) {
        if (!seekBarTouchMode) {
            positionSeekBar.setMax(progress.durationMs)
            positionSeekBar.setSecondaryProgress(progress.positionMs + progress.bufferedMs)
            positionSeekBar.setProgress(progress.positionMs)
        }
        currentTime.setTextOrHide(PlayerTimeFormatter.format(progress.positionMs / 1000))
        duration.setTextOrHide(PlayerTimeFormatter.format(progress.durationMs / 1000))
        positionSeekBar.setData(0, 0, listOf())
        positionSeekBar.setVisible(true)
        liveProgress.hide()
        val orientation = timedText.resources.configuration.orientation
        val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
        liveIndicator.setVisible(false)
        backward.setVisible(isLandscape)
        forward.setVisible(isLandscape)
        next.setVisible(false)
        previous.setVisible(false)
        playPauseStop.setVisible(true)
        playPauseStop.setImageResource(if (isPaused) R.drawable.ic_play else R.drawable.ic_pause)
    }

    private fun updateIdleState() {
        // The seek bar is left alone during a drag, but every other control is hidden regardless.
        if (!seekBarTouchMode) {
            positionSeekBar.setData(0, 0, listOf())
            positionSeekBar.setVisible(false)
            liveProgress.hide()
        }
        currentTime.setTextOrHide(null)
        duration.setTextOrHide(null)
        liveIndicator.setVisible(false)
        backward.setVisible(false)
        forward.setVisible(false)
        next.setVisible(false)
        previous.setVisible(false)
        playPauseStop.setVisible(false)
    }

    // Only swaps the icon; the fullscreen mode itself is toggled by the toggleFullscreen callback.
    fun setFullscreen(isFullscreen: Boolean) {
        fullscreenIcon.setImageResource(if (isFullscreen) R.drawable.ic_exit_fullscreen else R.drawable.ic_full_screen_icon)
    }

    companion object {
        /**
         * Delay before touch mode ends and the seek release is reported.
         */
        private const val SEEK_TRACKING_RELEASE_DELAY_MS = 500L
        /**
         * Offset in ms up to which timeshift counts as live.
         */
        private const val LIVE_OFFSET = 20_000
    }
}
