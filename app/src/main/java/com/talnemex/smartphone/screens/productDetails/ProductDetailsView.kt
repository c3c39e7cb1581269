/*
 * Draws the product screen from one State per renderState call and forwards every click to the
 * presenter. It keeps the selected plan id and that plan's payment methods from the last rendered
 * state, so a later plan click can tell the presenter whether the shown methods belong to the
 * clicked plan. Any PIN or dialog overlay is handed to the shared dialogs holder.
 */
package com.talnemex.smartphone.screens.productDetails

import android.app.Activity
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.talnemex.features.payments.PaymentChoicesHolder
import com.talnemex.features.pinCode.showOverlay
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.productDetails.ProductDetailsContract.PurchaseStage
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.navigation.Router
import java.util.Date

/** A product's screen (screen_purchase): its name and description, the user's status with it, its plans and ways to pay. */
class ProductDetailsView(
    inflater: RootViewInflater,
    private val activity: Activity,
    override val router: Router,
    private val dialogs: ScreenDialogsHolder
) : MvpView<ProductDetailsContract.Presenter>(), ProductDetailsContract.View {
    private val root = inflater.inflateRootView(R.layout.screen_purchase)
    private val title: TextView = root.findViewById(R.id.title)
    private val description: TextView = root.findViewById(R.id.description)
    private val status: TextView = root.findViewById(R.id.status)
    private val conflicts: TextView = root.findViewById(R.id.conflicts)
    private val moreInfo: View = root.findViewById(R.id.moreInfo)
    private val unsubscribe: View = root.findViewById(R.id.unsubscribe)
    /**
     * Copied from the last rendered state and read only by onPlanClick.
     */
    private var methods: List<PaymentMethodItem> = emptyList()
    private var selectedPlanId: String? = null
    /**
     * Plan clicks go through onPlanClick below; payment method clicks go straight to the
     * presenter.
     */
    private val choices = PaymentChoicesHolder(root, ::onPlanClick) { presenter?.onPaymentMethodClick(it) }

    init {
        moreInfo.setOnClickListener { presenter?.onMoreInfoClick() }
        unsubscribe.setOnClickListener { presenter?.onUnsubscribeClick() }
    }

    /**
     * Every plan shown here must be a SubscriptionPlan, since any other type makes the cast throw.
     */
    private fun onPlanClick(plan: PaymentPlan) {
        presenter?.onPlanSelected(plan as PaymentPlan.SubscriptionPlan)
        // onPlanSelected runs first. The methods are passed only if the clicked plan was the
        // selected one at the last render. For example, clicking plan "b" while "a" was selected
        // passes an empty list.
        presenter?.onPlanClick(if (plan.id == selectedPlanId) methods else emptyList())
    }

    override fun renderState(state: ProductDetailsContract.State) {
        title.text = state.info?.name
        description.setTextOrHide(state.info?.description)
        // More info is offered only once the product info has loaded.
        moreInfo.visible = state.info != null
        val stage = state.purchaseStage
        val selection = stage as? PurchaseStage.PlanAndMethodSelection
        // Reset on every render, so any stage other than plan selection clears the id and leaves
        // the methods empty.
        selectedPlanId = selection?.selectedPlanId
        methods = selection?.paymentMethods.orEmpty()
        // Outside plan selection the plans list is empty.
        choices.show(selection?.plans?.plans.orEmpty(), selection?.selectedPlanId, selection?.paymentMethods)
        // An empty or null list hides the line. Otherwise the names are joined with ", ", so ["A",
        // "B"] becomes "A, B" inside the product_conflicts text.
        conflicts.setTextOrHide(selection?.conflicts?.takeIf { it.isNotEmpty() }
            ?.let { activity.getString(R.string.product_conflicts, it.joinToString()) })
        // The unsubscribe button shows only while subscribed.
        unsubscribe.visible = stage is PurchaseStage.Subscribed
        // The first match wins: offline, then subscribed, then pending, then the selection's last
        // error. A null result hides the status.
        status.setTextOrHide(
            when {
                state.isOffline -> activity.getString(R.string.no_internet_connection)
                // renewsAt is taken as epoch milliseconds and shown in the device's date format.
                // Without it, the plain subscribed text is used.
                stage is PurchaseStage.Subscribed -> stage.subscription.renewsAt
                    ?.let { activity.getString(R.string.product_subscribed_until, DateFormat.getDateFormat(activity).format(Date(it))) }
                    ?: activity.getString(R.string.product_subscribed)
                stage is PurchaseStage.Pending -> activity.getString(R.string.payment_pending)
                else -> selection?.error
            }
        )
        // Overlay is one value, so at most one of these is non-null; with no overlay both are
        // null.
        dialogs.showOverlay(
            (state.overlay as? ProductDetailsContract.Overlay.Pin)?.state,
            (state.overlay as? ProductDetailsContract.Overlay.Dialog)?.state
        )
    }

    override fun showReenterPin() = Toast.makeText(activity, R.string.wrong_pin, Toast.LENGTH_SHORT).show()

    override fun handleBack() = activity.finish()
}
