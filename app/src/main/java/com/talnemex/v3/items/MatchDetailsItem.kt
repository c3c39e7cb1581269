package com.talnemex.v3.items

import java.io.Serializable

/** A match as the player's details show it, with its highlights. */
data class MatchDetailsItem(
    val info: MatchInfoItem,
    val event: ProgramEventItem,
    val highlights: List<MatchHighlightItem> = emptyList()
) : Serializable {
    val id: String
        get() = info.id
}
