package com.talnemex.v3.entities.payments.inapp

/**
 * Stand-in for the app store's in-app billing, which is not rebuilt here. Its service counts as
 * connected while a screen that sells through it lives ([com.talnemex.v3.utils.InAppBillingLifecycleCallback]
 * connects and disconnects it), and every purchase through it ends unpaid.
 */
object InAppBilling {
    private var connections = 0

    /** Whether the billing service is connected, so that paying in the app store can be offered. */
    val serviceAvailable: Boolean
        get() = connections > 0

    fun connect() {
        connections++
    }

    fun disconnect() {
        if (connections > 0) connections--
    }

    /** Buys the store's product [sku]; whether it was paid: never, here. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun purchase(sku: String): Boolean = false
}
