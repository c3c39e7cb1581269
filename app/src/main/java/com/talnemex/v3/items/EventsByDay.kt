package com.talnemex.v3.items

import java.io.Serializable

/** The events of a channel's program guide on one day. */
data class EventsByDay(val day: Day, val events: List<ProgramEventItem>) : Serializable
