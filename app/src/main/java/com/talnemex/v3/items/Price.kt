package com.talnemex.v3.items

import android.content.res.Resources
import com.talnemex.smartphone.R
import java.io.Serializable
import java.text.NumberFormat

/**
 * A plan's price: its amount for each payment method that it can be paid by ([amounts], in the
 * order the server offers them), in [currency], for [period] (a subscription's or a rent's, if any).
 */
data class Price(val amounts: Map<String, Double>, val currency: String, val period: String?) : Serializable {

    /** The payment methods the plan can be paid by, in the server's order. */
    fun supportedPaymentMethods(): List<String> = amounts.keys.toList()

    /**
     * The price paid by the payment method [type] (the lowest price for none), as "1,990 KZT";
     * [asMinPrice] makes it "from …", [withCondition] adds the period ("… / month"), and
     * [withSecondaryText] gives the period as a text of its own.
     */
    fun format(
        resources: Resources,
        type: String?,
        withSecondaryText: Boolean = false,
        withCondition: Boolean = false,
        asMinPrice: Boolean = false
    ): FormattedPrice {
        val amount = type?.let { amounts[it] } ?: amounts.values.minOrNull() ?: 0.0
        var text = resources.getString(R.string.price_format, NumberFormat.getNumberInstance().format(amount), currency)
        if (asMinPrice) text = resources.getString(R.string.price_from, text)
        if (withCondition && period != null) text = resources.getString(R.string.price_per_period, text, period)
        return FormattedPrice(text, period.takeIf { withSecondaryText })
    }

    data class FormattedPrice(val text: String, val secondaryText: String?)
}
