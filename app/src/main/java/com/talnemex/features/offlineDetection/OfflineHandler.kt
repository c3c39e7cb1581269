package com.talnemex.features.offlineDetection

import com.talnemex.api.OfflineError
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.kotlin.extensions.rx.await

/** Runs work that needs the server again once the device is back online. */
object OfflineHandler {
    /** Runs [block]; when it fails for want of a connection, calls [onOffline], waits until online and runs it again. */
    suspend fun withOfflineHandling(onOffline: () -> Unit = {}, block: suspend () -> Unit) {
        while (true) {
            try {
                return block()
            } catch (e: OfflineError) {
                onOffline()
                ConnectionManager.waitUntilOnline().toSingleDefault(Unit).await()
            }
        }
    }
}
