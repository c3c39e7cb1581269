package com.talnemex.heartbeat

import com.talnemex.connectivity.ConnectionManager
import com.talnemex.libmediaplayercommon.base.states.IMediaPlayerEventsListener
import com.talnemex.utils.Log
import okhttp3.HttpUrl
import okhttp3.Request

/**
 * A stream's single heartbeat: while the stream is watched, a GET to its address at the start, on
 * resume and then every interval (at least a second), so that the server knows it is still watched.
 */
class HeartbeatService private constructor(private val url: HttpUrl, intervalMs: Long) : HeartbeatServiceBase(intervalMs) {

    companion object {
        /** None for a missing or malformed address. */
        fun createIfValid(url: String?, intervalMs: Long?): IMediaPlayerEventsListener? =
            url?.let { HttpUrl.parse(it) }?.let { HeartbeatService(it, Math.max(intervalMs ?: 1000L, 1000L)) }
    }

    override fun onStartWatchingStream() = send()

    override fun onHeartBeat() = send()

    override fun onResumeStream() = send()

    override fun onPauseStream() = Unit

    override fun onEndWatchingStream() = Unit

    // Nothing is sent offline; a failed request is only logged.
    private fun send() {
        if (ConnectionManager.isOffline) return
        try {
            httpClient.newCall(Request.Builder().url(url).build()).execute().close()
        } catch (ex: Exception) {
            Log.e(this, ex)
        }
    }
}
