package com.talnemex.features.products

import com.talnemex.v3.dto.subscriptions.ProductDto
import com.talnemex.v3.items.PaymentPlan
import java.io.Serializable

/** A product (a subscription) as its screen shows it: its name, what it gives, and its plans. */
data class ProductInfo(val id: String, val name: String?, val description: String?, val plans: ProductPlans) : Serializable {
    companion object {
        fun fromDto(dto: ProductDto) = ProductInfo(
            dto.id, dto.name, dto.description,
            ProductPlans(dto.plans.orEmpty().map(PaymentPlan::fromDto).filterIsInstance<PaymentPlan.SubscriptionPlan>())
        )
    }
}

/** A product's plans, in the server's order. */
data class ProductPlans(val plans: List<PaymentPlan.SubscriptionPlan>) : Serializable
