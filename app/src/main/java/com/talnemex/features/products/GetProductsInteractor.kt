package com.talnemex.features.products

import com.talnemex.api.Api
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.v3.items.ProductItem
import rx.Observable

/**
 * Products as a list shows them: each one's name and lowest price. Those of [ids], or those that
 * give the content [contentId], or the [featured] ones; all if none is given.
 */
class GetProductsInteractor(private val api: Api = Api()) {
    fun interact(ids: List<String>? = null, contentId: String? = null, featured: Boolean? = null): Observable<List<ProductItem>> =
        api.getProducts(ids, contentId, featured).toObservable().map { list -> list.map { ProductInfo.fromDto(it).toItem() } }

    private fun ProductInfo.toItem(): ProductItem {
        val cheapest = plans.plans.minByOrNull { it.price.amounts.values.minOrNull() ?: 0.0 }
        val amounts = plans.plans.flatMap { it.price.amounts.values }.distinct()
        val price = cheapest?.price?.format(ApplicationBase.instance.resources, null, withCondition = true, asMinPrice = amounts.size > 1)
        return ProductItem(id, name.orEmpty(), price?.text)
    }
}
