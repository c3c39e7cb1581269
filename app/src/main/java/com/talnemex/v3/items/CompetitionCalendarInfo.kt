package com.talnemex.v3.items

import java.io.Serializable

/** What a competition's calendar shows around its events: the days and the channels. */
data class CompetitionCalendarInfo(
    val competition: CompetitionInfo,
    val channels: List<ShortChannelItem>,
    val days: List<Day>
) : Serializable {
    companion object {
        fun fromCompetition(competition: CompetitionInfo, channels: List<ShortChannelItem>) = CompetitionCalendarInfo(
            competition,
            channels,
            (Day.fromTime(competition.startAt)..Day.fromTime(competition.endAt)).toList()
        )
    }
}
