package com.talnemex.v3.items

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
}
