/*
 * Presenter that subscribes to the user's purchases on attach and hands each emitted list to the
 * view for as long as the view stays attached.
 */
package com.talnemex.smartphone.screens.purchases

import com.talnemex.features.payments.UserPurchases
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask

/** The signed-in user's purchases, newest first. */
class PurchasesPresenter : MvpPresenter<PurchasesView>() {
    override fun onViewAttached() =
        runWhileViewAttached(UserPurchases.observe().toTask { purchases -> withView { showPurchases(purchases) } })
}
