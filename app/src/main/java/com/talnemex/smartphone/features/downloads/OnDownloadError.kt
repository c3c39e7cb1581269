package com.talnemex.smartphone.features.downloads

import rx.Observable
import rx.subjects.PublishSubject

/** Failed downloads, each as the message to show. */
object OnDownloadError {
    private val errors = PublishSubject.create<String>()

    fun send(message: String) = errors.onNext(message)

    fun observeErrors(): Observable<String> = errors
}
