/*
 * Action that shows a toast with the stored text and duration on whichever player screen view it
 * is invoked with.
 */
package com.talnemex.smartphone.screens.player.online

internal class ShowToastAction(
    private val text: String,
    private val duration: Int
) : (OnlinePlayerScreen.View) -> Unit {
    override fun invoke(receiver: OnlinePlayerScreen.View) {
        receiver.showToast(text, duration)
    }
}
