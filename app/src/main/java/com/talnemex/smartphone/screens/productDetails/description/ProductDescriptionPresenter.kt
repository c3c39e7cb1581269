/*
 * Presenter that shows the given product when its view attaches and leaves the page through the
 * view's router on close.
 */
package com.talnemex.smartphone.screens.productDetails.description

import com.talnemex.features.products.ProductInfo
import com.talnemex.mvp.MvpPresenter

/** Shows a product's full description. */
class ProductDescriptionPresenter(private val info: ProductInfo) : MvpPresenter<ProductDescriptionView>() {
    override fun onViewAttached() = withView { show(info) }

    fun onCloseClick() = withView { router.goBack() }
}
