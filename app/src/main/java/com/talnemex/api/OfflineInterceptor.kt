package com.talnemex.api

import com.talnemex.utils.OfflineModeManager
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Turns a failure to reach the server into an [OfflineError], and tells [OfflineModeManager]
 * whether the server was reached.
 */
object OfflineInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = try {
        chain.proceed(chain.request()).also { OfflineModeManager.onOnlineDetected() }
    } catch (e: IOException) {
        if (!e.isOffline()) throw e
        OfflineModeManager.onOfflineDetected()
        throw OfflineError(e)
    }

    private fun IOException.isOffline() = this is UnknownHostException || this is ConnectException ||
            this is NoRouteToHostException || this is SocketTimeoutException
}
