package com.talnemex.v3.interactors

import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.entities.RemindersManager
import com.talnemex.v3.items.ProgramEventInfoItem
import rx.Single

/** Drops the reminder of an event; answers with the ids of the events still with reminders. */
class DeleteReminderInteractor : SingleInteractor<Set<String>, ProgramEventInfoItem> {
    override fun interact(params: ProgramEventInfoItem): Single<Set<String>> = RemindersManager.delete(params)
}
