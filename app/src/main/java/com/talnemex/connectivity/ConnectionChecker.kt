/*
 * Checks whether the network really reaches a configured host by making a blocking HTTP request,
 * and reports a connection status only if the device status has not changed meanwhile.
 * createConnectivityCheckObservable defers connectivityCheck to subscription time on the IO
 * scheduler and hands it to the retry helper. connectivityCheck passes the request outcome to
 * getStatusObservable, which compares the expected status with ConnectionStateProvider's current
 * one. A failed request becomes an error, a changed status completes empty, and a success emits
 * the given status.
 */
package com.talnemex.connectivity

import com.talnemex.kotlin.extensions.rx.retryDelayedOrWhenCondition
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.libokhttp.OkHttp
import com.talnemex.utils.Log
import com.talnemex.utils.lifecycle.ForegroundBackgroundSwitchHandler

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import rx.Observable
import rx.schedulers.Schedulers

object ConnectionChecker {

    private const val TAG = "MyConnectionChecker"
    private const val MAX_RETRIES = 3
    private const val CONNECTIVITY_CHECK_INTERVAL_MS = 3000
    private const val DEFAULT_CONNECTION_TIMEOUT_MS = 10000L
    private const val CONNECTIVITY_REQUEST_TAG = "connectivity_request_tag"

    /**
     * Built lazily, so no client exists until the first check runs.
     */
    private val httpClient: OkHttpClient by lazy { OkHttp.createDefaultOkHttpClient() }
    /**
     * Resolved when the object is first touched, so ApplicationBase.instance must be set by then.
     */
    private val connectivityCheckUrl = buildConnectivityCheckUrl()

    /**
     * Errors still present after the retry helper become a null emission through onErrorReturn, so
     * subscribers see null instead of onError.
     */
    fun createConnectivityCheckObservable(connectionState: ConnectionStatus): Observable<ConnectionStatus> =
            Observable.defer { connectivityCheck(connectionState) }
                    .retryDelayedOrWhenCondition(
                            times = MAX_RETRIES,
                            delayMs = CONNECTIVITY_CHECK_INTERVAL_MS
                    ) { isInBackground() }
                    .onErrorReturn { null }
                    .subscribeOn(Schedulers.io())

    @Suppress("MemberVisibilityCanBePrivate")
    internal fun connectivityCheck(status: ConnectionStatus): Observable<ConnectionStatus> {
        Log.d(TAG, "ConnCheck: Start connectivity check for status $status")
        return try {
            // The response is closed at once because only reachability matters; OkHttp returns
            // non-2xx responses normally, so any HTTP reply counts as connected and only transport
            // failures reach the catch.
            makeConnectivityCheckRequest(DEFAULT_CONNECTION_TIMEOUT_MS).close()
            getStatusObservable(status)
        } catch (e: IOException) {
            e.printStackTrace()
            getStatusObservable(status, e)
        }
    }

    private fun getStatusObservable(
        status: ConnectionStatus,
        error: IOException? = null
    ) : Observable<ConnectionStatus> {
        // An empty result tells subscribers the check is stale, for example when WiFi dropped to
        // mobile during the request.
        return if (connectionStatus() == status) {
            if (error != null) {
                Log.d(TAG, "ConnCheck: return error observable")
                Observable.error(error)
            } else {
                Log.d(TAG, "ConnCheck: return status observable $status")
                Observable.just(status)
            }
        } else {
            Log.d(TAG, "ConnCheck: status changed since, return null observable")
            Observable.empty()
        }
    }

    @Throws(IOException::class)
    private fun makeConnectivityCheckRequest(timeoutMs: Long): Response {
        val request = Request.Builder()
                .url(connectivityCheckUrl)
                .tag(CONNECTIVITY_REQUEST_TAG)
                .build()

        // newBuilder keeps the default client's settings but overrides the connect timeout, here
        // 10000 ms.
        return httpClient.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request)
                .execute()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    internal fun isInBackground(): Boolean =
            ForegroundBackgroundSwitchHandler.getInstance().isInBackground

    private fun connectionStatus(): ConnectionStatus =
            ConnectionStateProvider.getConnectionStatus()

    private fun buildConnectivityCheckUrl(): String {
        val resources = ApplicationBase.instance.resources
        // Host and path are joined with no separator, so the strings must supply any slash.
        return resources.getString(R.string.connectivity_check_url_host) +
                resources.getString(R.string.connectivity_check_url_path)
    }
}
