package com.talnemex.v3.items

import java.io.Serializable

/** A match of a competition, with the event that airs it if any. */
data class MatchInfoItem(
    val id: String,
    val name: String?,
    val competitionId: String?,
    val event: ProgramEventInfoItem?
) : Serializable
