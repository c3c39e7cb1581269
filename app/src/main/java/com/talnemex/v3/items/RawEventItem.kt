package com.talnemex.v3.items

import com.talnemex.utils.Interval
import com.talnemex.v3.dto.ProgramEventDto
import java.io.Serializable
import java.util.Date

/** An event of a channel's program guide as the server gives it, before it is placed in time. */
data class RawEventItem(
    override val id: String,
    override val channelId: String,
    override val programId: String,
    override val competitionId: String?,
    override val name: String,
    val timeline: Interval
) : ProgramEvent, Serializable {
    override val startAt: Date
        get() = timeline.start
    override val endAt: Date
        get() = timeline.end

    companion object {
        fun fromDto(dto: ProgramEventDto) = RawEventItem(
            dto.id, dto.channel_id, dto.program_id, dto.competition_id, dto.name.orEmpty(),
            Interval(Date(dto.start_at), Date(dto.end_at))
        )
    }
}
