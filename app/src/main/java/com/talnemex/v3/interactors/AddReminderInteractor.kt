package com.talnemex.v3.interactors

import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.entities.RemindersManager
import com.talnemex.v3.items.ProgramEventInfoItem
import rx.Single

/** Sets a reminder of a future event; answers with the ids of all events with reminders. */
class AddReminderInteractor : SingleInteractor<Set<String>, ProgramEventInfoItem> {
    override fun interact(params: ProgramEventInfoItem): Single<Set<String>> = RemindersManager.add(params)
}
