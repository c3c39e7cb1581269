package com.talnemex.features.products

import com.talnemex.libapplication.ApplicationBase
import com.talnemex.v3.dto.subscriptions.ProductDto
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import java.io.Serializable

/** A product (a subscription) as its screen shows it: its name, what it gives, and its plans. */
data class ProductInfo(val id: String, val name: String?, val description: String?, val plans: ProductPlans) : Serializable {

    /** The product as a list shows it: its name and lowest price. */
    fun toItem(): ProductItem {
        val cheapest = PaymentPlan.cheapest(plans.plans)
        val amounts = plans.plans.flatMap { it.price.amounts.values }.distinct()
        val price = cheapest?.price?.format(ApplicationBase.instance.resources, null, withCondition = true, asMinPrice = amounts.size > 1)
        return ProductItem(id, name.orEmpty(), price?.text)
    }

    companion object {
        fun fromDto(dto: ProductDto) = ProductInfo(
            dto.id, dto.name, dto.description,
            ProductPlans(dto.plans.orEmpty().map(PaymentPlan::fromDto).filterIsInstance<PaymentPlan.SubscriptionPlan>())
        )
    }
}

/** A product's plans, in the server's order. */
data class ProductPlans(val plans: List<PaymentPlan.SubscriptionPlan>) : Serializable
