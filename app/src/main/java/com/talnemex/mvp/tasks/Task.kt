/*
 * Wraps RxJava Single, Observable and Completable sources, and interactors, in Tasks that
 * subscribe only when started and deliver results on the Android main thread. Errors go to the
 * given handler, which by default logs them.
 */
package com.talnemex.mvp.tasks

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.utils.Log
import rx.Completable
import rx.Observable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/** Work whose results a presenter takes on the main thread; [start] begins it. */
class Task(private val subscribe: () -> Subscription) {
    fun start(): Subscription = subscribe()
}

private val logError: (Throwable) -> Unit = { Log.e(it) }

/**
 * Nothing is subscribed until start(). Each start() subscribes again and returns a new
 * Subscription for the caller to unsubscribe.
 */
fun <T> Single<T>.toTask(onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit): Task =
    Task { observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError) }

fun <T> Observable<T>.toTask(onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit): Task =
    Task { observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError) }

/**
 * Passes a fresh NoParams to an interactor that takes no parameters.
 */
fun <T> SingleInteractor<T, NoParams>.toTask(onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit): Task =
    interact(NoParams()).toTask(onError, onSuccess)

/**
 * By default onSuccess ignores the result, for calls made only for their effect.
 */
fun <T, P> SingleInteractor<T, P>.toTask(params: P, onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit = {}): Task =
    interact(params).toTask(onError, onSuccess)

fun Completable.toTask(onError: (Throwable) -> Unit = logError, onCompleted: () -> Unit = {}): Task =
    Task { observeOn(AndroidSchedulers.mainThread()).subscribe(onCompleted, onError) }
