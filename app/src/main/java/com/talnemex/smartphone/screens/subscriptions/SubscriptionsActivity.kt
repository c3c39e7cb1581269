package com.talnemex.smartphone.screens.subscriptions

import com.talnemex.mvp.inflater.ActivityViewInflater
import com.talnemex.smartphone.screens.productsSelection.ProductsSelectionPresenter
import com.talnemex.smartphone.screens.productsSelection.ProductsSelectionView
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.navigation.RouterImpl

/** The subscriptions page: every product, those the signed-in user is subscribed to marked so; choosing one opens it. */
class SubscriptionsActivity : MvpActivity<ProductsSelectionPresenter, ProductsSelectionView>() {
    override fun createMvpPresenter() = ProductsSelectionPresenter.subscriptions()

    override fun createMvpView() =
        ProductsSelectionView(RouterImpl(this), ActivityViewInflater(this), supportFragmentManager, this, ScreenDialogsHolder(this, this))
}
