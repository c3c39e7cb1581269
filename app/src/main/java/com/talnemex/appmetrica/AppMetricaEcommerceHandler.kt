/*
 * Reads order, product, title, price, currency and category extras from a broadcast and reports
 * them to AppMetrica in two ways. A "Payment" event is always sent. A revenue record is sent only
 * when a currency code is present. onReceive only reads the extras; sendEcommerce builds and sends
 * both reports.
 */
package com.talnemex.appmetrica

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.talnemex.utils.LogTv
import com.yandex.metrica.Revenue
import com.yandex.metrica.YandexMetrica
import java.util.Currency

/**
 * Transmits data to yandex appmetrica
 */
internal class AppMetricaEcommerceHandler : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val orderId = intent.getStringExtra("ord")
        val productId = intent.getStringExtra("sku")
        val title = intent.getStringExtra("labl")
        // If the "val" extra is missing, the price is 0.0, so a payment with a zero sum is still
        // reported.
        val price = intent.getDoubleExtra("val", 0.0)
        val currency = intent.getStringExtra("cur")
        val category = intent.getStringExtra("cat")
        sendEcommerce(orderId, productId, title, price, currency, category)
    }

    private fun sendEcommerce(orderId: String?, productId: String?, title: String?, price: Double?, currency: String?, category: String?) {
        if (price == null)
            return
        val map = mutableMapOf<String, Any?>(
                "Product" to productId,
                "Title" to title,
                "Sum" to price,
                "Currency" to currency,
                "Category" to category
        )
        // Only "Order" is left out when it is null; the other keys stay in the map even when their
        // values are null.
        if (orderId != null) {
            map.put("Order", orderId)
        }
        YandexMetrica.reportEvent("Payment", map)
        LogTv.d(this, "Title: '$title', Product: $productId, Order: $orderId, Price: $price, Currency: $currency")

        // Currency.getInstance throws IllegalArgumentException for a code that is not a valid ISO
        // 4217 code. The micros conversion truncates: 2.5 becomes 2,500,000, and 0.0000015 becomes
        // 1.
        if (currency != null) {
            // revenue amount is passed in micros
            val builder = Revenue.newBuilderWithMicros((price * 1000000).toLong(), Currency.getInstance(currency))
                    .withProductID(productId)

            // The payload JSON is built by string concatenation, so a null title or category
            // appears as the text null.
            val payload = StringBuilder().append("{\"Title\":\"").append(title).append("\", \"Category\":\"").append(category).append('"')
            // OrderID is added only for a non-empty order, whereas the Payment event also carries
            // an empty "Order".
            if (orderId.isNullOrEmpty()) {
                payload.append("}")
            } else {
                payload.append(", \"OrderID\":\"").append(orderId).append("\"}")
            }

            val revenue = builder.withPayload(payload.toString())
                    .build()
            YandexMetrica.reportRevenue(revenue)
        }
    }
}
