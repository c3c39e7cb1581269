/*
 * Models the player controls as either hidden, with a lock flag and optional volume or brightness
 * values, or shown.
 */
package com.talnemex.smartphone.screens.player.state

import com.talnemex.smartphone.screens.player.items.PlayerOptionsListState

sealed class ControlsUiModeState {
    data class Hidden(
        val isLocked: Boolean,
        val showVolumeValue: Float?,
        val showBrightnessValue: Float?,
    ) : ControlsUiModeState()

    /**
     * Because this is sealed, a when over Shown needs only the Controls and Options branches.
     */
    sealed class Shown : ControlsUiModeState() {
        data class Controls(val relatedExpanded: Boolean) : Shown()
        data class Options(val optionsState: PlayerOptionsListState) : Shown()
    }
}
