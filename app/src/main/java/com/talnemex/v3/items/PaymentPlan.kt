package com.talnemex.v3.items

import com.talnemex.v3.dto.subscriptions.PlanDto
import java.io.Serializable

/** A way to pay for a content or product. */
sealed class PaymentPlan : Serializable {
    abstract val id: String
    abstract val price: Price

    /** A subscription's period and price; [inAppSku]: the app store's product, when it sells the plan too. */
    data class SubscriptionPlan(override val id: String, override val price: Price, val inAppSku: String? = null) : PaymentPlan()

    /**
     * A rent (TVOD) or a purchase (EST) of a content. [forPurchase] is the server's for_purchase
     * flag: the content's own rent and buy page offers the plans without it.
     */
    data class RentPlan(
        override val id: String,
        override val price: Price,
        val type: Type,
        val forPurchase: Boolean = false
    ) : PaymentPlan() {
        enum class Type { TVOD, EST }
    }

    companion object {
        /** The plan of [plans] with the lowest price (by any payment method); none without plans. */
        fun cheapest(plans: List<PaymentPlan>): PaymentPlan? = plans.minByOrNull { it.price.amounts.values.minOrNull() ?: 0.0 }

        fun fromDto(dto: PlanDto): PaymentPlan {
            val price = Price(LinkedHashMap(dto.prices.orEmpty()), dto.currency.orEmpty(), dto.period)
            return when (dto.type) {
                "tvod" -> RentPlan(dto.id, price, RentPlan.Type.TVOD, dto.for_purchase == true)
                "est" -> RentPlan(dto.id, price, RentPlan.Type.EST, dto.for_purchase == true)
                else -> SubscriptionPlan(dto.id, price, dto.in_app_sku)
            }
        }
    }
}
