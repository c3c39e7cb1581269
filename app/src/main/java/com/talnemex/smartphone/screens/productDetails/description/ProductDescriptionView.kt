/*
 * View that inflates its layout at construction and sends the close button's clicks to its
 * presenter. show fills in the texts whenever the presenter calls it.
 */
package com.talnemex.smartphone.screens.productDetails.description

import android.app.Activity
import android.widget.TextView
import com.talnemex.features.products.ProductInfo
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.v3.navigation.Router

/** A product's name and full description (screen_product_description), with a button that closes the page. */
class ProductDescriptionView(inflater: RootViewInflater, private val activity: Activity, val router: Router) :
    MvpView<ProductDescriptionPresenter>() {
    /**
     * Inflated once; show looks its text views up in it on every call.
     */
    private val root = inflater.inflateRootView(R.layout.screen_product_description)

    init {
        // If no presenter is attached, the click does nothing.
        root.findViewById<TextView>(R.id.closeButton).setOnClickListener { presenter?.onCloseClick() }
    }

    fun show(info: ProductInfo) {
        // The activity's title is set to the product name as well as the on-screen title.
        activity.title = info.name
        root.findViewById<TextView>(R.id.title).text = info.name
        root.findViewById<TextView>(R.id.description).text = info.description
    }
}
