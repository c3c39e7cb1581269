/*
 * Bridges RxJava 1 to Kotlin: subscribe helpers whose error handlers log by default, and adapters
 * that make a Single a suspend call and an Observable a Flow, each unsubscribing on cancellation.
 */
package com.talnemex.kotlin.extensions.rx

import com.talnemex.utils.Log
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import rx.Observable
import rx.Single
import rx.Subscription
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object Rx {
    /** A Single of [block]'s value, computed on subscription. */
    fun <T> single(block: () -> T): Single<T> = Single.fromCallable(block)
}

/**
 * onSuccess comes last so it can be a trailing lambda; errors are only logged unless onError is
 * given.
 */
fun <T> Single<T>.subscribeBy(
    onError: (Throwable) -> Unit = { Log.e(it) },
    onSuccess: (T) -> Unit
): Subscription = subscribe(onSuccess, onError)

fun <T> Observable<T>.subscribeBy(
    onError: (Throwable) -> Unit = { Log.e(it) },
    onCompleted: () -> Unit = {},
    onNext: (T) -> Unit
): Subscription = subscribe(onNext, onError, onCompleted)

/** Waits for the Single's value; cancelling the coroutine unsubscribes. */
suspend fun <T> Single<T>.await(): T = suspendCancellableCoroutine { continuation ->
    val subscription = subscribe({ continuation.resume(it) }, { continuation.resumeWithException(it) })
    continuation.invokeOnCancellation { subscription.unsubscribe() }
}

/** The Observable as a Flow: collecting subscribes, and stopping unsubscribes. */
fun <T : Any> Observable<T>.toFlow(): Flow<T> = callbackFlow {
    // trySend drops a value when the flow's buffer is full instead of blocking the Rx thread; an
    // error or completion closes the flow.
    val subscription = subscribe({ trySend(it) }, { close(it) }, { close() })
    awaitClose { subscription.unsubscribe() }
}
