/*
 * Defines the ads-disabling variant of product selection. It pairs
 * ProductsSelectionPresenter.disableAds() with a ProductsSelectionView built from the activity's
 * router, the fragment manager and a dialogs holder tied to this fragment.
 */
package com.talnemex.smartphone.screens.productsSelection

import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.MvpFragmentBase
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.navigation.RouterImpl

class DisableAdsFragment : MvpFragmentBase<ProductsSelectionPresenter, ProductsSelectionView>() {

    override fun createMvpPresenter() = ProductsSelectionPresenter.disableAds()

    /**
     * fragmentManager!! throws if the fragment is not attached when the view is created.
     */
    override fun createMvpView(inflater: RootViewInflater, activity: FragmentActivity) =
            ProductsSelectionView(RouterImpl(activity), inflater, fragmentManager!!, activity, ScreenDialogsHolder(activity, this))
}
