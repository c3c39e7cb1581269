package com.talnemex.v3.items

import java.io.Serializable

/** A competition's calendar: its days and channels, and the events of the competition they air. */
data class CompetitionEventsCalendarItem(
    val info: CompetitionCalendarInfo,
    val events: List<ProgramEventItem>
) : Serializable
