package com.talnemex.utils

import com.talnemex.tools.preferences.BooleanPreference
import rx.Observable
import rx.subjects.PublishSubject

/** Whether the user accepted the licence agreement that some content asks for before playing. */
object EulaAcceptedPreference {
    private val preference = BooleanPreference("eula_accepted", false)
    private val changes = PublishSubject.create<Boolean>()

    var value: Boolean
        get() = preference.value
        set(value) {
            preference.value = value
            changes.onNext(value)
        }

    /** The value now and at each change. */
    fun observe(): Observable<Boolean> = Observable.defer { changes.startWith(value) }.distinctUntilChanged()
}
