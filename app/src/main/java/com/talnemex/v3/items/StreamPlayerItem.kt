/*
 * Maps an optional player DTO to an item, returning null when the DTO is null. The player type
 * string is reduced to a small enum. Other fields are copied as they are, except trailerId, which
 * is always set to an empty string.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.StreamPlayerDto

data class StreamPlayerItem(
        val type: PlayerType?,
        val session: String?,
        val key: String?,
        val k1: String?,
        val k2: String?,
        val contentId: String?,
        val trailerId: String?,
        val vodType: String?,
        val appVersion: Int?
) {
    companion object {
        fun from(dto: StreamPlayerDto?): StreamPlayerItem? {
            return dto?.let {
                StreamPlayerItem(
                        type = when (it.type) {
                            "ivi" -> PlayerType.IVI_PLAYER
                            else -> PlayerType.UNDEFINED
                        },
                        session = it.session,
                        key = it.key,
                        k1 = it.k1,
                        k2 = it.k2,
                        contentId = it.contentId,
                        trailerId = "",
                        vodType = it.vodType,
                        appVersion = it.appVersion
                )
            }
        }
    }

    enum class PlayerType {
        UNDEFINED,
        IVI_PLAYER
    }
}
