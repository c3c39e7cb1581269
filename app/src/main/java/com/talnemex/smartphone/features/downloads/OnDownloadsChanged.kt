package com.talnemex.smartphone.features.downloads

import rx.Observable
import rx.subjects.PublishSubject

/** Each change of a download: queued, progressed, paused, resumed, done, deleted. */
object OnDownloadsChanged {
    private val changes = PublishSubject.create<Unit>()

    fun notifyChanged() = changes.onNext(Unit)

    fun observeChanges(): Observable<Unit> = changes
}
