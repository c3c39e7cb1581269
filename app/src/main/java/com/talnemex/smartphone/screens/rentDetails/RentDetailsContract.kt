package com.talnemex.smartphone.screens.rentDetails

import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.navigation.Router

/** A content's rent or buy screen: its plans and the ways to pay for the chosen one, or where its payment stands. */
object RentDetailsContract {
    interface View {
        val router: Router

        fun renderState(state: State)
    }

    interface Presenter {
        fun onPlanSelected(plan: PaymentPlan.RentPlan)

        fun onPaymentMethodClick(method: PaymentMethodItem)
    }

    data class State(val content: ContentToPurchase, val purchase: PurchaseStage, val isOffline: Boolean, val overlay: Overlay?)

    sealed class PurchaseStage {
        /** A payment for [plan] waits for the payment service. */
        data class Pending(val plan: PaymentPlan.RentPlan) : PurchaseStage()

        object Purchased : PurchaseStage()

        /** [details]: the ways to pay for the selected plan, once loaded; [error]: why the last payment failed. */
        data class PlanAndMethodSelection(
            val plans: List<PaymentPlan.RentPlan>,
            val selectedPlanId: String?,
            val details: List<PaymentMethodItem>?,
            val error: PaymentStatus.Error?
        ) : PurchaseStage()
    }

    sealed class Overlay {
        data class Pin(val state: PinCodeValidationHelper.State) : Overlay()
        data class Dialog(val state: AlertDialogState) : Overlay()
    }
}
