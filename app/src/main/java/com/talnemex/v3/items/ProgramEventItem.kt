package com.talnemex.v3.items

import com.talnemex.utils.Interval
import com.talnemex.v3.dto.ProgramEventDto
import android.content.Context
import com.talnemex.smartphone.R
import java.io.Serializable
import java.util.Date

/** An event of a channel's program guide as lists show it: the event and its channel's name and logo. */
data class ProgramEventItem(
    val info: ProgramEventInfoItem,
    val channelName: String?,
    val channelImages: Image?,
    /** The event's description (HTML), age restriction tag, season and episode, when the API gives them. */
    val descriptionHtml: String? = null,
    val ageRestrictionTag: String? = null,
    val season: Int? = null,
    val episode: Int? = null
) : ProgramEvent by info, Serializable {
    /** The event's channel, under its name. */
    val subtitle: String?
        get() = channelName

    fun seasonEpisodeLabel(context: Context): String? =
        if (season != null && episode != null) context.getString(R.string.season_episode, season, episode) else null

    val type: EventType
        get() = info.type
    val isFuture: Boolean
        get() = info.isFuture

    fun copyWithValidType(date: Date, hasReminder: Boolean = type == EventType.FUTURE_WITH_REMINDER) =
        copy(info = info.copyWithValidType(date, hasReminder))

    companion object {
        fun fromRaw(
            item: RawEventItem,
            catchupPeriod: CatchupPeriod?,
            channelName: String?,
            channelImages: Image?,
            currentTime: Date
        ) = ProgramEventItem(ProgramEventInfoItem.fromRaw(item, catchupPeriod, emptyList(), currentTime), channelName, channelImages)

        /** The event of [dto]; one that a blackout of [catchupBlackouts] overlaps is no catchup. */
        fun fromDto(
            dto: ProgramEventDto,
            catchupBlackouts: List<Interval>,
            catchupPeriod: CatchupPeriod?,
            channelName: String?,
            channelImages: Image?,
            currentTime: Date
        ) = ProgramEventItem(
            ProgramEventInfoItem.fromRaw(RawEventItem.fromDto(dto), catchupPeriod, catchupBlackouts, currentTime),
            channelName,
            channelImages,
            dto.description,
            dto.age_restriction,
            dto.season,
            dto.episode
        )
    }
}
