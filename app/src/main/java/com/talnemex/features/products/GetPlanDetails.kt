package com.talnemex.features.products

import com.talnemex.api.ApiUser
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.v3.items.CardItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.payments.PaymentMethodItem

/** The ways the signed-in user can pay for a plan, and the names of their subscriptions that it would replace. */
data class PlanDetails(val paymentMethods: List<PaymentMethodItem>, val conflictNames: List<String>)

/** Loads a plan's details for the signed-in user. */
object GetPlanDetails {
    private val api by lazy { ApiUser() }

    suspend fun get(plan: PaymentPlan): PlanDetails = invoke(plan.id)

    suspend operator fun invoke(planId: String): PlanDetails {
        val dto = api.getPlanDetails(planId).await()
        val cards = dto.cards.orEmpty().map { CardItem(it.id, it.last4) }
        return PlanDetails(
            PaymentMethodItem.fromData(PaymentPlan.fromDto(dto.plan), cards, dto.cash?.instructionsUrl),
            dto.conflicts.orEmpty()
        )
    }
}
