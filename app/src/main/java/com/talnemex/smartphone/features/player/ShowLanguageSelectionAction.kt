/*
 * Each invoke calls showLanguageSelection once on the held controller, and the block body keeps
 * invoke returning Unit.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.coroutineplayer.controls.ControlsModeController

/**
 * Bound reference to [ControlsModeController.showLanguageSelection]
 */
internal class ShowLanguageSelectionAction(private val receiver: ControlsModeController): () -> Unit {
    override fun invoke() { receiver.showLanguageSelection() }
}
