/*
 * Tracks the device's network state and exposes it as a stream of statuses. As a BroadcastReceiver
 * registered by init, it pushes a signal into a BehaviorSubject for each network broadcast.
 * observeState pairs those signals with the foreground state: in the foreground it reads the
 * current status from ConnectivityManager, and in the background it reports IN_BACKGROUND. Until
 * init runs, the stream reacts only to foreground changes.
 */
package com.talnemex.connectivity

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

import com.talnemex.libapplication.ApplicationBase
import com.talnemex.utils.Log

import rx.Observable
import rx.subjects.BehaviorSubject

object ConnectionStateProvider : BroadcastReceiver() {

    private const val TAG = "MyConnectionStateReceiver"

    /**
     * Seeded with a value so combineLatest can emit as soon as the foreground stream does, before
     * any broadcast arrives.
     */
    private val observeNetworkEvent = BehaviorSubject.create(Any())
    /**
     * Obtained at object initialisation, which needs ApplicationBase.instance to exist.
     */
    private val connectivityManager = ApplicationBase.instance.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun init(application: Application) {
        val filter = IntentFilter().apply {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            addAction(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED)
        }
        application.registerReceiver(this, filter)
    }

    /**
     * The network event carries no data and only triggers a fresh read. distinctUntilChanged
     * collapses several broadcasts for one change, such as repeated WiFi state intents, into one
     * emission.
     */
    fun observeState(): Observable<ConnectionStatus> =
            Observable.combineLatest<Any, Boolean, Boolean>(
                    observeNetworkEvent,
                    ForegroundHelper.observeForegroundState()
            ) { _, isInForeground -> isInForeground }
                    .map { isInForeground ->
                        if (isInForeground) {
                            getConnectionStatus()
                        } else {
                            ConnectionStatus.IN_BACKGROUND
                        }
                    }
                    .distinctUntilChanged()

    fun getConnectionStatus(): ConnectionStatus =
            connectivityManager.activeNetworkInfo
                    .let { info ->
                        Log.d(TAG, "getConnectionStatus info=$info")
                        // A null activeNetworkInfo means there is no active network and maps to
                        // DISCONNECTED.
                        if (info != null && info.isConnected) {
                            // Any type other than mobile, WiFi or ethernet reports
                            // CONNECTED_OTHER.
                            when (info.type) {
                                ConnectivityManager.TYPE_MOBILE -> ConnectionStatus.CONNECTED_MOBILE
                                ConnectivityManager.TYPE_WIFI -> ConnectionStatus.CONNECTED_WIFI
                                ConnectivityManager.TYPE_ETHERNET -> ConnectionStatus.CONNECTED_ETHERNET
                                else -> ConnectionStatus.CONNECTED_OTHER
                            }
                        } else {
                            ConnectionStatus.DISCONNECTED
                        }
                    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Actions outside the three registered ones, or a null intent, are ignored.
        when (intent?.action) {
            WifiManager.NETWORK_STATE_CHANGED_ACTION,
            ConnectivityManager.CONNECTIVITY_ACTION,
            ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED -> {
                Log.d(TAG, "onReceive network state action")
                observeNetworkEvent.onNext(Any())
            }
        }
    }
}
