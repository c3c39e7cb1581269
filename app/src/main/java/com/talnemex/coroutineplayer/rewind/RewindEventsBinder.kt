/*
 * Turns rewind button presses, touchwheel steps and seek-bar drags into seek calls, pausing
 * playback for the rewind and resuming it afterwards. Three coroutines started in init collect the
 * input flows: progress and status are only cached, while each button event cancels pending
 * delayed work and is routed by the current session's mode. rewindInfo holds the session, created
 * by startRewind from the cached progress and cleared by completeRewind. Clicks seek through the
 * step helper, and long presses seek repeatedly through the smooth helper. Delayed work lives in
 * lastRewindJob (long-press start, click-idle completion) and rewindCompletionJob (resume), and
 * both are cancelled when newer input arrives.
 */
package com.talnemex.coroutineplayer.rewind

import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.utils.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class RewindEventsBinder(
    private val pause: () -> Unit,
    private val play: () -> Unit,
    private val seekTo: (Int) -> Unit,
    private val onStatusChanged: Flow<PlaybackStatus>,
    private val onProgressChanged: Flow<PlayerProgress?>,
    private val onButtonEvent: Flow<Event>,
    private val smoothHelper: SmoothRewindHelper,
    private val stepHelper: StepRewindHelper,
    private val scope: CoroutineScope
) {
    sealed class Event {
        data class Button(val touchwheel: Boolean, val direction: RewindDirection, val action: ButtonAction) : Event()
        data class Seek(val targetPositionMs: Int) : Event()
        object SeekReleased : Event()
    }

    enum class ButtonAction {
        PRESSED,
        RELEASED
    }

    private data class RewindInfo(
        val startPosition: Int,
        val duration: Int,
        val reverseDirection: Boolean,
        val mode: Mode
    )

    private enum class Mode {
        TOUCHWHEEL,
        CLICKS,
        LONG_PRESS,
        SEEK
    }

    /**
     * Null means no rewind session; startPosition is replaced after every seek, so each step is
     * computed from the last target rather than from reported progress.
     */
    private var rewindInfo: RewindInfo? = null
    private var lastStatus: PlaybackStatus? = null
    private var lastProgress: PlayerProgress? = null
    /**
     * Set only when this binder paused a playing player, so completion resumes only playback it
     * paused itself.
     */
    private var playWhenRewindCompleted = false
    private var rewindCompletionJob: Job? = null
    private var lastRewindJob: Job? = null

    init {
        scope.launch {
            onButtonEvent.collect { event ->
                lastRewindJob?.cancel()
                lastRewindJob = null

                val lastInfo = rewindInfo
                Log.d(this@RewindEventsBinder) { "rewind button event $event while info is $lastInfo" }
                when (event) {
                    is Event.Button -> handleButtonRewind(lastInfo, event)
                    is Event.Seek -> {
                        // If no Vod or Timeshift progress has been cached, startRewind leaves
                        // rewindInfo null and performSeek then does nothing.
                        startRewind(Mode.SEEK)
                        performSeek(event.targetPositionMs, Mode.SEEK)
                    }

                    Event.SeekReleased -> completeRewind()
                }
            }
        }
        scope.launch {
            onProgressChanged.collect {
                lastProgress = it
            }
        }
        scope.launch {
            onStatusChanged.collect {
                lastStatus = it
            }
        }
    }

    private suspend fun handleButtonRewind(lastInfo: RewindInfo?, event: Event.Button) {
        // An open touchwheel session keeps stepping on releases until a non-touchwheel event ends
        // it, and a long-press session ends on release; click and seek sessions fall through, so a
        // further click extends the same session.
        when (lastInfo?.mode) {
            Mode.TOUCHWHEEL -> {
                if (event.action == ButtonAction.RELEASED) {
                    handleClick(event.direction, Mode.TOUCHWHEEL)
                }
                if (!event.touchwheel) {
                    completeRewind()
                }
                return
            }

            Mode.LONG_PRESS -> {
                if (event.action == ButtonAction.RELEASED) {
                    completeRewind()
                }
                return
            }

            else -> Unit
        }

        when {
            event.touchwheel -> {
                startRewind(Mode.TOUCHWHEEL)
                if (event.action == ButtonAction.RELEASED) {
                    handleClick(event.direction, Mode.TOUCHWHEEL)
                }
            }

            // A press alone never seeks; the matching release is handled below as a click.
            event.action == ButtonAction.PRESSED -> {
                startHandlingLongClick(event.direction)
            }

            event.action == ButtonAction.RELEASED -> {
                startRewind(Mode.CLICKS)
                handleClick(event.direction, Mode.CLICKS)
                // Each click restarts the 300 ms timer, so clicks 200 ms apart keep one session
                // open until 300 ms after the last one.
                startRewindJob(completeAfterClickDelayMs) { completeRewind() }
            }

            else -> completeRewind()
        }
    }

    /**
     * The loop has no exit and ends only when the job is cancelled; it seeks every 50 ms with an
     * increasing step index.
     */
    private suspend fun startHandlingLongClick(direction: RewindDirection) = startRewindJob(rewindLongPressHandlingDelayMs) {
        startRewind(Mode.LONG_PRESS)

        // Only the duration and direction are taken from this snapshot; performSeek keeps moving
        // the session's own startPosition.
        val lastRewind = rewindInfo ?: return@startRewindJob
        var i = 0
        while (true) {
            val targetPosition = smoothHelper.calculateSmoothRewindPositionsQueue(
                step = i,
                start = lastRewind.startPosition,
                duration = lastRewind.duration,
                direction = reverseDirectionIfNeeded(direction, lastRewind)
            )
            performSeek(targetPosition, Mode.LONG_PRESS)
            delay(longClickSeekUpdateIntervalMs)
            i++
        }
    }

    private suspend fun startRewindJob(delayMs: Long, task: suspend () -> Unit) {
        val job = scope.launch {
            delay(delayMs)
            task()
        }
        // Clears the field only if it still holds this job, so a finishing old job cannot wipe a
        // newer one.
        job.invokeOnCompletion {
            if (lastRewindJob == job) {
                lastRewindJob = null
            }
        }
        lastRewindJob?.cancel()
        lastRewindJob = job
    }

    private fun handleClick(direction: RewindDirection, mode: Mode) {
        val rewindInfo = this.rewindInfo ?: return
        val target = stepHelper.calculateNextStepRewindPosition(
            startPositionMs = rewindInfo.startPosition,
            duration = rewindInfo.duration,
            direction = reverseDirectionIfNeeded(direction, rewindInfo)
        )
        Log.d(this, "start= ${rewindInfo.startPosition}, target=$target")
        performSeek(target, mode)
    }

    private fun performSeek(position: Int, mode: Mode) {
        cancelComplete()
        // seekTo is called only while a session exists, and the new position becomes the base for
        // the next step.
        rewindInfo = rewindInfo?.run {
            seekTo(position)
            copy(startPosition = position, mode = mode)
        }
    }

    private fun cancelComplete() {
        rewindCompletionJob?.cancel()
        rewindCompletionJob = null
    }

    private fun startRewind(mode: Mode) {
        cancelComplete()
        // An existing session is reused, so the player is paused at most once per session, and
        // only if the last status was PLAYING.
        if (rewindInfo == null) {
            rewindInfo = getRewindInfo(lastProgress, mode)
            if (rewindInfo != null && lastStatus == PlaybackStatus.PLAYING) {
                playWhenRewindCompleted = true
                pause()
            }
        }
    }

    private fun completeRewind() {
        cancelComplete()
        lastRewindJob?.cancel()
        lastRewindJob = null
        rewindCompletionJob = scope.launch {
            // With nothing to resume, the session ends at once.
            if (!playWhenRewindCompleted) {
                rewindInfo = null
                return@launch
            }
            // A seek or new rewind within these 100 ms cancels this job through cancelComplete,
            // keeping the session open and the player paused.
            delay(resumeWhenRewindCompleteDelayMs)
            if (playWhenRewindCompleted) {
                play()
                playWhenRewindCompleted = false
            }
            rewindInfo = null
        }
    }

    /**
     * For example, FORWARD becomes BACKWARD when the session came from Timeshift progress.
     */
    private fun reverseDirectionIfNeeded(targetDirection: RewindDirection, info: RewindInfo): RewindDirection = if (info.reverseDirection) {
        if (targetDirection == RewindDirection.FORWARD) RewindDirection.BACKWARD else RewindDirection.FORWARD
    } else {
        targetDirection
    }

    /**
     * Vod uses position and duration as-is; Timeshift uses offset and maxOffset with directions
     * reversed; any other or null progress yields no session.
     */
    private fun getRewindInfo(progress: PlayerProgress?, mode: Mode): RewindInfo? = when (progress) {
        is PlayerProgress.Vod -> RewindInfo(progress.positionMs, progress.durationMs, false, mode)
        is PlayerProgress.Timeshift -> RewindInfo(progress.offset, progress.maxOffset, true, mode)
        else -> null
    }

    /**
     * All values are delays in milliseconds.
     */
    private companion object {
        const val rewindLongPressHandlingDelayMs = 300L
        const val longClickSeekUpdateIntervalMs = 50L
        const val completeAfterClickDelayMs = 300L
        const val resumeWhenRewindCompleteDelayMs = 100L
    }
}
