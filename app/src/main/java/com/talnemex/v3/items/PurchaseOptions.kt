package com.talnemex.v3.items

import com.talnemex.features.products.ProductInfo
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.v3.dto.AccessDto
import java.io.Serializable

/**
 * How a content can be had: by subscription (the products that give it), by purchase (EST), by
 * rent (TVOD) or season by season, each with its lowest price.
 */
data class PurchaseOptions(
    val subscriptionOptions: SubscriptionOptions? = null,
    val purchaseMinPrice: String? = null,
    val rentMinPrice: String? = null,
    val bySeasonsMinPrice: String? = null
) : Serializable {
    data class SubscriptionOptions(val products: List<ProductItem>, val price: String?) : Serializable {
        /** The product, when there is just one. */
        val onlyProduct: ProductItem?
            get() = products.singleOrNull()
    }

    val hasMoreThanOneOption: Boolean
        get() = listOfNotNull(subscriptionOptions?.price, purchaseMinPrice, rentMinPrice, bySeasonsMinPrice).size > 1

    companion object {
        /** The ways that [access] gives to have the content; none when the user may watch it. */
        fun fromAccess(access: AccessDto?): PurchaseOptions? {
            if (access?.purchase == null) return null
            val products = access.products.orEmpty().map(ProductInfo::fromDto)
            val plans = access.plans.orEmpty().map(PaymentPlan::fromDto).filterIsInstance<PaymentPlan.RentPlan>()
            val seasonPlans = access.seasons.orEmpty().flatMap { it.products.orEmpty() }.flatMap { ProductInfo.fromDto(it).plans.plans }
            return PurchaseOptions(
                products.takeIf { it.isNotEmpty() }?.let { SubscriptionOptions(it.map(ProductInfo::toItem), lowestPrice(it.flatMap { product -> product.plans.plans })) },
                lowestPrice(plans.filter { it.type == PaymentPlan.RentPlan.Type.EST }),
                lowestPrice(plans.filter { it.type == PaymentPlan.RentPlan.Type.TVOD }),
                lowestPrice(seasonPlans)
            )
        }

        /** The lowest price of [plans], with its period; none without plans. */
        private fun lowestPrice(plans: List<PaymentPlan>): String? =
            PaymentPlan.cheapest(plans)?.price?.format(ApplicationBase.instance.resources, null, withCondition = true)?.text
    }
}
