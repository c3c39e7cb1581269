/*
 * Holds a payment record read with Gson field names, offers checks for the "pending" and "error"
 * status strings, and builds a stand-alone successful payment for free content.
 */
package com.talnemex.v3.dto.subscriptions

import com.google.gson.annotations.SerializedName
import com.talnemex.app.TvApplication
import com.talnemex.lib.R

class PaymentDto(
    val id: String,
    val amount: MoneyDto,
    val status: String?,
    @SerializedName("form_url")
    val formUrl: String?,
    @SerializedName("order_number")
    val orderNumber: String?,
    @SerializedName("error_reason")
    val errorReason: PaymentErrorReasonDto?
) {
    val isPending: Boolean
        get() = status == "pending"

    val isError: Boolean
        get() = status == "error"

    companion object {
        /**
         * The id is the current wall-clock milliseconds, so two calls in the same millisecond give
         * equal ids; the amount is built from 0, the localized free string and an empty string,
         * with no form URL or order number.
         */
        fun generateSuccess() = PaymentDto(
            id = System.currentTimeMillis().toString(),
            amount = MoneyDto(0, TvApplication.instance.getString(R.string.free), ""),
            status = "success",
            formUrl = null,
            orderNumber = null,
            errorReason = null
        )
    }
}
