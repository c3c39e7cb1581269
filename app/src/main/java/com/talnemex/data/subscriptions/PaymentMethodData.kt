package com.talnemex.data.subscriptions

import com.google.gson.annotations.SerializedName

/** What the server tells of a payment method: for cash, where its instructions are. */
class PaymentMethodData(@SerializedName("instructions_url") val instructionsUrl: String?)
