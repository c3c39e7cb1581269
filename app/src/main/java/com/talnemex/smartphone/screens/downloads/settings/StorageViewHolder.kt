/*
 * Binds one storage of the settings list: a label by its kind, its free and total space, and a
 * mark when it is the selected one.
 */
package com.talnemex.smartphone.screens.downloads.settings

import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.offline.utils.StorageInfo
import com.talnemex.smartphone.R

/** A storage: its name, its free space, a mark when downloads go there; choosing it passes it to [onClick]. */
class StorageViewHolder(view: View, onClick: (StorageInfo) -> Unit) : TypedViewHolder<StorageInfo>(view, onClick) {
    private val title = view.findViewById<TextView>(R.id.title)
    private val subtitle = view.findViewById<TextView>(R.id.subtitle)
    private val selected = view.findViewById<View>(R.id.selected)

    override fun bind(item: StorageInfo) {
        title.setText(
            when {
                // Removable is checked first, so a removable storage that is also external is
                // labelled as a card.
                item.isRemovable -> R.string.downloads_storage_card
                item.isExternal -> R.string.downloads_storage_shared
                else -> R.string.downloads_storage_device
            }
        )
        // Free space is the first argument and total space the second, each formatted short and
        // locale-aware by Formatter, for example 1.2 GB.
        subtitle.text = itemView.resources.getString(
            R.string.downloads_storage_free,
            Formatter.formatShortFileSize(itemView.context, item.freeBytes),
            Formatter.formatShortFileSize(itemView.context, item.totalBytes)
        )
        selected.setVisible(item.isSelected)
    }
}
