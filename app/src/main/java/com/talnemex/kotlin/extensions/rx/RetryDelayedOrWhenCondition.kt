package com.talnemex.kotlin.extensions.rx

import rx.Observable
import java.util.concurrent.TimeUnit

/**
 * On an error, subscribes again after [delayMs], up to [times] times; the error passes on once
 * the retries are used up, or at once while [condition] holds.
 */
fun <T> Observable<T>.retryDelayedOrWhenCondition(times: Int, delayMs: Int, condition: () -> Boolean): Observable<T> =
    retryWhen { errors ->
        errors.zipWith(Observable.range(1, times + 1)) { error, attempt -> error to attempt }
            .flatMap { (error, attempt) ->
                if (attempt > times || condition()) Observable.error<Long>(error)
                else Observable.timer(delayMs.toLong(), TimeUnit.MILLISECONDS)
            }
    }
