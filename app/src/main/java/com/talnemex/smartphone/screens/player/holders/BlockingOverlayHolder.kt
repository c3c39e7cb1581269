/*
 * Shows or hides a blocking overlay, with a message and a retry button, from the player controller
 * state. update must run on each state change, because it stores the blocking type that the click
 * listener reads. A press calls retry only for TooManyStreams or PlaybackError. Any state other
 * than Idle clears the type and hides the overlay.
 */
package com.talnemex.smartphone.screens.player.holders

import android.content.res.Resources
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.getVisible
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setTextResOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.state.PlayerControllerState

class BlockingOverlayHolder(
    private val container: ViewGroup,
    private val messageView: TextView,
    private val buttonView: Button,
    private val retry: () -> Unit
) {
    private val resources: Resources = messageView.resources
    /**
     * Set only by update, so clicks before the first update do nothing.
     */
    private var blockingType: PlayerControllerState.BlockingType? = null

    init {
        buttonView.setOnClickListener {
            when (blockingType) {
                PlayerControllerState.BlockingType.TooManyStreams -> retry()
                PlayerControllerState.BlockingType.PlaybackError -> retry()
                else -> {}
            }
        }
    }

    fun update(state: PlayerControllerState) {
        val idle = state as? PlayerControllerState.Idle

        blockingType = idle?.blockingType

        container.setVisible(blockingType != null)

        // Only PlaybackError gets a message; TooManyStreams shows just the button.
        messageView.setTextResOrHide(
            when (blockingType) {
                PlayerControllerState.BlockingType.PlaybackError -> R.string.playback_error
                else -> null
            }
        )

        // Focus moves to the button only when it turns from hidden to shown, so repeated updates
        // with the same type don't pull focus back.
        val buttonWasVisible = buttonView.getVisible()
        buttonView.setTextOrHide(
            when (blockingType) {
                PlayerControllerState.BlockingType.TooManyStreams -> resources.getString(R.string.retry)
                PlayerControllerState.BlockingType.PlaybackError -> resources.getString(R.string.retry)
                else -> null
            }
        )

        if (!buttonWasVisible && buttonView.getVisible()) {
            buttonView.requestFocus()
        }
    }
}
