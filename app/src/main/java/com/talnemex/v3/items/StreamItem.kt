/*
 * Turns a stream DTO into an immutable item for the player side. Missing url and protocol become
 * empty strings, the resume offset goes from seconds to milliseconds, and a blank license server
 * becomes null. Each nested part is built by its own from factory. The DRM string is read twice:
 * once for the hasDrm flag and once for the player's DRM constant.
 */
package com.talnemex.v3.items

import com.talnemex.libmediaplayercommon.base.player.TalneMexMediaPlayer
import com.talnemex.v3.dto.AdsParamsItem
import com.talnemex.v3.dto.StreamDto
import java.util.concurrent.TimeUnit

data class StreamItem(
        val url: String,
        val protocol: String,
        val lastVideoOffsetMs: Int,
        val licenseServer: String?,
        val drmType: String?,
        val ads: AdsParamsItem?,
        val heartbeat: HeartbeatInfoItem?,
        val multipleHeartbeats: List<MultipleHeartbeatInfoItem>?,
        val analytics: PlayerAnalyticsInfoItem?,
        val streamPlayer: StreamPlayerItem?
) {
    /**
     * False for null, blank or the NO_DRM value. An unrecognised type such as "fairplay" still
     * gives true here, while playerDrmType resolves to UNKNOWN.
     */
    val hasDrm = !drmType.isNullOrBlank() && drmType != NO_DRM

    val playerDrmType = drmTypeFromString(drmType)

    companion object {
        fun from(dto: StreamDto) = StreamItem(
                dto.url.orEmpty(),
                dto.protocol.orEmpty(),
                TimeUnit.SECONDS.toMillis(dto.latestVideoOffsetSec).toInt(),
                dto.drm?.licenseServer?.takeIf { it.isNotBlank() },
                dto.drm?.type,
                AdsParamsItem.from(dto.ads),
                HeartbeatInfoItem.from(dto.heartbeat),
                dto.multipleHeartbeats?.map { MultipleHeartbeatInfoItem.fromDto(it) }?.toList(),
                PlayerAnalyticsInfoItem.from(dto.analytics),
                StreamPlayerItem.from(dto.player)
        )

        // Matching is exact and case-sensitive, so "Widevine" or null falls through to
        // MEDIA_PLAYER_DRM_TYPE_UNKNOWN.
        fun drmTypeFromString(type: String?) = when (type) {
            WIDEVINE_DRM -> TalneMexMediaPlayer.MEDIA_PLAYER_DRM_TYPE_WV
            VMX_DRM -> TalneMexMediaPlayer.MEDIA_PLAYER_DRM_TYPE_VMX
            CLEAR_KEY_DRM -> TalneMexMediaPlayer.MEDIA_PLAYER_DRM_CLEAR_KEY
            else -> TalneMexMediaPlayer.MEDIA_PLAYER_DRM_TYPE_UNKNOWN
        }

        // A stream with this <drm.type> is treated as having no DRM
        private const val NO_DRM = "spbtvcas"

        private const val VMX_DRM = "verimatrix"
        private const val WIDEVINE_DRM = "widevine"
        private const val CLEAR_KEY_DRM = "clearkey"
    }
}
