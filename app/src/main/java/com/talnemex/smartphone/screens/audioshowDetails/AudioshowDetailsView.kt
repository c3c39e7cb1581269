package com.talnemex.smartphone.screens.audioshowDetails

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.audioshowPlayer.AudioPlayerFragment
import com.talnemex.smartphone.screens.downloads.DownloadViewHolder
import com.talnemex.v3.items.PlayableContent
import javax.inject.Inject

/** The page of an audio show, under the app's toolbar: its description and its parts. */
class AudioshowDetailsView @Inject constructor(
    private val activity: FragmentActivity,
    inflater: RootViewInflater
) : MvpView<AudioshowDetailsPresenter>() {
    private val root = inflater.inflateRootView(R.layout.screen_audioshow)
    private val toolbar = root.findViewById<Toolbar>(R.id.toolbar)
    private val description = root.findViewById<TextView>(R.id.description)
    private val adapter = DiffAdapter.create {
        register<AudioshowDetailsPresenter.PartRow>(R.layout.item_text_row) { PartViewHolder(it) }
    }

    init {
        toolbar.apply {
            setTitle(R.string.page_audioshow_details)
            setNavigationOnClickListener { activity.finish() }
        }
        root.findViewById<RecyclerView>(R.id.list).adapter = adapter
    }

    fun showShow(name: String?, description: String?, parts: List<AudioshowDetailsPresenter.PartRow>) {
        name?.let { toolbar.title = it }
        this.description.setTextOrHide(description)
        adapter.showItems(parts)
    }

    fun play(part: PlayableContent) = AudioPlayerFragment.play(activity, part)

    /** A part: its name, which plays it, and its download's state or the word that downloads it. */
    private inner class PartViewHolder(view: View) : TypedViewHolder<AudioshowDetailsPresenter.PartRow>(view, { presenter?.onPartClick(it) }) {
        private val state = DownloadViewHolder(view)
        private val title = view.findViewById<TextView>(R.id.title)
        private val subtitle = view.findViewById<TextView>(R.id.subtitle)

        override fun bind(item: AudioshowDetailsPresenter.PartRow) {
            if (item.download != null) {
                state.bindItem(item.download)
                subtitle.setOnClickListener(null)
            } else {
                title.text = item.part.name
                subtitle.setText(R.string.download)
                subtitle.setOnClickListener { presenter?.onDownloadClick(item) }
            }
        }
    }
}
