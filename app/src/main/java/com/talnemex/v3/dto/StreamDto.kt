/*
 * Holds a stream description parsed by Gson: the media URL and protocol, single and list heartbeat
 * settings, analytics, ads, DRM and player data.
 */
package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName

class StreamDto(
    val url: String?,
    val protocol: String?,

    val heartbeat: HeartbeatDto?,
    @SerializedName("heartbeats")
    val multipleHeartbeats: List<MultipleHeartbeatDto>?,

    @SerializedName("analytics_v2")
    val analytics: PlayerAnalyticsDto?,

    @SerializedName("latest_video_offset")
    val latestVideoOffsetSec: Long,

    val ads: AdsDto?,
    val drm: DrmDto?,
    val player: StreamPlayerDto?
)
