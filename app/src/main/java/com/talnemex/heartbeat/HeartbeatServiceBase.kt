package com.talnemex.heartbeat

import com.damnhandy.uri.template.MalformedUriTemplateException
import com.damnhandy.uri.template.UriTemplate
import com.talnemex.libmediaplayercommon.base.states.AbstractMediaPlayerEventsListener
import com.talnemex.libokhttp.OkHttp
import com.talnemex.utils.Log
import okhttp3.OkHttpClient
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.regex.PatternSyntaxException

/**
 * Turns a player's events into the watch's heartbeat events: start (the first start), pause,
 * resume, a heartbeat every [intervalMs] while playing, and end (release). They run one at a time
 * on a thread of their own, where a subclass may block to send them.
 */
abstract class HeartbeatServiceBase(private val intervalMs: Long) : AbstractMediaPlayerEventsListener() {

    protected val httpClient: OkHttpClient by lazy { OkHttp.createDefaultOkHttpClient() }

    /** When the watch started; 0 before the start and after the end. */
    private var startedAt = 0L
    /** When the current stretch of playback began; 0 while not playing. */
    private var playingSince = 0L
    private var playedMs = 0L
    /** When the event being handled happened. */
    private var eventAt = 0L
    private var heartbeats: ScheduledFuture<*>? = null

    abstract fun onStartWatchingStream()
    abstract fun onHeartBeat()
    abstract fun onEndWatchingStream()
    abstract fun onResumeStream()
    abstract fun onPauseStream()

    override fun onStart() = post {
        if (playingSince != 0L) return@post
        playingSince = eventAt
        if (startedAt == 0L) {
            startedAt = playingSince
            onStartWatchingStream()
        } else {
            onResumeStream()
        }
        heartbeats = executor.scheduleAtFixedRate({ eventAt = System.currentTimeMillis(); onHeartBeat() },
            intervalMs, intervalMs, TimeUnit.MILLISECONDS)
    }

    override fun onPause() = post {
        if (stopPlaying()) onPauseStream()
    }

    override fun onRelease() = post {
        if (startedAt == 0L) return@post
        stopPlaying()
        onEndWatchingStream()
        startedAt = 0L
        playedMs = 0L
    }

    /** How long the watch had lasted at the event, pauses included; 0 before it starts. */
    protected fun playbackDurationMs(): Long = if (startedAt == 0L) 0L else eventAt - startedAt

    /** How far playback had gone at the event since the watch started: the time played, pauses left out. */
    protected fun getPlaybackPositionMs(): Long = playedMs + if (playingSince == 0L) 0L else eventAt - playingSince

    private fun stopPlaying(): Boolean {
        if (playingSince == 0L) return false
        playedMs = getPlaybackPositionMs()
        playingSince = 0L
        heartbeats?.cancel(false)
        return true
    }

    private fun post(event: () -> Unit) {
        val at = System.currentTimeMillis()
        executor.execute {
            eventAt = at
            event()
        }
    }

    companion object {
        private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "heartbeats").apply { isDaemon = true } }
    }
}

/**
 * A blank URL yields null, so that action never sends.
 */
fun String.createTemplate() = if (isBlank()) null else buildFromTemplate()

/**
 * Logs and returns null if the template cannot be rebuilt; send sets its values on this result,
 * not on the template stored in the map.
 */
fun UriTemplate.copyTemplate() =  try {
    UriTemplate.fromTemplate(this).build()
} catch (ex: MalformedUriTemplateException) {
    Log.e(this, ex)
    null
}

/**
 * A malformed template or a bad regex pattern both give null after logging; the pattern case also
 * logs the raw string.
 */
fun String.buildFromTemplate(queryParams : List<String> = listOf()) = try {
    UriTemplate.buildFromTemplate(this).apply {
        if (queryParams.isNotEmpty()) {
            // A template that already has a query gets the parameters as a continuation
            if (this@buildFromTemplate.contains("?")) {
                continuation(*queryParams.toTypedArray())
            } else {
                query(*queryParams.toTypedArray())
            }
        }
    }.build()
} catch (ex: MalformedUriTemplateException) {
    Log.e(this, ex)
    null
} catch (ex: PatternSyntaxException) {
    Log.d(this, "URL: $this")
    Log.e(this, ex)
    null
}
