/*
 * Shows how a content can be had, inside a given view. Each price button is labelled from the
 * purchase options or hidden when its price is absent, and the optional horizontal list shows the
 * subscription's products. Click listeners are set once in init and only call the flows passed in.
 * update must run to fill the buttons, and a null state or null options hide the whole view.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.difflist.TypedViewHolder
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.WatchAvailabilityState

/**
 * How a content can be had: a button for each way that has a price (subscription, purchase, rent,
 * seasons) and the products that give it; hidden when the content needs none.
 */
class PurchaseOptionsHolder(
    private val view: View,
    goToProducts: () -> Unit,
    goToRents: () -> Unit,
    goToPurchases: () -> Unit,
    goToSeasonsPurchaseOptions: () -> Unit,
    recycler: RecyclerView? = null,
    private val onProductClick: (ProductItem) -> Unit = {},
    onProductPriceClick: (ProductItem) -> Unit = {},
    private val onRentClick: (PaymentPlan.RentPlan) -> Unit = {}
) {
    private val subscribe = view.findViewById<Button>(R.id.subscribeButton)
    private val purchase = view.findViewById<Button>(R.id.purchaseButton)
    private val rent = view.findViewById<Button>(R.id.rentButton)
    private val seasons = view.findViewById<Button>(R.id.seasonsButton)
    // Null when the caller has no product list; every use is null-safe, so then only the buttons
    // show.
    private val products = recycler
    private val adapter = DiffAdapter.create {
        register<ProductItem, ProductViewHolder>(R.layout.item_product) { ProductViewHolder(it, onProductClick, onProductPriceClick) }
    }

    init {
        subscribe.setOnClickListener { goToProducts() }
        purchase.setOnClickListener { goToPurchases() }
        rent.setOnClickListener { goToRents() }
        seasons.setOnClickListener { goToSeasonsPurchaseOptions() }
        // Products scroll sideways, in normal, not reversed, order.
        products?.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        products?.adapter = adapter
    }

    fun update(state: WatchAvailabilityState.WithPurchases?) {
        val options = state?.options
        // Hides the whole view when there are no options, whatever the buttons hold.
        view.setVisible(options != null)
        // Each price is formatted into its string resource, e.g. a subscription price p gives
        // subscribe_for with p; a null price hides its button.
        subscribe.setTextOrHide(options?.subscriptionOptions?.price?.let { view.resources.getString(R.string.subscribe_for, it) })
        purchase.setTextOrHide(options?.purchaseMinPrice?.let { view.resources.getString(R.string.buy_for, it) })
        rent.setTextOrHide(options?.rentMinPrice?.let { view.resources.getString(R.string.rent_for, it) })
        seasons.setTextOrHide(options?.bySeasonsMinPrice?.let { view.resources.getString(R.string.seasons_for, it) })
        val productItems = options?.subscriptionOptions?.products.orEmpty()
        // The list shows only with two or more products, e.g. a single product leaves it hidden,
        // though still filled.
        products?.setVisible(productItems.size > 1)
        adapter.showItems(productItems)
    }

    /** A product that gives the content: its name opens it, its price buys it. */
    private class ProductViewHolder(
        itemView: View,
        onClick: (ProductItem) -> Unit,
        private val onPriceClick: (ProductItem) -> Unit
    ) : TypedViewHolder<ProductItem>(itemView, onClick) {
        private val name = itemView.findViewById<TextView>(R.id.title)
        private val price = itemView.findViewById<Button>(R.id.positiveButton)

        override fun bind(item: ProductItem) {
            name.text = item.name
            // A product without a price hides its price button.
            price.setTextOrHide(item.price)
            // Set in bind so that, after recycling, the listener sends this row's current item.
            price.setOnClickListener { onPriceClick(item) }
        }
    }
}
