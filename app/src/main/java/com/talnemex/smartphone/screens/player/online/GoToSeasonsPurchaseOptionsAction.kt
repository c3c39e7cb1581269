/*
 * Opens season purchase options for a series through the presenter's view router, once a view is
 * attached.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.SeasonItem

internal class GoToSeasonsPurchaseOptionsAction(
    private val seasons: List<SeasonItem>,
    private val series: ContentToPurchase,
    private val content: PlayableContentInfo,
    private val presenter: OnlinePlayerScreenPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.withView {
            // The seasons list is passed on exactly as given, with no filtering or reordering
            // here.
            router.showPurchaseOptionsBySeasons(
                series,
                seasons
            )
        }
    }
}
