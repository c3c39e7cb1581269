package com.talnemex.features.products

import com.talnemex.v3.items.PurchaseItem
import com.talnemex.v3.items.SubscriptionItem

/** Where the signed-in user stands with a product. */
sealed class ProductStatus {
    data class Subscribed(val subscription: SubscriptionItem) : ProductStatus()

    /** A payment for the plan [planId] waits for the payment service. */
    data class PurchaseInProgress(val planId: String) : ProductStatus()

    /** Not subscribed; [error]: why the last payment for it failed, if it did. */
    data class AvailableForSubscription(val error: String?) : ProductStatus()

    companion object {
        /** The status that the user's [subscriptions] and purchases of the product ([purchases], newest first) give. */
        fun of(productId: String, subscriptions: List<SubscriptionItem>, purchases: List<PurchaseItem>): ProductStatus {
            subscriptions.firstOrNull { it.productId == productId }?.let { return Subscribed(it) }
            val last = purchases.firstOrNull { it.productId == productId }
            return when (last?.status) {
                PurchaseItem.PENDING -> PurchaseInProgress(last.planId)
                PurchaseItem.ERROR -> AvailableForSubscription(last.errorMessage)
                else -> AvailableForSubscription(null)
            }
        }
    }
}
