package com.talnemex.v3.viewholders

import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.smartphone.R
import com.talnemex.v3.items.EpisodeInSeriesItem
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortMoviePreviewItem
import com.talnemex.v3.items.ShortSeriesItem
import com.talnemex.v3.items.WithContentIdentity
import java.util.Date

/** A list row that shows an item; choosing the row passes the item to [onClick], if any. */
abstract class ClickableViewHolder<T : Any>(view: View, onClick: ((T) -> Unit)?) : TypedViewHolder<T>(view, onClick) {
    override fun bind(item: T) = show(item)

    protected abstract fun show(item: T)
}

/** A row with a title (R.id.title) and, if its layout has one, a subtitle (R.id.subtitle). */
abstract class ContentViewHolder<T : Any>(view: View, onClick: ((T) -> Unit)?) : ClickableViewHolder<T>(view, onClick) {
    private val title: TextView = view.findViewById(R.id.title)
    private val subtitle: TextView? = view.findViewById(R.id.subtitle)

    protected fun showTexts(titleText: String?, subtitleText: String?) {
        title.text = titleText
        subtitle?.setTextOrHide(subtitleText)
    }

    protected fun timeOf(date: Date): String = DateFormat.getTimeFormat(itemView.context).format(date)
}

/** A channel with the event it airs now. */
class OnAirChannelViewHolder(view: View, onClick: (OnAirChannelItem) -> Unit) : ContentViewHolder<OnAirChannelItem>(view, onClick) {
    override fun show(item: OnAirChannelItem) =
        showTexts(item.channel.name, item.nextEvent?.let { "${timeOf(it.startTime)} ${it.name}" })
}

/** A movie or series by its poster (the layout's placeholder), name and year. */
open class VodViewHolder<T : WithContentIdentity>(view: View, onClick: (T) -> Unit) : ContentViewHolder<T>(view, onClick) {
    override fun show(item: T) = when (item) {
        is ShortMoviePosterItem -> showTexts(item.name, item.year?.toString())
        is ShortSeriesItem -> showTexts(item.name, item.year?.toString())
        is ShortMoviePreviewItem -> showTexts(item.name, null)
        else -> showTexts(null, null)
    }
}

/** A movie's row is a VOD row. */
typealias MovieViewHolder<T> = VodViewHolder<T>

/** An episode of the series that plays, with how much of it was watched. */
class RelatedEpisodeViewHolder(view: View, onClick: (EpisodeInSeriesItem) -> Unit) : ContentViewHolder<EpisodeInSeriesItem>(view, onClick) {
    override fun show(item: EpisodeInSeriesItem) = showTexts(
        item.name,
        itemView.resources.getString(R.string.season_episode, item.seasonNumber, item.number) +
                if (item.watchProgress > 0) " · " + itemView.resources.getString(R.string.percent_watched, item.watchProgress) else ""
    )
}

/** An event of a channel's program guide: its time and name. */
class ProgramEventInfoViewHolder(view: View, onClick: (ProgramEventInfoItem) -> Unit) : ContentViewHolder<ProgramEventInfoItem>(view, onClick) {
    override fun show(item: ProgramEventInfoItem) = showTexts(item.name, "${timeOf(item.startAt)} – ${timeOf(item.endAt)}")
}
