/*
 * Builds the player's analytics settings from the server's data, or nothing when there is no
 * usable address.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.PlayerAnalyticsDto

/** A stream's player analytics; none without an address. */
data class PlayerAnalyticsInfoItem(
    val url: String,
    val applicationId: String,
    val intervalSec: Int,
    val userType: String,
    val userId: String,
    val watchSessionId: String,
    val resourceUid: String,
    val resourceType: String
) {
    companion object {
        /**
         * A null DTO, a missing url or a blank one such as "  " gives null; otherwise any other
         * missing text field becomes an empty string.
         */
        fun from(dto: PlayerAnalyticsDto?) = dto?.url?.takeIf { it.isNotBlank() }?.let {
            PlayerAnalyticsInfoItem(
                it, dto.applicationId.orEmpty(), dto.intervalSec, dto.userType.orEmpty(), dto.userId.orEmpty(),
                dto.watchSessionId.orEmpty(), dto.resourceUid.orEmpty(), dto.resourceType.orEmpty()
            )
        }
    }
}
