package com.talnemex.v3.items

import com.talnemex.utils.Interval
import java.io.Serializable
import java.util.Date

/**
 * An event of a channel's program guide placed in time: its [type] was worked out at some moment
 * and is worked out again by [copyWithValidType].
 */
data class ProgramEventInfoItem(
    val raw: RawEventItem,
    val catchupPeriod: CatchupPeriod?,
    /** Whether the event overlaps a catchup blackout of its channel, which keeps it out of catchup. */
    val inCatchupBlackout: Boolean,
    val type: EventType
) : ProgramEvent by raw, WithContentIdentity, Serializable {
    override val identity: ContentIdentity
        get() = ContentIdentity.event(id)
    val isFuture: Boolean
        get() = type == EventType.FUTURE || type == EventType.FUTURE_WITH_REMINDER

    /** Until when a catchup can be watched: its start plus the channel's catchup period. */
    val availableUntil: Date?
        get() = catchupPeriod?.takeIf { type == EventType.CATCHUP }?.let { Date(startAt.time + it.seconds * 1000) }

    /** The event with its type at [date]; a future event keeps its reminder unless told otherwise. */
    fun copyWithValidType(date: Date, hasReminder: Boolean = type == EventType.FUTURE_WITH_REMINDER) =
        copy(type = typeAt(raw, catchupPeriod, inCatchupBlackout, date, hasReminder))

    companion object {
        fun fromRaw(raw: RawEventItem, catchupPeriod: CatchupPeriod?, blackouts: List<Interval>, currentTime: Date): ProgramEventInfoItem {
            val inBlackout = blackouts.any { it.intersects(raw.startAt, raw.endAt) }
            return ProgramEventInfoItem(raw, catchupPeriod, inBlackout, typeAt(raw, catchupPeriod, inBlackout, currentTime, false))
        }

        /**
         * Before its start an event is future, until its end current; after, it is catchup while
         * its start is within the catchup period and no blackout covers it, else past.
         */
        private fun typeAt(raw: RawEventItem, catchupPeriod: CatchupPeriod?, inBlackout: Boolean, date: Date, hasReminder: Boolean) = when {
            date.before(raw.startAt) -> if (hasReminder) EventType.FUTURE_WITH_REMINDER else EventType.FUTURE
            date.before(raw.endAt) -> EventType.CURRENT
            catchupPeriod != null && !inBlackout && date.time - raw.startAt.time <= catchupPeriod.seconds * 1000 -> EventType.CATCHUP
            else -> EventType.PAST
        }
    }
}
