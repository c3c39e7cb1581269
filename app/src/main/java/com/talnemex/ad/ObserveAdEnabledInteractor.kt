package com.talnemex.ad

import rx.Observable

/** Whether ads are shown: not where the screen turns them off. */
class ObserveAdEnabledInteractor(private val adsDisabled: Boolean) {
    fun interact(): Observable<Boolean> = Observable.just(!adsDisabled)
}
