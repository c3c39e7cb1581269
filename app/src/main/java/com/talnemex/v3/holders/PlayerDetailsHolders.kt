/*
 * Binds the player screen's details panes for a channel, a series, a match and a news item. Each
 * holder finds its views once in the constructor and wires its click listeners there; its
 * renderContent then fills the views from a PlayerContent of its kind. The first three also pass
 * the WatchAvailabilityState to their own PurchaseOptionsHolder, which gets null, and so hides its
 * options, for any state other than WithPurchases. The channel and series holders keep the last
 * rendered favourite flag or series, so listeners set up once act on the newest content.
 */
package com.talnemex.v3.holders

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.register
import com.talnemex.kotlin.extensions.core.toLinkifiedSpannableString
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.v3.items.EpisodeInSeriesItem
import com.talnemex.v3.items.HighligtsSegment
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.RelatedEpisodeViewHolder
import com.talnemex.v3.viewholders.SegmentViewHolder
import com.talnemex.v3.viewholders.TextViewHolder

/** Shows [adapter]'s rows one below the other. */
private fun RecyclerView.vertical(adapter: DiffAdapter) = apply {
    // LinearLayoutManager defaults to vertical, so rows stack top to bottom.
    layoutManager = LinearLayoutManager(context)
    // this. is needed because the parameter named adapter shadows the RecyclerView property.
    this.adapter = adapter
}

/** A channel's details: its name, the favourite button, today's schedule and how it can be had. */
class PlayerChannelDetailsHolder(
    view: View,
    private val addToBookmarks: () -> Unit,
    private val removeFromBookmarks: () -> Unit,
    goToProducts: () -> Unit,
    goToRents: () -> Unit,
    goToPurchases: () -> Unit,
    goToSeasonsPurchaseOptions: () -> Unit,
    onEventClick: (ProgramEventItem) -> Unit,
    onProductClick: (ProductItem) -> Unit,
    onProductPriceClick: (ProductItem) -> Unit,
    onRentClick: (PaymentPlan.RentPlan) -> Unit
) {
    private val title = view.findViewById<TextView>(R.id.title)
    private val favorite = view.findViewById<ImageButton>(R.id.favoriteButton)
    private val adapter = DiffAdapter.create {
        // Reminder taps on the channel's event rows do nothing: the reminder callback is an empty
        // lambda.
        register<ProgramEventItem, EventViewHolder>(R.layout.item_event) { EventViewHolder(it, onEventClick) {} }
    }
    private val purchases = PurchaseOptionsHolder(
        view.findViewById(R.id.purchaseOptions), goToProducts, goToRents, goToPurchases, goToSeasonsPurchaseOptions,
        view.findViewById(R.id.productList), onProductClick, onProductPriceClick, onRentClick
    )
    /**
     * Set on each render and read by the favourite listener, so the single listener adds or
     * removes for the current content.
     */
    private var isFavorite = false

    init {
        view.findViewById<RecyclerView>(R.id.eventsList).vertical(adapter)
        favorite.setOnClickListener { if (isFavorite) removeFromBookmarks() else addToBookmarks() }
    }

    fun renderContent(content: PlayerContent.Channel, watchAvailabilityState: WatchAvailabilityState) {
        // A null favourite counts as false for the icon and the toggle.
        isFavorite = content.item.favorite == true
        title.setTextOrHide(content.item.info.name)
        // Hidden when favourite is null; true or false shows the button with the remove or the add
        // icon.
        favorite.setVisible(content.item.favorite != null)
        favorite.setImageResource(if (isFavorite) R.drawable.ic_favorite_remove else R.drawable.ic_favorite_add)
        // Shows only the events of the day marked today; with no such day the list is emptied,
        // e.g. a schedule holding only yesterday and tomorrow shows no rows.
        adapter.showItems(content.item.eventsByDay.firstOrNull { it.day.today }?.events.orEmpty())
        // Any state other than WithPurchases becomes null, which hides the purchase options.
        purchases.update(watchAvailabilityState as? WatchAvailabilityState.WithPurchases)
    }
}

