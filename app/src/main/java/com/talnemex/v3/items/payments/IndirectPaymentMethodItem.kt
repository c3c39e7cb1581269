package com.talnemex.v3.items.payments

import com.talnemex.v3.items.Price

/** A way to pay that is finished outside the app: on the payment service's form, or in cash. */
abstract class IndirectPaymentMethodItem(type: String, price: Price) : PaymentMethodItem(type = type, price = price)
