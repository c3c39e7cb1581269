package com.talnemex.utils

import com.talnemex.libmediaplayercommon.base.states.IMediaPlayerEventsListener
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem

/** The player event listeners of one playback on the phone: those of [PlayerListenersCreator]. */
object SmartphoneListenersCreator {
    fun createListeners(stream: StreamItem, content: PlayableContent): List<IMediaPlayerEventsListener> =
        PlayerListenersCreator.createListeners(stream, content)
}
