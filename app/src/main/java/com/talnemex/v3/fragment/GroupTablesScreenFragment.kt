/*
 * Loads the competition by id and finds the stage with the matching stage id. It then lists each
 * of that stage's tables as a header row followed by the table's rows. Those two row types are
 * registered here in place of the base page's content rows.
 */
package com.talnemex.v3.fragment

import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.smartphone.R
import com.talnemex.v3.interactors.competition.GetCompetitionByIdInteractor
import com.talnemex.v3.items.CompetitionStageItem
import com.talnemex.v3.items.TournamentTableItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.viewholders.TextViewHolder

/** The tables of a competition's stage (its "id" and "stage_id"): each table's name over its teams' standings. */
open class GroupTablesScreenFragment : ItemsPageFragment() {
    override fun load() {
        val id = arguments?.getString(RouterImpl.ARG_ID) ?: return
        val stageId = arguments?.getString(RouterImpl.ARG_STAGE_ID)
        run(GetCompetitionByIdInteractor().interact(id).toObservable()) { competition ->
            val stage = competition.stages.firstOrNull { it.id == stageId } ?: return@run
            showTitle(stage.name)
            adapter.showItems(tablesOf(stage).flatMap { listOf(it) + it.rows })
        }
    }

    /**
     * Stages of any other kind have no tables and list nothing.
     */
    private fun tablesOf(stage: CompetitionStageItem) = when (stage) {
        is CompetitionStageItem.GroupStage -> stage.tables
        is CompetitionStageItem.SingleTableStage -> listOf(stage.table)
        else -> emptyList()
    }

    /**
     * This replaces the base rows, so content and segment rows cannot be shown on this page.
     */
    override fun DiffAdapterFactory.Builder<Unit>.registerRows() {
        register<TournamentTableItem>(R.layout.item_header) { TextViewHolder<TournamentTableItem>(it, null) { table -> table.name to null } }
        register<TournamentTableItem.Row>(R.layout.item_text_row) {
            // The second line shows the team's games played and points, filled into the
            // table_row_score format.
            TextViewHolder<TournamentTableItem.Row>(it, null) { row -> row.team to getString(R.string.table_row_score, row.played, row.points) }
        }
    }
}
