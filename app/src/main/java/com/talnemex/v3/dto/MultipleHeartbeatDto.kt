/*
 * Describes one heartbeat schedule as Gson reads it from JSON: an optional name, a period in
 * seconds, and an optional URL for each playback event.
 */
package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName

class MultipleHeartbeatDto(
    val name: String?,
    @SerializedName("period")
    val intervalSec: Long,

    val actions: Actions
) {
    /**
     * Each URL sits under its own event key in the JSON, and any of them may be null.
     */
    data class Actions(
        @SerializedName("on_start")
        val onStartUrl: String?,
        @SerializedName("on_heartbeat")
        val onHeartbeatUrl: String?,
        @SerializedName("on_pause")
        val onPauseUrl: String?,
        @SerializedName("on_resume")
        val onResumeUrl: String?,
        @SerializedName("on_rewind")
        val onRewindUrl: String?,
        @SerializedName("on_stop")
        val onStopUrl: String?
    )
}
