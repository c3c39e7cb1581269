/*
 * Builds a competition with its info and the stages the app can show.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.CompetitionDto
import java.io.Serializable

/** A competition with its stages. */
data class CompetitionItem(
    val info: CompetitionInfo,
    val stages: List<CompetitionStageItem>
) : Serializable {
    val id: String
        get() = info.id

    companion object {
        /**
         * Absent stages give an empty list, and stages whose fromDto returns null are dropped.
         */
        fun fromDto(dto: CompetitionDto) =
            CompetitionItem(CompetitionInfo.fromDto(dto), dto.stages.orEmpty().mapNotNull(CompetitionStageItem::fromDto))
    }
}
