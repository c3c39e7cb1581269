/*
 * View that builds a titled list of purchases once at construction. Rows have no click action, and
 * each row's second text is built by details from the purchase's status, amount, currency and
 * creation date. The typealias gives BindMvpObserver a name for the purchases page.
 */
package com.talnemex.smartphone.screens.purchases

import android.app.Activity
import android.text.format.DateFormat
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.productDetails.description.BindMvpObserver
import com.talnemex.v3.items.PurchaseItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.TextViewHolder
import java.text.NumberFormat
import java.util.Date

/** Lets the purchases page's view go from its presenter when the page is destroyed. */
typealias PurchasesBindMvpObserver = BindMvpObserver

/** The user's purchases (screen_list): each one's name, and its date, amount and where its payment stands. */
class PurchasesView(inflater: RootViewInflater, val router: Router, private val activity: Activity) : MvpView<PurchasesPresenter>() {
    private val root = inflater.inflateRootView(R.layout.screen_list)
    private val adapter = DiffAdapter.create {
        // A null click handler leaves the rows without a click action.
        register<PurchaseItem>(R.layout.item_text_row) { view -> TextViewHolder<PurchaseItem>(view, null) { it.name to details(it) } }
    }

    init {
        // The title is fixed here once, not set by the presenter.
        root.findViewById<TextView>(R.id.title).setText(R.string.page_purchases)
        root.findViewById<RecyclerView>(R.id.list).also {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = adapter
        }
    }

    fun showPurchases(purchases: List<PurchaseItem>) = adapter.showItems(purchases)

    private fun details(purchase: PurchaseItem): String {
        // PENDING and ERROR get their own texts. Any other status counts as paid.
        val status = when (purchase.status) {
            PurchaseItem.PENDING -> activity.getString(R.string.payment_pending)
            // The server's error message is preferred, with the generic failure text used when it
            // is missing.
            PurchaseItem.ERROR -> purchase.errorMessage ?: activity.getString(R.string.payment_failed)
            else -> activity.getString(R.string.purchase_paid)
        }
        // A missing amount is shown as 0 and a missing currency as empty. The number uses the
        // default locale's grouping, so 1500 becomes "1,500" in English.
        val amount = activity.getString(R.string.price_format, NumberFormat.getNumberInstance().format(purchase.amount ?: 0), purchase.currency.orEmpty())
        // createdAt is taken as epoch milliseconds and shown in the device's date format. The
        // date, amount and status fill purchase_details in that order.
        return activity.getString(R.string.purchase_details, DateFormat.getDateFormat(activity).format(Date(purchase.createdAt)), amount, status)
    }
}
