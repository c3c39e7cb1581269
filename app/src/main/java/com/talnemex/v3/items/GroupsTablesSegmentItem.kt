/*
 * Presents a competition group stage's tables as a segment with a competition-based id and a
 * localized title.
 */
package com.talnemex.v3.items

import com.talnemex.app.TvApplication
import com.talnemex.difflist.WithId
import com.talnemex.lib.R

data class GroupsTablesSegmentItem(
        val competitionId: String,
        val stage: CompetitionStageItem.GroupStage
) : WithId, SegmentItem {
    override val id = "tournament_tables_$competitionId"
    override val name: String = TvApplication.instance.getString(R.string.tournament_table)
    override val items: List<Any> = stage.tables
    /**
     * Six tables flag more items; exactly five does not.
     */
    override val hasMoreItems = items.size > 5
}
