package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.smartphone.R
import com.talnemex.v3.items.EpisodeInSeriesItem
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortSeriesItem
import com.talnemex.widgets.BaseImageView
import java.text.DateFormat

/** A list row of a content: its image (R.id.preview), title and subtitle. */
abstract class ContentViewHolder<T : Any>(itemView: View, onClick: (T) -> Unit) : TypedViewHolder<T>(itemView, onClick) {
    private val preview = itemView.findViewById<BaseImageView>(R.id.preview)
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)

    protected fun show(image: com.talnemex.widgets.IImageBase?, titleText: String?, subtitleText: String?) {
        preview.setImageEntity(image)
        title.setTextOrHide(titleText)
        subtitle.setTextOrHide(subtitleText)
    }
}

/** A channel with what it airs now. */
class OnAirChannelViewHolder(itemView: View, onClick: (OnAirChannelItem) -> Unit) : ContentViewHolder<OnAirChannelItem>(itemView, onClick) {
    override fun bind(item: OnAirChannelItem) = show(item.channel.logo, item.channel.name, item.nextEvent?.name)
}

/** A movie by its poster. */
class MovieViewHolder<T : ShortMoviePosterItem>(itemView: View, onClick: (T) -> Unit) : ContentViewHolder<T>(itemView, onClick) {
    override fun bind(item: T) = show(item.poster, item.name, item.year?.toString())
}

/** A series by its poster. */
class VodViewHolder<T : ShortSeriesItem>(itemView: View, onClick: (T) -> Unit) : ContentViewHolder<T>(itemView, onClick) {
    override fun bind(item: T) = show(item.poster, item.name, item.year?.toString())
}

/** An episode of the series that plays, with how much of it was watched. */
class RelatedEpisodeViewHolder(itemView: View, onClick: (EpisodeInSeriesItem) -> Unit) : ContentViewHolder<EpisodeInSeriesItem>(itemView, onClick) {
    override fun bind(item: EpisodeInSeriesItem) = show(
        item.preview,
        item.name,
        itemView.resources.getString(R.string.season_episode, item.seasonNumber, item.number) +
                if (item.watchProgress > 0) " · " + itemView.resources.getString(R.string.percent_watched, item.watchProgress) else ""
    )
}

/** An event of the channel's program guide, with its start time. */
class ProgramEventInfoViewHolder(itemView: View, onClick: (ProgramEventInfoItem) -> Unit) : ContentViewHolder<ProgramEventInfoItem>(itemView, onClick) {
    override fun bind(item: ProgramEventInfoItem) =
        show(null, item.name, DateFormat.getTimeInstance(DateFormat.SHORT).format(item.startAt))
}
