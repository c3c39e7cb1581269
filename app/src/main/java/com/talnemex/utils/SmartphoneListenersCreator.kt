package com.talnemex.utils

import com.talnemex.heartbeat.MultipleHeartbeatService
import com.talnemex.libmediaplayercommon.base.states.AbstractMediaPlayerEventsListener
import com.talnemex.libmediaplayercommon.base.states.IMediaPlayerEventsListener
import com.talnemex.v3.entities.utils.WatchCompletedEvent
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem

/** The player event listeners of one playback on the phone: the stream's heartbeats, then watch-complete. */
object SmartphoneListenersCreator {
    fun createListeners(stream: StreamItem, content: PlayableContent): List<IMediaPlayerEventsListener> =
        stream.multipleHeartbeats.orEmpty().mapNotNull {
            MultipleHeartbeatService.createIfValid(
                it.name, it.intervalMs, it.actions.onStartUrl, it.actions.onHeartbeatUrl, it.actions.onPauseUrl,
                it.actions.onResumeUrl, it.actions.onRewindUrl, it.actions.onStopUrl
            )
        } + object : AbstractMediaPlayerEventsListener() {
            override fun onRelease() = WatchCompletedEvent.sendEvent()
        }
}
