/*
 * Opens the rent screen for a content item with the EST plan type, through the presenter's view
 * router.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan

internal class GoToContentPurchasesAction(
    private val content: ContentToPurchase,
    private val presenter: OnlinePlayerScreenPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.withView {
            // Same router call as the rents action; only the plan type differs.
            router.showRentsByContent(content, PaymentPlan.RentPlan.Type.EST)
        }
    }
}
