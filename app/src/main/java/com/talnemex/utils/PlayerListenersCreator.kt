/*
 * Assembles every player event listener for one playback of a stream. The listeners come in a
 * fixed order: analytics listeners, then the single heartbeat service, then the named heartbeat
 * services, and last a listener that reports watch completion on release. Heartbeat entries whose
 * config fails createIfValid are skipped. The heartbeat config is the same stream data that
 * MediaInfoUtils packs into Cast custom data.
 */
package com.talnemex.utils

import com.talnemex.heartbeat.HeartbeatService
import com.talnemex.heartbeat.MultipleHeartbeatService
import com.talnemex.libmediaplayercommon.base.states.AbstractMediaPlayerEventsListener
import com.talnemex.libmediaplayercommon.base.states.IMediaPlayerEventsListener
import com.talnemex.v3.entities.utils.WatchCompletedEvent
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem

object PlayerListenersCreator {
    fun createListeners(stream: StreamItem, content: PlayableContent): List<IMediaPlayerEventsListener> {
        return mutableListOf<IMediaPlayerEventsListener>().apply {
            // The content is non-null here, so analytics are built whenever the stream has them.
            // An empty list adds nothing.
            createAnalytics(stream, content)?.let { if (it.isNotEmpty()) addAll(it) }
            createHeartbeatService(stream)?.let { add(it) }
            createMultipleHeartbeatServices(stream)?.let { addAll(it) }
            add(createWatchCompleteListener())
        }
    }

    /**
     * Sends WatchCompletedEvent only from onRelease; no other player event triggers it.
     */
    private fun createWatchCompleteListener(): AbstractMediaPlayerEventsListener {
        return object : AbstractMediaPlayerEventsListener() {
            override fun onRelease() {
                WatchCompletedEvent.sendEvent()
            }
        }
    }

    private fun createAnalytics(stream: StreamItem, playableContent: PlayableContent?) =
            playableContent?.let { PlayerAnalyticsCreator.createPlayerEventsListener(stream, it.slug) }

    private fun createHeartbeatService(stream: StreamItem) =
            stream.heartbeat?.let { HeartbeatService.createIfValid(it.url, it.intervalMs) }

    private fun createMultipleHeartbeatServices(stream: StreamItem) =
            stream.multipleHeartbeats?.mapNotNull {
                MultipleHeartbeatService.createIfValid(
                        name = it.name,
                        interval = it.intervalMs,
                        onStartUrl = it.actions.onStartUrl,
                        onHeartbeatUrl = it.actions.onHeartbeatUrl,
                        onPauseUrl = it.actions.onPauseUrl,
                        onResumeUrl = it.actions.onResumeUrl,
                        onRewindUrl = it.actions.onRewindUrl,
                        onStopUrl = it.actions.onStopUrl
                )
            }
}
