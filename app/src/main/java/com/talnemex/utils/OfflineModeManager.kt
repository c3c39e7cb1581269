package com.talnemex.utils

import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * Whether the app is offline: it is from the moment a server can't be reached (the API client,
 * a web page) until a call reaches it again.
 */
object OfflineModeManager {
    private val offline = BehaviorSubject.create(false)

    @JvmStatic
    fun isOffline(): Boolean = offline.value

    /** The offline state, now and at each change. */
    @JvmStatic
    fun observeOffline(): Observable<Boolean> = offline.distinctUntilChanged()

    @JvmStatic
    fun onOfflineDetected() = offline.onNext(true)

    @JvmStatic
    fun onOnlineDetected() = offline.onNext(false)
}
