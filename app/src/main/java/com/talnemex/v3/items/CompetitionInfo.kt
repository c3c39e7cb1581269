package com.talnemex.v3.items

import com.talnemex.v3.dto.CompetitionDto
import java.io.Serializable
import java.util.Date

/** A competition: its dates and the channels that air it. */
data class CompetitionInfo(
    val id: String,
    val name: String?,
    val startAt: Date,
    val endAt: Date,
    val channelsIds: List<String>
) : Serializable {
    companion object {
        fun fromDto(dto: CompetitionDto) =
            CompetitionInfo(dto.id, dto.name, Date(dto.start_at), Date(dto.end_at), dto.channels.orEmpty())
    }
}