/** A series' details: its name and description, votes, its episodes, the trailer, downloads and purchases. */
class PlayerSeriesDetailsHolder(
    view: View,
    onEpisodeClick: (EpisodeInSeriesItem) -> Unit,
    private val onTrailerClick: (TrailerItem) -> Unit,
    private val onDownloadSeriesClick: (SeriesDetailsWithDownloads) -> Unit,
    voteUp: () -> Unit,
    voteDown: () -> Unit,
    goToProducts: () -> Unit,
    goToRents: () -> Unit,
    goToPurchases: () -> Unit,
    goToSeasonsPurchaseOptions: () -> Unit,
    onProductClick: (ProductItem) -> Unit,
    onProductPriceClick: (ProductItem) -> Unit,
    onRentClick: (PaymentPlan.RentPlan) -> Unit,
    private val userActionsEnabled: Boolean
) {
    private val title = view.findViewById<TextView>(R.id.title)
    private val description = view.findViewById<TextView>(R.id.description)
    private val voteUpButton = view.findViewById<ImageButton>(R.id.voteUpButton)
    private val voteDownButton = view.findViewById<ImageButton>(R.id.voteDownButton)
    private val download = view.findViewById<ImageButton>(R.id.downloadButton)
    private val trailer = view.findViewById<Button>(R.id.trailerButton)
    private val adapter = DiffAdapter.create {
        register<EpisodeInSeriesItem, RelatedEpisodeViewHolder>(R.layout.item_related_episode) { RelatedEpisodeViewHolder(it, onEpisodeClick) }
    }
    private val purchases = PurchaseOptionsHolder(
        view.findViewById(R.id.purchaseOptions), goToProducts, goToRents, goToPurchases, goToSeasonsPurchaseOptions,
        view.findViewById(R.id.productList), onProductClick, onProductPriceClick, onRentClick
    )
    /**
     * The series last rendered; the download listener reads it, so a tap before any render does
     * nothing.
     */
    private var series: SeriesDetailsWithDownloads? = null

    init {
        // Episodes go in the view with id eventsList, the same id the channel pane uses for its
        // events.
        view.findViewById<RecyclerView>(R.id.eventsList).vertical(adapter)
        voteUpButton.setOnClickListener { voteUp() }
        voteDownButton.setOnClickListener { voteDown() }
        download.setOnClickListener { series?.let(onDownloadSeriesClick) }
    }

    fun renderContent(content: PlayerContent.Series, watchAvailabilityState: WatchAvailabilityState) {
        series = content.item
        title.setTextOrHide(content.item.info.name)
        description.setTextOrHide(content.item.info.description.toLinkifiedSpannableString())
        // The voting and download buttons show only when userActionsEnabled; here the download
        // button depends on no download state.
        voteUpButton.setVisible(userActionsEnabled)
        voteDownButton.setVisible(userActionsEnabled)
        // vote has three states: true selects up, false selects down, null selects neither.
        voteUpButton.isSelected = content.item.vote == true
        voteDownButton.isSelected = content.item.vote == false
        download.setVisible(userActionsEnabled)
        // Only the first trailer is offered; with none, the button hides and its listener does
        // nothing.
        val first = content.item.info.trailers.firstOrNull()
        trailer.setVisible(first != null)
        // The listener is replaced on every render so it captures this content's trailer.
        trailer.setOnClickListener { first?.let(onTrailerClick) }
        // Episodes of all seasons form one flat list in season order, e.g. seasons of 3 and 2
        // episodes give 5 rows.
        adapter.showItems(content.item.seasons.flatMap { it.episodes })
        purchases.update(watchAvailabilityState as? WatchAvailabilityState.WithPurchases)
    }
}

/**
 * A match's details: its name, its competition (opened by the router), its event with a reminder, and
 * its highlights (each played in the highlight player).
 */
class PlayerMatchDetailsHolder(
    private val router: Router,
    view: View,
    private val onReminderClick: (ProgramEventInfoItem) -> Unit,
    goToProducts: () -> Unit,
    goToRents: () -> Unit,
    goToPurchases: () -> Unit,
    goToSeasonsPurchaseOptions: () -> Unit,
    onProductClick: (ProductItem) -> Unit,
    onProductPriceClick: (ProductItem) -> Unit,
    onRentClick: (PaymentPlan.RentPlan) -> Unit
) {
    private val title = view.findViewById<TextView>(R.id.title)
    private val competition = view.findViewById<Button>(R.id.competitionButton)
    private val reminder = view.findViewById<ImageButton>(R.id.reminderButton)
    private val purchases = PurchaseOptionsHolder(
        view.findViewById(R.id.purchaseOptions), goToProducts, goToRents, goToPurchases, goToSeasonsPurchaseOptions,
        view.findViewById(R.id.productList), onProductClick, onProductPriceClick, onRentClick
    )
    /**
     * The outer list holds segment rows, each built with its own inner DiffAdapter for highlight
     * posters; the trailing empty lambda is the segment tap, which does nothing.
     */
    private val highlights = DiffAdapter.create {
        register<SegmentItem>(R.layout.item_segment) { segment ->
            SegmentViewHolder(segment, DiffAdapter.create {
                // A highlight row shows only its name; a tap hands the highlight to
                // router.showHighlightPlayer.
                register<MatchHighlightItem>(R.layout.item_movie_poster) { TextViewHolder(it, router::showHighlightPlayer) { item -> item.name to null } }
            }) {}
        }
    }

    init {
        view.findViewById<RecyclerView>(R.id.highlights).vertical(highlights)
    }

    fun renderContent(content: PlayerContent.Match, watchAvailabilityState: WatchAvailabilityState) {
        title.setTextOrHide(content.item.info.name)
        // Without a competition id the button hides and its listener does nothing.
        val competitionId = content.item.info.competitionId
        competition.setVisible(competitionId != null)
        competition.setOnClickListener { competitionId?.let(router::showCompetitionMatchesList) }
        // The reminder button shows only for a future event; its listener always sends that
        // event's info, whatever its reminder state.
        val event = content.item.event.info
        reminder.setVisible(event.isFuture)
        reminder.setOnClickListener { onReminderClick(event) }
        // At most one segment: a HighligtsSegment of the match id and its highlights, or an empty
        // list, e.g. zero highlights give no row rather than an empty segment.
        highlights.showItems(listOfNotNull(content.item.highlights.takeIf { it.isNotEmpty() }?.let { HighligtsSegment(content.item.id, it) }))
        purchases.update(watchAvailabilityState as? WatchAvailabilityState.WithPurchases)
    }
}

/** A news item's details: its title. */
class PlayerNewsDetailsHolder(view: View) {
    private val title = view.findViewById<TextView>(R.id.title)

    /**
     * Only the title is shown; this pane has no purchase options.
     */
    fun renderContent(content: PlayerContent.News) {
        title.setTextOrHide(content.item.title)
    }
}
