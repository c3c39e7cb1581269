/*
 * Reuses the product screen's layout, hiding the parts with no rent or buy use once at
 * construction. Each renderState sets the title by type, shows only the plans of that type with
 * the selected plan's payment methods, and shows a status line and any overlay. A plan click is
 * sent to the presenter as a selection; a payment method click is sent to it as is.
 */
package com.talnemex.smartphone.screens.rentDetails

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.talnemex.features.payments.PaymentChoicesHolder
import com.talnemex.features.pinCode.showOverlay
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.rentDetails.RentDetailsContract.PurchaseStage
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.navigation.Router

/** A content's rent ([type] TVOD) or buy (EST) screen (screen_purchase): the plans of that type and the ways to pay. */
class RentDetailsView(
    inflater: RootViewInflater,
    override val router: Router,
    private val activity: Activity,
    private val dialogs: ScreenDialogsHolder,
    @Suppress("UNUSED_PARAMETER") fragmentManager: FragmentManager,
    private val type: PaymentPlan.RentPlan.Type
) : MvpView<RentDetailsContract.Presenter>(), RentDetailsContract.View {
    private val root = inflater.inflateRootView(R.layout.screen_purchase)
    private val status: TextView = root.findViewById(R.id.status)
    /**
     * Every plan shown here must be a RentPlan, since the cast throws for any other type.
     */
    private val choices = PaymentChoicesHolder(root, { presenter?.onPlanSelected(it as PaymentPlan.RentPlan) }) {
        presenter?.onPaymentMethodClick(it)
    }

    init {
        // These views are hidden once and never shown again by renderState.
        listOf(R.id.description, R.id.moreInfo, R.id.conflicts, R.id.unsubscribe).forEach { root.findViewById<View>(it).visible = false }
    }

    override fun renderState(state: RentDetailsContract.State) {
        // Any type other than TVOD gets the buy title.
        val title = if (type == PaymentPlan.RentPlan.Type.TVOD) R.string.rent_title else R.string.buy_title
        root.findViewById<TextView>(R.id.title).text = activity.getString(title, state.content.name.orEmpty())
        val stage = state.purchase
        val selection = stage as? PurchaseStage.PlanAndMethodSelection
        // The plans are filtered by this view's type. For example, with two TVOD plans and one EST
        // plan, a TVOD view shows two. The selected id and the methods are passed on unfiltered.
        choices.show(selection?.plans.orEmpty().filter { it.type == type }, selection?.selectedPlanId, selection?.details)
        // The first match wins: offline, then pending, then purchased, then the last error's
        // message. A null result hides the status.
        status.setTextOrHide(
            when {
                state.isOffline -> activity.getString(R.string.no_internet_connection)
                stage is PurchaseStage.Pending -> activity.getString(R.string.payment_pending)
                stage is PurchaseStage.Purchased -> activity.getString(R.string.content_purchased)
                else -> selection?.error?.message
            }
        )
        // The overlay is one value, so at most one of the two states is passed non-null.
        dialogs.showOverlay((state.overlay as? RentDetailsContract.Overlay.Pin)?.state, (state.overlay as? RentDetailsContract.Overlay.Dialog)?.state)
    }
}
