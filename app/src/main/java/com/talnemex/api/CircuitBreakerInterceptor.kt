package com.talnemex.api

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stops calling a failing server for a while: after [FAILURES_TO_OPEN] calls in a row fail (the
 * server unreachable, or a server error), calls fail at once with the last failure for
 * [OPEN_MS]; then one call may try again.
 */
class CircuitBreakerInterceptor : Interceptor {
    private var failures = 0
    private var openUntil = 0L
    private var lastFailure: IOException? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        synchronized(this) {
            val failure = lastFailure
            if (failure != null && System.currentTimeMillis() < openUntil) throw failure
        }
        try {
            val response = chain.proceed(chain.request())
            synchronized(this) { failures = 0; lastFailure = null }
            return response
        } catch (e: IOException) {
            if (e is OfflineError || (e is ApiError && e.status >= 500)) {
                synchronized(this) {
                    lastFailure = e
                    if (++failures >= FAILURES_TO_OPEN) openUntil = System.currentTimeMillis() + OPEN_MS
                }
            }
            throw e
        }
    }

    private companion object {
        const val FAILURES_TO_OPEN = 3
        const val OPEN_MS = 5_000L
    }
}
