package com.talnemex.smartphone.screens.paymentFlow

import androidx.fragment.app.Fragment
import com.talnemex.smartphone.features.flow.FlowActivity
import com.talnemex.smartphone.screens.productsSelection.DisableAdsFragment
import com.talnemex.smartphone.screens.productsSelection.ProductsByContentFragment
import com.talnemex.smartphone.screens.rentDetails.RentDetailsFragment
import com.talnemex.v3.navigation.RouterImpl

/** The payment flow's pages: a content's products, its rent or buy plans, and the products that turn the ads off. */
class PaymentFlowActivity : FlowActivity() {

    override fun createFragment(action: String): Fragment? = when (action) {
        RouterImpl.PRODUCTS_BY_CONTENT -> ProductsByContentFragment()
        RouterImpl.RENTS_BY_CONTENT -> RentDetailsFragment()
        RouterImpl.DISABLE_ADS -> DisableAdsFragment()
        else -> null
    }

    companion object {
        /** The pages it shows, each registered to it. */
        val supportedActions = listOf(RouterImpl.PRODUCTS_BY_CONTENT, RouterImpl.RENTS_BY_CONTENT, RouterImpl.DISABLE_ADS)
    }
}
