package com.talnemex.features.payments

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.view.visible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.viewholders.TextViewHolder

/**
 * A purchase screen's choices (screen_purchase): its plans, each by its price, the selected one
 * marked, and the ways to pay for the selected plan, each with what it costs that way.
 */
class PaymentChoicesHolder(root: View, onPlanClick: (PaymentPlan) -> Unit, onMethodClick: (PaymentMethodItem) -> Unit) {
    private data class PlanRow(val plan: PaymentPlan, val selected: Boolean)

    private val plansList: RecyclerView = root.findViewById(R.id.plans)
    private val methodsList: RecyclerView = root.findViewById(R.id.methods)
    private val plans = DiffAdapter.create {
        register<PlanRow>(R.layout.item_text_row) { view ->
            TextViewHolder<PlanRow>(view, { onPlanClick(it.plan) }) { row ->
                val price = row.plan.price
                price.format(view.resources, null, withCondition = true, asMinPrice = price.amounts.values.distinct().size > 1).text to
                        view.resources.getString(R.string.plan_selected).takeIf { row.selected }
            }
        }
    }
    private val methods = DiffAdapter.create {
        register<PaymentMethodItem>(R.layout.item_text_row) { view ->
            TextViewHolder<PaymentMethodItem>(view, onMethodClick) { it.title to it.getFormattedPrice(view.resources).text }
        }
    }

    init {
        plansList.layoutManager = LinearLayoutManager(root.context)
        plansList.adapter = plans
        methodsList.layoutManager = LinearLayoutManager(root.context)
        methodsList.adapter = methods
    }

    /** Shows [plans] (none: hidden) and, once loaded, the [methods] of the selected one. */
    fun show(plans: List<PaymentPlan>, selectedPlanId: String?, methods: List<PaymentMethodItem>?) {
        plansList.visible = plans.isNotEmpty()
        this.plans.showItems(plans.map { PlanRow(it, it.id == selectedPlanId) })
        methodsList.visible = methods != null
        this.methods.showItems(methods.orEmpty())
    }
}
