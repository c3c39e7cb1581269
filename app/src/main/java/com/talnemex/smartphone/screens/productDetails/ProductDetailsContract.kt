package com.talnemex.smartphone.screens.productDetails

import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.features.products.ProductInfo
import com.talnemex.features.products.ProductPlans
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.navigation.Router

/** A product's screen: its info, its plans and the ways to pay for the chosen one, or the user's subscription to it. */
object ProductDetailsContract {
    interface View {
        val router: Router

        fun renderState(state: State)

        /** Tells the user that the PIN entered was wrong, as they are asked for it again. */
        fun showReenterPin()

        /** Leaves the screen. */
        fun handleBack()
    }

    interface Presenter {
        fun onPlanSelected(plan: PaymentPlan.SubscriptionPlan)

        /** The chosen plan's buy action, with the ways to pay for it shown. */
        fun onPlanClick(methods: List<PaymentMethodItem>)

        fun onPaymentMethodClick(method: PaymentMethodItem)

        fun onUnsubscribeClick()

        fun onMoreInfoClick()
    }

    /** What the screen shows; [purchaseStage] is null until the user's status with the product is known. */
    data class State(val info: ProductInfo?, val purchaseStage: PurchaseStage?, val isOffline: Boolean, val overlay: Overlay?)

    sealed class PurchaseStage {
        data class Subscribed(val subscription: SubscriptionItem) : PurchaseStage()

        /** A payment for [plan] waits for the payment service. */
        data class Pending(val plan: PaymentPlan.SubscriptionPlan) : PurchaseStage()

        /** [paymentMethods] of the selected plan once loaded; [conflicts]: the subscriptions it replaces; [error]: why the last payment failed. */
        data class PlanAndMethodSelection(
            val plans: ProductPlans,
            val selectedPlanId: String?,
            val paymentMethods: List<PaymentMethodItem>?,
            val conflicts: List<String>?,
            val error: String?
        ) : PurchaseStage()
    }

    sealed class Overlay {
        data class Pin(val state: PinCodeValidationHelper.State) : Overlay()
        data class Dialog(val state: AlertDialogState) : Overlay()
    }
}
