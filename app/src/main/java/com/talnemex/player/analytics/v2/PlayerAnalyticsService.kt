package com.talnemex.player.analytics.v2

import android.content.Context
import com.google.gson.JsonObject
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.heartbeat.HeartbeatServiceBase
import com.talnemex.player.analytics.v2.data.PlayerAnalyticsDeviceType
import com.talnemex.utils.Log
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Reports one watch to the stream's player analytics address: a JSON POST for its start, pauses,
 * resumes, every [sendIntervalSeconds] while playing and its end, each with the time played and
 * the watch's length so far, and who watched what on which device.
 */
class PlayerAnalyticsService(
    context: Context,
    private val url: String,
    private val applicationId: String,
    sendIntervalSeconds: Int,
    private val userType: String,
    private val userId: String,
    private val deviceType: PlayerAnalyticsDeviceType,
    private val watchSessionId: String,
    private val resourceId: String,
    private val resourceType: String,
    private val applicationVersion: String
) : HeartbeatServiceBase(sendIntervalSeconds * 1000L) {
    private val packageName = context.packageName

    override fun onStartWatchingStream() = send("start")

    override fun onHeartBeat() = send("heartbeat")

    override fun onPauseStream() = send("pause")

    override fun onResumeStream() = send("resume")

    override fun onEndWatchingStream() = send("stop")

    // Nothing is sent offline; a failed request is only logged.
    private fun send(event: String) {
        if (ConnectionManager.isOffline) return
        val body = JsonObject().apply {
            addProperty("event", event)
            addProperty("position_ms", getPlaybackPositionMs())
            addProperty("duration_ms", playbackDurationMs())
            addProperty("application_id", applicationId)
            addProperty("application_version", applicationVersion)
            addProperty("application_package", packageName)
            addProperty("device_type", deviceType.name.lowercase())
            addProperty("user_type", userType)
            addProperty("user_id", userId)
            addProperty("watch_session_id", watchSessionId)
            addProperty("resource_id", resourceId)
            addProperty("resource_type", resourceType)
        }
        try {
            val request = Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()
            httpClient.newCall(request).execute().close()
        } catch (ex: Exception) {
            Log.e(this, ex)
        }
    }
}
