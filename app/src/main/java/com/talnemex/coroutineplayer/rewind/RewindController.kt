/*
 * Turns user input from direction buttons, the touchwheel and seek gestures into Event values on a
 * broadcast channel that RewindEventsBinder consumes. blockAndBindToPlayerMethods suspends while
 * the binder runs, and events only reach the player during that time. The input methods just
 * update local state and offer events. Touchwheel mode and the last pressed direction decide the
 * flags on each press and which release is sent.
 */
package com.talnemex.coroutineplayer.rewind

import com.talnemex.coroutineplayer.rewind.RewindEventsBinder.ButtonAction
import com.talnemex.coroutineplayer.rewind.RewindEventsBinder.Event
import com.talnemex.coroutineplayer.rewind.RewindEventsBinder.Event.Button
import com.talnemex.eventbasedplayer.state.PlaybackStatus
import com.talnemex.eventbasedplayer.state.PlayerProgress
import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.utils.Log

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

class RewindController(stepMode: StepRewindHelper.StepMode) {

    private val smoothHelper: SmoothRewindHelper = SmoothRewindHelper()
    private val stepHelper: StepRewindHelper = StepRewindHelper(stepMode)
    /**
     * send uses offer, so an event that does not fit this one-slot buffer is dropped instead of
     * suspending the caller.
     */
    private val buttonEvents: BroadcastChannel<Event> = BroadcastChannel(1)

    private var touchwheelMode: Boolean = false
    private var lastPressedDirectionEvent: Event.Button? = null
    private var lastSentEvent: Event? = null

    suspend fun blockAndBindToPlayerMethods(
        pause: () -> Unit,
        play: () -> Unit,
        seekTo: (Int) -> Unit,
        onStatusChanged: Flow<PlaybackStatus>,
        onProgressChanged: Flow<PlayerProgress?>
    ) {
        // coroutineScope waits for every child started in it, so any coroutine the binder launches
        // on this scope keeps the call suspended until it ends or is cancelled.
        coroutineScope {
            RewindEventsBinder(
                pause, play, seekTo, onStatusChanged, onProgressChanged,
                buttonEvents.asFlow(), smoothHelper, stepHelper, this
            )
        }
    }

    fun onTouchwheelPressed() {
        Log.d(this, "onTouchwheelPressed")
        touchwheelMode = true
    }

    fun onTouchwheelReleased() {
        Log.d(this, "onTouchwheelReleased")
        if (touchwheelMode) {
            touchwheelMode = false
            // A release is sent only for a direction pressed while the touchwheel was down.
            lastPressedDirectionEvent?.takeIf { it.touchwheel }?.let {
                // The release always goes out with touchwheel false, even when the press had it true.
                send(it.copy(touchwheel = false, action = ButtonAction.RELEASED))
            }
            // Clearing it stops a later onDirectionReleased from sending a second release for the
            // same press.
            lastPressedDirectionEvent = null
        }
    }

    fun onSeekPressedOnPositionMs(position: Int) {
        send(Event.Seek(position))
    }

    fun seekTo(position: Int) {
        send(Event.Seek(position))
        send(Event.SeekReleased)
    }

    fun onSeekReleased() {
        send(Event.SeekReleased)
    }

    fun onDirectionPressed(direction: RewindDirection) {
        Log.d(this, "onDirectionPressed $direction")

        val event = Button(
            touchwheel = touchwheelMode,
            direction = direction,
            action = ButtonAction.PRESSED
        )
        // Button equality is by value, so a repeated press with the same direction and mode is
        // skipped if nothing else was sent in between.
        if (event != lastSentEvent) {
            lastPressedDirectionEvent = event
            send(event)
        }
    }

    fun onDirectionReleased() {
        Log.d(this, "onDirectionReleased $lastPressedDirectionEvent")
        // The release keeps the press's touchwheel flag and direction and changes only the action.
        lastPressedDirectionEvent?.let {
            send(it.copy(action = ButtonAction.RELEASED))
        }
    }

    private fun send(event: Event) {
        // Recorded even if offer drops the event, so the duplicate check compares against what was
        // attempted.
        lastSentEvent = event
        buttonEvents.offer(event)
    }
}
