/*
 * Defines product selection for one piece of content. The ContentToPurchase passed in the "item"
 * argument seeds ProductsSelectionPresenter.forContent, and the view is assembled the same way as
 * in the other selection fragments.
 */
package com.talnemex.smartphone.screens.productsSelection

import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.MvpFragmentBase
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.navigation.RouterImpl

class ProductsByContentFragment : MvpFragmentBase<ProductsSelectionPresenter, ProductsSelectionView>() {

    /**
     * This throws NullPointerException when "item" is missing or holds another type, so callers
     * must always supply a ContentToPurchase.
     */
    override fun createMvpPresenter() = ProductsSelectionPresenter.forContent(
            (arguments?.getSerializable("item") as? ContentToPurchase)!!
    )

    override fun createMvpView(inflater: RootViewInflater, activity: FragmentActivity) =
            ProductsSelectionView(RouterImpl(activity), inflater, fragmentManager!!, activity, ScreenDialogsHolder(activity, this))
}
