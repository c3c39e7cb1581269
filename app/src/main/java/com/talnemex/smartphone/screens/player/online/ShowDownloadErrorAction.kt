/*
 * Shows a fixed download error message on whatever player view it is applied to.
 */
package com.talnemex.smartphone.screens.player.online

internal class ShowDownloadErrorAction(private val message: String) : (OnlinePlayerScreen.View) -> Unit {
    override fun invoke(view: OnlinePlayerScreen.View) {
        view.showDownloadError(message)
    }
}
