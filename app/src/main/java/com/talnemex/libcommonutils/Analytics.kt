package com.talnemex.libcommonutils

import android.content.Intent
import com.talnemex.utils.TvLocalBroadcastManager

/** Analytics helpers shared by the trackers. */
object Analytics {

    /**
     * Reports a user action to every tracker that listens: a local broadcast "if_analytics_action"
     * with the extras cat, act, labl and val.
     */
    @JvmStatic
    fun sendAction(category: String?, action: String?, label: String?, value: Long) {
        TvLocalBroadcastManager.getInstance().sendBroadcast(Intent("if_analytics_action")
            .putExtra("cat", category).putExtra("act", action).putExtra("labl", label).putExtra("val", value))
    }

    /** A price: its amount and its currency code (null when the text names none). */
    class Price(val value: Double, val currency: String?)

    private val amount = Regex("""\d[\d\s]*(?:[.,]\d+)?""")

    /**
     * Reads a formatted price such as "1 990.50 KZT" or "USD 4,99": the first number (spaces
     * between its digits allowed, '.' or ',' before the fraction) and the text beside it as the
     * currency. Null when the text holds no number.
     */
    @JvmStatic
    fun parsePrice(formatted: String?): Price? {
        formatted ?: return null
        val match = amount.find(formatted) ?: return null
        val value = match.value.replace(Regex("""\s"""), "").replace(',', '.').toDouble()
        val currency = formatted.removeRange(match.range).trim().takeIf { it.isNotEmpty() }
        return Price(value, currency)
    }
}
