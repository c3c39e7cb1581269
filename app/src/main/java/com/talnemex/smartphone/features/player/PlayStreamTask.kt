/*
 * Runnable that starts playback of one stream item on the controller when run.
 */
package com.talnemex.smartphone.features.player

import com.talnemex.v3.items.StreamItem

internal class PlayStreamTask(private val item: StreamItem, private val controller: PlayerController) : Runnable {
    override fun run() {
        controller.playStream(item)
    }
}
