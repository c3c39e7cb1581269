/*
 * Sets up the product description screen in onCreate. It builds a ProductDescriptionView, obtains
 * a ProductDescriptionPresenter from MvpLifecycle under "presenterKey", adds a BindMvpObserver to
 * the lifecycle, and then passes the view to onViewCreated.
 */
package com.talnemex.smartphone.screens.productDetails.description

import android.os.Bundle
import com.talnemex.activity.WrapBaseContextActivity
import com.talnemex.features.products.ProductInfo
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.inflater.ActivityViewInflater
import com.talnemex.v3.navigation.RouterImpl

class ProductDescriptionActivity : WrapBaseContextActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view =
                ProductDescriptionView(ActivityViewInflater(this), this, RouterImpl(this, true))
        MvpLifecycle.withActivityLifecycle(this, "presenterKey") {
            // This throws NullPointerException if the intent has no "item" extra or the extra is
            // not a ProductInfo, because the safe cast turns a wrong type into null.
            ProductDescriptionPresenter((intent?.getSerializableExtra("item") as? ProductInfo)!!)
        }.also {
            lifecycle.addObserver(BindMvpObserver(this, it))
        }.onViewCreated(view)
    }
}
