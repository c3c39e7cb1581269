/*
 * Sends one blocking HTTP GET for each heartbeat event, building the URL from the URI template
 * stored for that event's Action. The base class calls the five hooks one at a time on its
 * heartbeat thread, and each one calls send. send copies the stored template, fills in the
 * duration, the playback position, the action key, the app package, the advertising id, two timing
 * fields and a MAC address, then expands the template and executes the request. Nothing is sent
 * while offline or when the action has no template.
 */
package com.talnemex.heartbeat

import com.damnhandy.uri.template.UriTemplate
import com.talnemex.advertisement.utils.AdUtil
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.libdeviceutils.DeviceIdUtils
import com.talnemex.libmediaplayercommon.base.states.IMediaPlayerEventsListener
import com.talnemex.utils.Log
import okhttp3.Request
import java.util.concurrent.TimeUnit

class MultipleHeartbeatService(private val name: String,
                               private val intervalMs : Long,
                               private val actions : Map<Action, UriTemplate?>) : HeartbeatServiceBase(intervalMs) {

    companion object {
        fun createIfValid(name: String?,
                          interval: Long?,
                          onStartUrl: String?,
                          onHeartbeatUrl: String?,
                          onPauseUrl: String?,
                          onResumeUrl: String?,
                          onRewindUrl: String?,
                          onStopUrl: String?) : IMediaPlayerEventsListener? {
            // A null name becomes an empty string; name is only used in log lines.
            val key = name ?: ""
            // The interval defaults to 1000 ms and is clamped to at least 1000 ms: null gives
            // 1000, 500 gives 1000 and 5000 stays 5000.
            val millis = Math.max(interval ?: 1000L, 1000L)
            // The map always holds all six keys; a null or blank URL, or a malformed one
            // (buildFromTemplate logs it), leaves that action's value null.
            val actions = mapOf(Action.START to onStartUrl?.createTemplate(),
                    Action.HEARTBEAT to onHeartbeatUrl?.createTemplate(),
                    Action.PAUSE to onPauseUrl?.createTemplate(),
                    Action.RESUME to onResumeUrl?.createTemplate(),
                    Action.REWIND to onRewindUrl?.createTemplate(),
                    Action.STOP to onStopUrl?.createTemplate())
            return MultipleHeartbeatService(key, millis, actions)
        }

        private const val ADV_ID_UNKNOWN = "00000000-0000-0000-0000-000000000000"

        private const val TNS_MAC = "tns_mac"
        private const val ANDROID_ADV_ID = "advid"
        private const val ANDROID_ADV_ID_COMPAT = "tns_advid"
        private const val APP_PACKAGE_ID = "app_package_id"
        private const val TNS_FTS = "tns_fts"
        private const val TNS_VTS = "tns_vts"

        /**
         * Read again on each access, so a later AdUtil result is picked up; it falls back to
         * ADV_ID_UNKNOWN when AdUtil returns null.
         */
        val advertisingID: String
            get() {
                return AdUtil.getAdvertisingId() ?: ADV_ID_UNKNOWN
            }
    }

    /**
     * key is written into the template's "action" variable.
     */
    enum class Action(val key : String) {
        START("start"),
        HEARTBEAT("heartbeat"),
        PAUSE("pause"),
        RESUME("resume"),
        REWIND("rewind"),
        STOP("stop")
    }

    override fun onStartWatchingStream() {
        send(Action.START)
    }

    override fun onHeartBeat() {
        send(Action.HEARTBEAT)
    }

    override fun onEndWatchingStream() {
        send(Action.STOP)
    }

    override fun onResumeStream() {
        send(Action.RESUME)
    }

    override fun onPauseStream() {
        send(Action.PAUSE)
    }

    private fun send(action : Action) {
        if (ConnectionManager.isOffline) return
        // A null entry, or a copy that fails (copyTemplate logs it), ends the call without a
        // request.
        val template = actions[action]?.copyTemplate() ?: return

        Log.d(this, "($name) send action - $action")

        // Before the watch starts the duration is 0, and the variable is then left unset.
        val duration = playbackDurationMs()
        if (duration > 0) {
            template.set("duration", duration)
        }
        // This is the time played, pauses left out; for example, 30 s played with a 10 s pause
        // gives 30000.
        val ts = getPlaybackPositionMs()
        template["timestamp"] = ts.toString()
        template["action"] = action.key
        template["v"] = "1"
        template.set(APP_PACKAGE_ID, ApplicationBase.instance.packageName)
        val advId = advertisingID
        template.set(ANDROID_ADV_ID, advId)
        template.set(ANDROID_ADV_ID_COMPAT, advId)
        val currentTimeMillis = System.currentTimeMillis()
        // If ts > 0 and duration > 0, the value is ts in ms as a string. If ts > 0 and duration is
        // 0, it is (now - ts) in seconds. If ts is 0 (as on the start event, where the stretch
        // began at this event), it is now in seconds.
        template.set(TNS_FTS, if (ts > 0){
            if (duration > 0) {
                ts.toString()
            } else {
                TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis - ts)
            }
        } else {
            TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis)
        })
        // The current time in whole seconds.
        template.set(TNS_VTS, TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis).toString())
        // Colons are stripped, so "aa:bb" becomes "aabb".
        template.set(TNS_MAC, DeviceIdUtils.getAvailableMacAddress().replace(":",""))

        // Every failure is logged and swallowed, because an exception escaping onHeartBeat would
        // stop the fixed-rate heartbeat schedule.
        try {
            val url = template.expand()
            val request = Request.Builder().url(url).build()
            Log.d(this, "send url ${request.url()}")
            // execute blocks the heartbeat thread until the response arrives, and use closes the
            // response.
            httpClient.newCall(request).execute().use { response ->
                Log.d(this, "on response ${response.code()}")
            }
        } catch (ex: Exception) {
            Log.e(this, ex)
        }
    }

}
