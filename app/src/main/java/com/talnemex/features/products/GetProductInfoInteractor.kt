package com.talnemex.features.products

import com.talnemex.api.Api
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.v3.items.PromoCodeItem

/** Loads a product with its plans, priced for the promo code if one is given. */
class GetProductInfoInteractor(private val api: Api = Api()) {
    suspend fun interact(productId: String, promo: PromoCodeItem?): ProductInfo =
        ProductInfo.fromDto(api.getProduct(productId, promo?.code).await())
}
