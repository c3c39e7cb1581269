package com.talnemex.connectivity

import com.talnemex.libapplication.ApplicationBase
import rx.Completable
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * The app's connection: the device's network while the app is in the foreground, checked by a
 * request to the connectivity check URL (a network that doesn't reach it counts as disconnected).
 * Follows the network from its first use on.
 */
object ConnectionManager {

    private val connection: BehaviorSubject<ConnectionStatus>

    init {
        ConnectionStateProvider.init(ApplicationBase.instance)
        connection = BehaviorSubject.create(ConnectionStateProvider.getConnectionStatus())
        ConnectionStateProvider.observeState()
            .switchMap { state ->
                if (state.isConnected()) {
                    ConnectionChecker.createConnectivityCheckObservable(state).map { it ?: ConnectionStatus.DISCONNECTED }
                } else {
                    Observable.just(state)
                }
            }
            .subscribe(connection)
    }

    @JvmStatic
    fun getStatus(): ConnectionStatus = connection.value

    val isOffline: Boolean
        get() = getStatus() == ConnectionStatus.DISCONNECTED

    /** The status now and at each change. */
    fun observeConnection(): Observable<ConnectionStatus> = connection.distinctUntilChanged()

    /** Completes once the app is online. */
    fun waitUntilOnline(): Completable = observeConnection().filter { it.isConnected() }.first().toCompletable()

    private fun ConnectionStatus.isConnected() =
        this != ConnectionStatus.DISCONNECTED && this != ConnectionStatus.IN_BACKGROUND
}
