/*
 * Presenter whose companion factories each pair a title function with a product source, while the
 * constructor stays private. When the view attaches, the title is shown first and then the
 * source's lists are shown for as long as the view stays attached. A product click opens that
 * product's purchase flow through the view's router.
 */
package com.talnemex.smartphone.screens.productsSelection

import android.content.res.Resources
import com.talnemex.features.payments.UserPurchases
import com.talnemex.features.products.GetProductsInteractor
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.smartphone.R
import com.talnemex.utils.ConfigManager
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.ProductItem
import rx.Observable

/** A list of products to choose from ([products]), under [title]; choosing one opens it for buying. */
class ProductsSelectionPresenter private constructor(
    private val title: (Resources) -> String,
    private val products: () -> Observable<List<ProductItem>>
) : MvpPresenter<ProductsSelectionView>() {

    override fun onViewAttached() {
        // The title is computed from resources at each attach, not when the presenter is built.
        withView { showTitle(title(resources)) }
        // Every list the source emits replaces the rows shown.
        runWhileViewAttached(products().toTask { items -> withView { showProducts(items) } })
    }

    fun onProductClick(product: ProductItem) = withView { router.showProductPurchaseFlow(product.id) }

    companion object {
        /**
         * One interactor is shared by every presenter the factories build.
         */
        private val getProducts = GetProductsInteractor()

        /** The products that turn the ads off (the config's). */
        fun disableAds() = ProductsSelectionPresenter({ it.getString(R.string.page_disable_ads) }) {
            // Only the first config is used. It is then switched to the products for that config's
            // single ads-disable product id.
            ConfigManager.getInstance().configAsync.first().switchMap { getProducts.interact(ids = listOf(it.adsDisableProductId)) }
        }

        /** The products that give [content]. */
        fun forContent(content: ContentToPurchase) =
            ProductsSelectionPresenter({ it.getString(R.string.page_products_by_content, content.name.orEmpty()) }) {
                // The products are filtered by the content's id.
                getProducts.interact(contentId = content.id)
            }

        /** All products, those the user is subscribed to marked so. */
        fun subscriptions() = ProductsSelectionPresenter({ it.getString(R.string.page_subscriptions) }) {
            // combineLatest emits once both sources have emitted, then again whenever either
            // changes. A product matched by a subscription's productId has its price replaced by
            // the subscribed text. For example, with products p1 and p2 and one subscription to
            // p2, only p2 shows the subscribed text.
            Observable.combineLatest(getProducts.interact(), UserPurchases.observeSubscriptions()) { products, subscriptions ->
                products.map { product ->
                    if (subscriptions.none { it.productId == product.id }) product
                    else product.copy(price = ApplicationBase.instance.getString(R.string.product_subscribed))
                }
            }
        }
    }
}
