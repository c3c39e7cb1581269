/*
 * View that inflates screen_list once and sets up the list's adapter and layout at construction.
 * The presenter then calls showTitle and showProducts, and each row click is sent back to the
 * presenter.
 */
package com.talnemex.smartphone.screens.productsSelection

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.TextViewHolder

/** A titled list of products (screen_list), each by its name and price. */
@Suppress("UNUSED_PARAMETER")
class ProductsSelectionView(
    val router: Router,
    inflater: RootViewInflater,
    fragmentManager: FragmentManager,
    activity: FragmentActivity,
    dialogsHolder: ScreenDialogsHolder
) : MvpView<ProductsSelectionPresenter>() {
    private val root = inflater.inflateRootView(R.layout.screen_list)
    private val adapter = DiffAdapter.create {
        // Each product is bound as a text row from the pair of its name and price. A click reaches
        // the presenter only while one is attached.
        register<ProductItem>(R.layout.item_text_row) { view ->
            TextViewHolder<ProductItem>(view, { presenter?.onProductClick(it) }) { it.name to it.price }
        }
    }

    init {
        root.findViewById<RecyclerView>(R.id.list).also {
            // The layout manager needs a context, which is why the activity is passed in.
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = adapter
        }
    }

    /**
     * The title view is looked up on each call rather than kept in a field.
     */
    fun showTitle(title: String) {
        root.findViewById<TextView>(R.id.title).text = title
    }

    /**
     * The adapter is handed the whole new list each time.
     */
    fun showProducts(products: List<ProductItem>) = adapter.showItems(products)
}
