package com.talnemex.smartphone.screens.productDetails

import com.talnemex.features.products.GetProductInfoInteractor
import com.talnemex.mvp.inflater.ActivityViewInflater
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.activity.MvpActivity
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.navigation.RouterImpl

/** The page of a product ("id"; "item": a promo code to price it for, if any): its plans, and buying it or ending the subscription. */
class ProductDetailsActivity : MvpActivity<ProductDetailsPresenter, ProductDetailsContract.View>() {

    override fun createMvpPresenter() = ProductDetailsPresenter(
        intent.getStringExtra(RouterImpl.ARG_ID)!!,
        GetProductInfoInteractor(),
        intent.getSerializableExtra(RouterImpl.ARG_ITEM) as? PromoCodeItem,
        false
    )

    override fun createMvpView() = ProductDetailsView(ActivityViewInflater(this), this, RouterImpl(this), ScreenDialogsHolder(this, this))

    override fun onBackPressed() {
        if (mvpPresenter?.handleBackPressed() != true) super.onBackPressed()
    }
}
