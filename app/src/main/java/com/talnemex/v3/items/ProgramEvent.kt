package com.talnemex.v3.items

import java.util.Date

/** An event of a channel's program guide: which program it airs on which channel, and when. */
interface ProgramEvent {
    val id: String
    val channelId: String
    val programId: String
    val competitionId: String?
    val name: String
    val startAt: Date
    val endAt: Date
}
