package com.talnemex.smartphone.screens.downloads

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.difflist.WithId
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.screens.audioshowPlayer.AudioPlayerFragment
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.DownloadInfo
import com.talnemex.v3.navigation.Router

/** A download as a list shows it: the download and its state then. */
data class DownloadRow(val download: DownloadItem, val info: DownloadInfo) : WithId {
    override val id: String
        get() = download.id

    /**
     * Choosing the row: a complete download plays in the offline player (an audio show's part in the
     * main screen's audio player); an expired one offers to [renew] its licence.
     */
    fun open(router: Router, dialogs: ScreenDialogsHolder, renew: (DownloadItem) -> Unit) = when {
        info.isExpired -> dialogs.showAlertOnce {
            setTitle(R.string.download_expired)
            setMessage(R.string.renew_download_dialog_message)
            setPositiveButton(R.string.renew_download_dialog_confirm) { _, _ -> renew(download) }
            setNegativeButton(R.string.no, null)
        }
        info.isCompleted -> if (download is DownloadItem.AudioshowPart) AudioPlayerFragment.play(null, download.playable)
            else router.playOffline(download.id)
        else -> Unit
    }

    companion object {
        fun of(download: DownloadItem) = DownloadRow(download, download.info)
    }
}

/** A download's row: its name (an episode's with its number) and its state. */
class DownloadViewHolder(view: View, onClick: ((DownloadRow) -> Unit)? = null) : TypedViewHolder<DownloadRow>(view, onClick) {
    private val title = view.findViewById<TextView>(R.id.title)
    private val subtitle = view.findViewById<TextView>(R.id.subtitle)

    override fun bind(item: DownloadRow) {
        val download = item.download
        title.text = (download as? DownloadItem.Episode)?.let { "${it.seasonNumberWithEpisode(itemView.resources)}. ${it.name.orEmpty()}" }
            ?: download.name
        subtitle.text = stateText(item.info)
    }

    private fun stateText(info: DownloadInfo): String = itemView.resources.run {
        when {
            info.isExpired -> getString(R.string.download_expired)
            info.isCompleted -> getString(R.string.download_state_done)
            info.isPaused -> getString(R.string.download_state_paused)
            info.progress == 0 -> getString(R.string.download_state_queued)
            else -> getString(R.string.percent, info.progress)
        }
    }
}

/**
 * The row of a content that may be downloaded: its [download]'s state, or its [name] and the word to
 * download it, which [onDownload] (if given) hears.
 */
class DownloadableViewHolder<T : Any>(
    view: View,
    onClick: (T) -> Unit,
    private val name: (T) -> String?,
    private val download: (T) -> DownloadRow?,
    private val onDownload: ((T) -> Unit)? = null
) : TypedViewHolder<T>(view, onClick) {
    private val state = DownloadViewHolder(view)
    private val title = view.findViewById<TextView>(R.id.title)
    private val subtitle = view.findViewById<TextView>(R.id.subtitle)

    override fun bind(item: T) {
        val row = download(item)
        if (row != null) {
            state.bindItem(row)
        } else {
            title.text = name(item)
            subtitle.setText(R.string.download)
        }
        // Without a listener the word is no button: a click on it chooses the row.
        if (onDownload != null) {
            subtitle.setOnClickListener(if (row == null) View.OnClickListener { onDownload.invoke(item) } else null)
            subtitle.isClickable = row == null
        }
    }
}

/**
 * A page's list of downloads ([R.layout.screen_downloads]), with a word when it is empty: choosing
 * a download opens it ([DownloadRow.open]), [renew] renewing an expired one; [rows] registers the
 * page's other rows.
 */
class DownloadsList(
    inflater: RootViewInflater,
    router: Router,
    dialogs: ScreenDialogsHolder,
    renew: (DownloadItem) -> Unit,
    rows: DiffAdapterFactory.Builder<Unit>.() -> Unit = {}
) {
    val view: View = inflater.inflateRootView(R.layout.screen_downloads)
    private val message = view.findViewById<TextView>(R.id.message)
    private val adapter = DiffAdapter.create {
        register<DownloadRow>(R.layout.item_text_row) { DownloadViewHolder(it) { row -> row.open(router, dialogs, renew) } }
        rows()
    }

    init {
        view.findViewById<RecyclerView>(R.id.list).adapter = adapter
    }

    fun show(rows: List<Any>) {
        message.setVisible(rows.isEmpty())
        adapter.showItems(rows)
    }
}
