package com.talnemex.v3.items

import com.talnemex.v3.dto.CompetitionDto
import java.io.Serializable

/** A stage of a competition; the kinds the app shows are group stages and single-table stages. */
abstract class CompetitionStageItem : Serializable {
    abstract val id: String
    abstract val name: String?

    /** A stage played in groups, each with its table. */
    data class GroupStage(override val id: String, override val name: String?, val tables: List<TournamentTableItem>) :
        CompetitionStageItem()

    /** A stage played as one league, with one table. */
    data class SingleTableStage(override val id: String, override val name: String?, val table: TournamentTableItem) :
        CompetitionStageItem()

    companion object {
        /** The stage, or null for a kind the app doesn't show. */
        fun fromDto(dto: CompetitionDto.StageDto): CompetitionStageItem? {
            val tables = dto.tables.orEmpty().map(TournamentTableItem::fromDto)
            return when (dto.type) {
                "group" -> GroupStage(dto.id, dto.name, tables)
                "single_table" -> tables.firstOrNull()?.let { SingleTableStage(dto.id, dto.name, it) }
                else -> null
            }
        }
    }
}
