/*
 * Binds a movie's title area and its action header. VodTitleHolder writes the name and a line of
 * year and genres. VodDetailsHeaderHolder sets its listeners once in init. On each update it
 * stores the favourite flag and download state those listeners read, then sets which buttons show,
 * their icons and selection, and the ratings text.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.utils.ContentDetailsUtils
import com.talnemex.v3.items.DownloadState
import com.talnemex.v3.items.MovieInfoItem
import com.talnemex.v3.items.WatchAvailabilityState

/** A movie's name, with its year and genres below. */
class VodTitleHolder(view: View) {
    private val title = view.findViewById<TextView>(R.id.title)
    private val subtitle = view.findViewById<TextView>(R.id.subtitle)

    fun update(info: MovieInfoItem) {
        title.setTextOrHide(info.name)
        // Joins the year and the comma-joined genre ids with a middle dot, skipping whichever is
        // missing, e.g. a year with two ids gives the year, the dot, then both ids; with neither
        // the text is empty.
        subtitle.setTextOrHide(listOfNotNull(info.year?.toString(), info.genreIds.joinToString().takeIf { it.isNotEmpty() }).joinToString(" · "))
    }
}

/**
 * A movie's actions and ratings: favourite, vote up and down (when the user may act), download
 * (when it is offered; [onDownloadClick] gets the download's state).
 */
class VodDetailsHeaderHolder(
    view: View,
    private val addToBookmarks: () -> Unit,
    private val removeFromBookmarks: () -> Unit,
    voteUp: () -> Unit,
    voteDown: () -> Unit,
    private val onDownloadClick: (DownloadState) -> Unit
) {
    private val favorite = view.findViewById<ImageButton>(R.id.favoriteButton)
    private val voteUpButton = view.findViewById<ImageButton>(R.id.voteUpButton)
    private val voteDownButton = view.findViewById<ImageButton>(R.id.voteDownButton)
    private val download = view.findViewById<ImageButton>(R.id.downloadButton)
    private val ratings = view.findViewById<TextView>(R.id.ratings)
    /**
     * Resolved once from the view's context and passed to getAllRatings on each update.
     */
    private val titleColor = ContextCompat.getColor(view.context, R.color.title_color)
    private var isFavorite = false
    /**
     * Starts as a default DownloadState, so a tap before the first update still has a state to
     * send.
     */
    private var downloadState = DownloadState()

    init {
        favorite.setOnClickListener { if (isFavorite) removeFromBookmarks() else addToBookmarks() }
        voteUpButton.setOnClickListener { voteUp() }
        voteDownButton.setOnClickListener { voteDown() }
        download.setOnClickListener { onDownloadClick(downloadState) }
    }

    @Suppress("UNUSED_PARAMETER")
    fun update(
        item: MovieInfoItem,
        showFavoriteButton: Boolean,
        isFavorite: Boolean,
        showVoteButtons: Boolean,
        vote: Boolean?,
        downloadState: DownloadState,
        watchAvailabilityState: WatchAvailabilityState
    ) {
        this.isFavorite = isFavorite
        this.downloadState = downloadState
        favorite.setVisible(showFavoriteButton)
        favorite.setImageResource(if (isFavorite) R.drawable.ic_favorite_remove else R.drawable.ic_favorite_add)
        voteUpButton.setVisible(showVoteButtons)
        voteDownButton.setVisible(showVoteButtons)
        voteUpButton.isSelected = vote == true
        voteDownButton.isSelected = vote == false
        // Shown when a download is offered or one already exists, so a started download stays
        // reachable even when available is false.
        download.setVisible(downloadState.available || downloadState.downloadInfo != null)
        // A completed download gets the play icon, any other existing download the pause icon, and
        // no download the download icon.
        download.setImageResource(
            when {
                downloadState.downloadInfo?.isCompleted == true -> R.drawable.ic_icon_play_download
                downloadState.downloadInfo != null -> R.drawable.ic_icon_pause_download
                else -> R.drawable.ic_icon_download
            }
        )
        // An empty ratings result is passed to setTextOrHide as null.
        ratings.setTextOrHide(ContentDetailsUtils.getAllRatings(item, titleColor).takeIf { it.isNotEmpty() })
    }
}
