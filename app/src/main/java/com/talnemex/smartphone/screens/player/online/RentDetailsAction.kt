/*
 * Action with no arguments that, when run, asks the presenter's view router to show the rent
 * options for the stored content and rent plan.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan

internal class RentDetailsAction(
    private val content: ContentToPurchase,
    private val presenter: OnlinePlayerScreenPresenter,
    private val rentPlan: PaymentPlan.RentPlan
) : () -> Unit {
    override fun invoke() {
        presenter.withView { router.showRentsByContent(content, rentPlan) }
    }
}
