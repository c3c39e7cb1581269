package com.talnemex.v3.items

import com.talnemex.v3.dto.CompetitionDto
import java.io.Serializable

/** A table of a competition's stage: its teams' standings, in order. */
data class TournamentTableItem(val id: String, val name: String?, val rows: List<Row>) : Serializable {
    data class Row(val team: String?, val played: Int, val points: Int) : Serializable

    companion object {
        fun fromDto(dto: CompetitionDto.TableDto) = TournamentTableItem(
            dto.id, dto.name, dto.rows.orEmpty().map { Row(it.team, it.played ?: 0, it.points ?: 0) }
        )
    }
}
