package com.talnemex.v3.items

import com.talnemex.v3.dto.ChannelDetailsDto
import java.io.Serializable

/** A channel as its details show it; a channel without images has no logo. */
data class ChannelDetailsInfoItem(
    val id: String,
    val name: String?,
    val slug: String?,
    val logo: Image?,
    val catchupPeriod: CatchupPeriod?,
    val share: String?
) : Serializable {
    companion object {
        fun fromDto(dto: ChannelDetailsDto) = ChannelDetailsInfoItem(
            dto.id, dto.name, dto.slug, dto.images?.takeIf { it.isNotEmpty() }?.let(Image::all), CatchupPeriod.fromSeconds(dto.catchup_period), dto.share_url
        )
    }
}
