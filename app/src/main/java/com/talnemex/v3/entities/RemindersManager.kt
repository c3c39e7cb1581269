package com.talnemex.v3.entities

import com.talnemex.api.ApiUser
import com.talnemex.api.TokenAuthenticator
import com.talnemex.utils.Log
import com.talnemex.v3.items.ConfigItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import rx.Observable
import rx.Single
import rx.subjects.BehaviorSubject

/** The events the signed-in user is reminded of, kept as the server has them. */
object RemindersManager {
    private val reminders = BehaviorSubject.create<Set<String>>(emptySet())

    /** Loads the signed-in user's reminders; the app calls it once it has its config, i.e. is online. */
    fun onConfigLoaded(@Suppress("UNUSED_PARAMETER") config: ConfigItem) {
        if (TokenAuthenticator.getInstance().isUserAuthorized) {
            ApiUser().getReminders().subscribe(::update) { Log.e(this, it) }
        }
    }

    /** The ids of [events] that have reminders, again on each change. */
    fun observeReminders(events: List<ProgramEventInfoItem>): Observable<Set<String>> =
        reminders.map { ids -> events.map { it.id }.filter(ids::contains).toSet() }.distinctUntilChanged()

    fun observeEventsIdsWithReminders(events: List<ProgramEventItem>): Observable<Set<String>> =
        observeReminders(events.map { it.info })

    fun add(event: ProgramEventInfoItem): Single<Set<String>> = ApiUser().addReminder(event.id).map(::update)

    fun delete(event: ProgramEventInfoItem): Single<Set<String>> = ApiUser().deleteReminder(event.id).map(::update)

    private fun update(ids: List<String>): Set<String> = ids.toSet().also { reminders.onNext(it) }
}
