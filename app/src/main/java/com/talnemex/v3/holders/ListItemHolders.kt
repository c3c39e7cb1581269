/*
 * Binds event and screenshot rows in RecyclerView lists. EventViewHolder fills the time, the name
 * and a reminder button from a ProgramEventItem, and passes row taps and reminder taps to separate
 * callbacks. ScreenshotViewHolder loads one image address into a preview.
 */
package com.talnemex.v3.holders

import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.widgets.BaseImageView
import com.talnemex.v3.items.Image

/** An event in the event details' lists: its time and name; a future one has a reminder button. */
class EventViewHolder(
    itemView: View,
    onEventClick: (ProgramEventItem) -> Unit,
    private val onReminderClick: (ProgramEventInfoItem) -> Unit
) : TypedViewHolder<ProgramEventItem>(itemView, onEventClick) {
    private val time = itemView.findViewById<TextView>(R.id.time)
    private val name = itemView.findViewById<TextView>(R.id.name)
    private val reminder = itemView.findViewById<ImageView>(R.id.reminderButton)

    override fun bind(item: ProgramEventItem) {
        // Formats startAt in the 12- or 24-hour style that the device's settings select.
        time.text = DateFormat.getTimeFormat(itemView.context).format(item.startAt)
        name.text = item.name
        // The button shows only for future events; its icon is on only for FUTURE_WITH_REMINDER
        // and off for any other type.
        reminder.setVisible(item.isFuture)
        reminder.setImageResource(if (item.type == EventType.FUTURE_WITH_REMINDER) R.drawable.ic_reminder_on else R.drawable.ic_reminder_off)
        reminder.setOnClickListener { onReminderClick(item.info) }
    }
}

/** A screenshot of a program, by its address. */
class ScreenshotViewHolder(itemView: View) : TypedViewHolder<String>(itemView) {
    private val image = itemView.findViewById<BaseImageView>(R.id.preview)

    /**
     * Wraps the address as a one-element list in an Image for BaseImageView.
     */
    override fun bind(item: String) = image.setImageEntity(Image(listOf(item)))
}
