package com.talnemex.v3.items

import com.talnemex.v3.dto.ChannelDetailsDto
import java.io.Serializable

/** A channel as its details show it. */
data class ChannelDetailsInfoItem(
    val id: String,
    val name: String?,
    val slug: String?,
    val logo: Image,
    val catchupPeriod: CatchupPeriod?,
    val share: String?
) : Serializable {
    companion object {
        fun fromDto(dto: ChannelDetailsDto) = ChannelDetailsInfoItem(
            dto.id, dto.name, dto.slug, Image.all(dto.images), CatchupPeriod.fromSeconds(dto.catchup_period), dto.share_url
        )
    }
}
