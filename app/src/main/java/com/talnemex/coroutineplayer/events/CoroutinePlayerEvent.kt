/*
 * Holds a player event as a conflated broadcast channel: each send replaces any older value, and
 * every collector of asFlow starts from the latest one.
 */
package com.talnemex.coroutineplayer.events

import com.talnemex.eventbasedplayer.PlayerEvent

import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

class CoroutinePlayerEvent<T>() : PlayerEvent<T> {

    val channel = ConflatedBroadcastChannel<T>()

    constructor(initialValue: T) : this() {
        send(initialValue)
    }

    override fun send(data: T) {
        channel.offer(data)
    }

    fun asFlow(): Flow<T> = channel.asFlow()
}
