/*
 * Builds the show page: a toolbar whose back arrow finishes the activity, a description, and a
 * list of the show's parts. On each render the presenter hands showShow the name, the description
 * and the rows. A tap on a row, or on its download control, goes back to the presenter, which may
 * call play to send the part to the audio player.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.mvp.MvpView
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.audioshowPlayer.AudioPlayerFragment
import com.talnemex.smartphone.screens.downloads.DownloadableViewHolder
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
    /**
     * The handlers read the presenter when a tap happens, so a tap while no presenter is attached
     * does nothing.
     */
    private val adapter = DiffAdapter.create {
        // A part: its name, which plays it, and its download's state or the word that downloads it.
        register<AudioshowDetailsPresenter.PartRow>(R.layout.item_text_row) { view ->
            DownloadableViewHolder(view, { presenter?.onPartClick(it) }, { it.part.name }, { it.download }, { presenter?.onDownloadClick(it) })
        }
    }

    init {
        toolbar.apply {
            setTitle(R.string.page_audioshow_details)
            setNavigationOnClickListener { activity.finish() }
        }
        root.findViewById<RecyclerView>(R.id.list).adapter = adapter
    }

    fun showShow(name: String?, description: String?, parts: List<AudioshowDetailsPresenter.PartRow>) {
        // A null name keeps the title that init set, the generic page title.
        name?.let { toolbar.title = it }
        this.description.setTextOrHide(description)
        // Each render passes the whole list of parts. Each row's id is its part's id.
        adapter.showItems(parts)
    }

    /**
     * Plays in this activity's audio player if it has one; otherwise the main player page opens
     * with the part.
     */
    fun play(part: PlayableContent) = AudioPlayerFragment.play(activity, part)
}
