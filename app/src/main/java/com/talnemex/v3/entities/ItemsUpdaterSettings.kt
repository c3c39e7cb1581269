package com.talnemex.v3.entities

import com.talnemex.v3.items.ProgramEventInfoItem
import rx.Observable

/** What ItemsUpdater takes from the app: the ids of the given events that have reminders. */
object ItemsUpdaterSettings {
    var observeEventsReminders: ((List<ProgramEventInfoItem>) -> Observable<Set<String>>)? = null
}
