/*
 * Passes player status to the controls mode controller and refreshes the UI only when the mode
 * changes.
 */
package com.talnemex.smartphone.features.player

internal suspend fun PlayerController.observeControlsMode() {
    controlsModeController.blockAndObserveMode(coroutinePlayer.observeStatus()) {
        if (controlsMode != it) {
            controlsMode = it
            updateUiState()
        }
    }
}
