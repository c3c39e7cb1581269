/*
 * Sets up the purchases screen in onCreate. A PurchasesPresenter comes from MvpLifecycle under
 * "presenterKey", PurchasesBindMvpObserver joins the activity lifecycle, and then the presenter
 * receives a fresh PurchasesView.
 */
package com.talnemex.smartphone.screens.purchases

import android.os.Bundle
import com.talnemex.activity.WrapBaseContextActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.inflater.ActivityViewInflater
import com.talnemex.v3.navigation.RouterImpl

class PurchasesActivity : WrapBaseContextActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = PurchasesView(ActivityViewInflater(this), RouterImpl(this), this)
        MvpLifecycle.withActivityLifecycle(this, "presenterKey") { PurchasesPresenter() }
                .also {
                    // The observer is registered before onViewCreated runs, so it is already in
                    // place when the presenter gets the view.
                    lifecycle.addObserver(PurchasesBindMvpObserver(this, it))
                }.onViewCreated(view)
    }
}
