package com.talnemex.v3.items

import java.io.Serializable
import java.util.concurrent.TimeUnit

/** How long after its start a channel's event stays watchable. */
data class CatchupPeriod(val seconds: Long) : Serializable {
    /** The period in [unit], rounded down. */
    fun toTimeInterval(unit: TimeUnit): Long = unit.convert(seconds, TimeUnit.SECONDS)

    companion object {
        fun fromSeconds(seconds: Long?): CatchupPeriod? = seconds?.let { CatchupPeriod(it) }
    }
}
