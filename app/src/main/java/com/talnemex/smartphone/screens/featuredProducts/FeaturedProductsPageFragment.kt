package com.talnemex.smartphone.screens.featuredProducts

import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.features.products.GetProductsInteractor
import com.talnemex.smartphone.R
import com.talnemex.v3.fragment.ItemsPageFragment
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.viewholders.TextViewHolder

/** The main screen's page of the featured products, each by its name and price; choosing one opens it for buying. */
class FeaturedProductsPageFragment : ItemsPageFragment() {
    override fun load() = run(GetProductsInteractor().interact(featured = true)) { adapter.showItems(it) }

    override fun DiffAdapterFactory.Builder<Unit>.registerRows() {
        register<ProductItem>(R.layout.item_text_row) { view ->
            TextViewHolder<ProductItem>(view, { RouterImpl(requireActivity()).showProductPurchaseFlow(it.id) }) { it.name to it.price }
        }
    }

    override fun getTitle(): String = getString(R.string.page_featured_products)
}
