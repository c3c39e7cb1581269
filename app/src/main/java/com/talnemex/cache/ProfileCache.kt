package com.talnemex.cache

import rx.Observable
import rx.subjects.BehaviorSubject

/** What the user told about the current profile: whether they are an adult (null: not asked yet). */
object ProfileCache {
    @Volatile
    var isAdult: Boolean? = null
        private set

    private val adultSubject = BehaviorSubject.create(Optional<Boolean>(null))

    fun setAdult(adult: Boolean) {
        isAdult = adult
        adultSubject.onNext(Optional(adult))
    }

    /** The adult answer, now and at each change (in an [Optional]: null until asked). */
    fun observeAdult(): Observable<Optional<Boolean>> = adultSubject

    data class Optional<T>(val value: T?)
}
