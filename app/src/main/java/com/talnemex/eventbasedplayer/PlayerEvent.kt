package com.talnemex.eventbasedplayer

/** An event of the player that its subclass delivers to whoever observes it. */
interface PlayerEvent<in T> {
    fun send(data: T)
}
