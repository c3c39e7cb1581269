/*
 * Bundles one program event with related catchup, time-shift and future events, program info and
 * two optional playable infos, exposing the playable info matching the event's type.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import java.util.Date

data class EventDetailsItem(
        val info: ProgramEventItem,
        val availableCatchups: List<ProgramEventItem>,
        val timeShiftEvents: List<ProgramEventItem>,
        val futureEvents: List<ProgramEventItem>,
        val program: ProgramInfoItem,
        val catchupPlayableInfo: PlayableContentInfo?,
        val channelPlayableInfo: PlayableContentInfo?
) : WithId, WithPlayableContentInfo {
    override val id = info.id
    override val playableInfo = when (info.type) {
        EventType.CATCHUP -> catchupPlayableInfo
        EventType.CURRENT -> channelPlayableInfo
        else -> null
    }


    /**
     * Data-class copy reruns the constructor, so playableInfo is re-derived from the refreshed
     * event type.
     */
    fun copyWithValidType(now: Date): EventDetailsItem = copy(
            info = info.copyWithValidType(now)
    )
}
