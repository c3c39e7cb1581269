package com.talnemex.v3.items

import java.io.Serializable

/** A match as the player's details show it. */
data class MatchDetailsItem(
    val info: MatchInfoItem,
    val event: ProgramEventItem
) : Serializable {
    val id: String
        get() = info.id
}
