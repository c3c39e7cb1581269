/*
 * Shows the details panel for whatever the player is playing by keeping one view holder per
 * content type inside a single container. renderContent skips a state equal to the previous one.
 * It empties the container for missing or loading content. Otherwise it first asks the current
 * ContentHolder to render the content, and builds a new one only when the content class differs.
 * Each new holder is built by createContentHolder, which clears the container, inflates the type's
 * layout, creates the view holder and wraps it with its render function. Callbacks collects the
 * constructor lambdas so each holder factory can pick the subset it needs.
 */
package com.talnemex.v3.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.inflateAndAttach
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.items.ContentWithAvailabilityState
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads
import com.talnemex.v3.items.ShortEpisodeItem
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.navigation.Router
import kotlin.reflect.KClass

/**
 * Takes the container, the router, the dialogs holder and one lambda per user action, and passes
 * them on to the per-type holders. userActionsEnabled reaches only the movie and series holders.
 */
class PlayerContentDetailsHolder(
    private val detailsContainer: ViewGroup,
    private val router: Router,
    addToBookmarks: () -> Unit,
    removeFromBookmarks: () -> Unit,
    voteUp: () -> Unit,
    voteDown: () -> Unit,
    onEpisodeClick: (ShortEpisodeItem) -> Unit,
    onEventClick: (ProgramEventItem) -> Unit,
    onReminderClick: (ProgramEventInfoItem) -> Unit,
    onTrailerClick: (TrailerItem) -> Unit,
    onMovieDownloadClick: (MovieDetailsItem) -> Unit,
    onPauseMovieDownloadClick: (MovieDetailsItem) -> Unit,
    onResumeMovieDownloadClick: (MovieDetailsItem) -> Unit,
    onDeleteMovieDownloadClick: (MovieDetailsItem) -> Unit,
    onRenewMovieDownloadClick: (MovieDetailsItem) -> Unit,
    onDownloadSeriesClick: (SeriesDetailsWithDownloads) -> Unit,
    goToProducts: () -> Unit,
    goToRents: () -> Unit,
    goToPurchases: () -> Unit,
    goToSeasonsPurchaseOptions: () -> Unit,
    onProductClick: (ProductItem) -> Unit,
    onProductPriceClick: (ProductItem) -> Unit,
    onRentClick: (PaymentPlan.RentPlan) -> Unit,
    private val userActionsEnabled: Boolean,
    private val dialogsHolder: ScreenDialogsHolder
) {
    /**
     * The holder bound to the layout now attached to detailsContainer, or null while the container
     * is empty.
     */
    private var currentHolder: ContentHolder<*, *>? = null
    /**
     * The state from the previous renderContent call, including null. A new state that is equal to
     * it, by its own equals, causes no work at all.
     */
    private var lastState: ContentWithAvailabilityState? = null
    /**
     * Built once at construction, so every holder created later receives the same lambda
     * instances.
     */
    private val callbacks = Callbacks(
        addToBookmarks,
        removeFromBookmarks,
        voteUp,
        voteDown,
        onEpisodeClick,
        onEventClick,
        onReminderClick,
        onTrailerClick,
        onMovieDownloadClick,
        onPauseMovieDownloadClick,
        onResumeMovieDownloadClick,
        onDeleteMovieDownloadClick,
        onRenewMovieDownloadClick,
        onDownloadSeriesClick,
        goToProducts,
        goToRents,
        goToPurchases,
        goToSeasonsPurchaseOptions,
        onProductClick,
        onProductPriceClick,
        onRentClick
    )

    /**
     * Example: a Movie state followed by another Movie state reuses the current holder, and
     * renderIfMatchType returns true. A Movie followed by a Series makes that call return false,
     * so the container is rebuilt with the series layout.
     */
    fun renderContent(state: ContentWithAvailabilityState?) {
        if (lastState == state) {
            return
        }

        val content = state?.content
        // Because of the safe call, a null state also gives null content. Null, missing content
        // and Loading all hide dialogs and leave the container empty.
        if (content == null || content is PlayerContent.Loading || state == null) {
            dialogsHolder.hide()
            detailsContainer.removeAllViews()
            currentHolder = null
        } else {
            val existedHolder = currentHolder
            // Short-circuits: with no holder, a new one is created at once. Otherwise the existing
            // holder renders on a class match and returns true, so nothing is rebuilt.
            if (existedHolder == null || !existedHolder.renderIfMatchType(content, state.watchAvailability)) {
                currentHolder = createContentHolder(content)
                // The new holder was built for this content's class, so this call renders it. The
                // safe call covers the null that createContentHolder returns for Loading.
                currentHolder?.renderIfMatchType(content, state.watchAvailability)
            }
        }

        // Stored after either branch, so an empty state also becomes the baseline for the next
        // comparison.
        lastState = state
    }

    /**
     * Maps each content subtype to its layout, its view holder factory and its render function.
     * Each call picks one of the two overloads below by the render function's parameter list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun createContentHolder(content: PlayerContent<*>) = when (content) {
        is PlayerContent.Movie ->
            createContentHolder<PlayerContent.Movie, PlayerMovieDetailsHolder>(
                R.layout.item_player_content_details_movie,
                PlayerMovieDetailsHolder::renderContent
            ) {
                // The movie holder takes the widest set of callbacks, plus dialogsHolder and
                // router.
                PlayerMovieDetailsHolder(
                    it,
                    callbacks.addToBookmarks,
                    callbacks.removeFromBookmarks,
                    callbacks.voteUp,
                    callbacks.voteDown,
                    userActionsEnabled,
                    callbacks.onTrailerClick,
                    callbacks.onMovieDownloadClick,
                    callbacks.onPauseMovieDownloadClick,
                    callbacks.onResumeMovieDownloadClick,
                    callbacks.onDeleteMovieDownloadClick,
                    callbacks.onRenewMovieDownloadClick,
                    callbacks.goToProducts,
                    callbacks.goToRents,
                    callbacks.goToPurchases,
                    callbacks.goToSeasonsPurchaseOptions,
                    callbacks.onProductClick,
                    callbacks.onProductPriceClick,
                    callbacks.onRentClick,
                    dialogsHolder,
                    router
                )
            }
        is PlayerContent.Series ->
            createContentHolder<PlayerContent.Series, PlayerSeriesDetailsHolder>(
                R.layout.item_player_content_details_series,
                PlayerSeriesDetailsHolder::renderContent
            ) {
                // The series holder gets episode, trailer and series download callbacks but no
                // bookmark callbacks.
                PlayerSeriesDetailsHolder(
                    it,
                    callbacks.onEpisodeClick,
                    callbacks.onTrailerClick,
                    callbacks.onDownloadSeriesClick,
                    callbacks.voteUp,
                    callbacks.voteDown,
                    callbacks.goToProducts,
                    callbacks.goToRents,
                    callbacks.goToPurchases,
                    callbacks.goToSeasonsPurchaseOptions,
                    callbacks.onProductClick,
                    callbacks.onProductPriceClick,
                    callbacks.onRentClick,
                    userActionsEnabled
                )
            }
        is PlayerContent.Channel ->
            createContentHolder<PlayerContent.Channel, PlayerChannelDetailsHolder>(
                R.layout.item_player_content_details_channel,
                PlayerChannelDetailsHolder::renderContent
            ) {
                // The channel holder receives bookmark and event callbacks next to the shared
                // purchase callbacks.
                PlayerChannelDetailsHolder(
                    it,
                    callbacks.addToBookmarks,
                    callbacks.removeFromBookmarks,
                    callbacks.goToProducts,
                    callbacks.goToRents,
                    callbacks.goToPurchases,
                    callbacks.goToSeasonsPurchaseOptions,
                    callbacks.onEventClick,
                    callbacks.onProductClick,
                    callbacks.onProductPriceClick,
                    callbacks.onRentClick
                )
            }
        is PlayerContent.Event ->
            createContentHolder<PlayerContent.Event, PlayerEventDetailsHolder>(
                R.layout.item_player_content_details_event,
                PlayerEventDetailsHolder::renderContent
            ) {
                // Events get both event and reminder callbacks.
                PlayerEventDetailsHolder(
                    it,
                    callbacks.onEventClick,
                    callbacks.onReminderClick,
                    callbacks.goToProducts,
                    callbacks.goToRents,
                    callbacks.goToPurchases,
                    callbacks.goToSeasonsPurchaseOptions,
                    callbacks.onProductClick,
                    callbacks.onProductPriceClick,
                    callbacks.onRentClick
                )
            }
        is PlayerContent.Match ->
            createContentHolder<PlayerContent.Match, PlayerMatchDetailsHolder>(
                R.layout.item_player_content_details_match,
                PlayerMatchDetailsHolder::renderContent
            ) {
                // The match holder is the only one here that takes the router as its first
                // argument.
                PlayerMatchDetailsHolder(
                    router,
                    it,
                    callbacks.onReminderClick,
                    callbacks.goToProducts,
                    callbacks.goToRents,
                    callbacks.goToPurchases,
                    callbacks.goToSeasonsPurchaseOptions,
                    callbacks.onProductClick,
                    callbacks.onProductPriceClick,
                    callbacks.onRentClick
                )
            }
        is PlayerContent.News ->
            createContentHolder<PlayerContent.News, PlayerNewsDetailsHolder>(R.layout.item_player_content_details_news, PlayerNewsDetailsHolder::renderContent) {
                // News needs only the inflated view.
                PlayerNewsDetailsHolder(it)
            }
        // Matched by equality rather than by type. The view holder is a bare Any, and the label is
        // looked up in detailsContainer on every render. The availability argument is ignored.
        PlayerContent.Offline ->
            createContentHolder<PlayerContent.Offline, Any>(
                R.layout.item_player_content_details_offline,
                renderContent = { _, _ ->
                    detailsContainer.findViewById<TextView>(R.id.offlineLabel).setText(R.string.no_internet_connection)
                },
                createViewHolder = { Any() }
            )
        // Uses the same layout as Offline with different text. Offline and Unavailable have
        // different classes, so switching between them still rebuilds the layout.
        PlayerContent.Unavailable ->
            createContentHolder<PlayerContent.Unavailable, Any>(
                R.layout.item_player_content_details_offline,
                renderContent = { _, _ ->
                    detailsContainer.findViewById<TextView>(R.id.offlineLabel).setText(R.string.content_unavailable_retry)
                },
                createViewHolder = { Any() }
            )
        is PlayerContent.Loading -> null
    }


    /**
     * Pairs a view holder with the exact content class it was built for and the function that
     * fills it. Holder is left untyped so placeholder holders such as Any fit.
     */
    private class ContentHolder<T : PlayerContent<*>, Holder>(
        private val contentClass: KClass<T>,
        private val holder: Holder,
        private val renderContent: Holder.(T, WatchAvailabilityState) -> Unit
    ) {
        /**
         * Compares exact runtime classes, so an instance of a subclass of contentClass returns
         * false and forces a new holder.
         */
        fun renderIfMatchType(content: PlayerContent<*>, watchAvailabilityState: WatchAvailabilityState): Boolean = if (content::class == contentClass) {
            // The cast follows from the class check on the line above.
            @Suppress("UNCHECKED_CAST")
            renderContentInternal(content as T, watchAvailabilityState)
            true
        } else {
            false
        }

        private fun renderContentInternal(content: T, watchAvailabilityState: WatchAvailabilityState) {
            renderContent(holder, content, watchAvailabilityState)
        }
    }

    /**
     * Overload for render functions that take only the content. It wraps them into the
     * two-argument form and drops the availability state.
     */
    private inline fun <reified T : PlayerContent<*>, Holder> createContentHolder(
        layoutRes: Int,
        noinline renderContent: Holder.(T) -> Unit,
        createViewHolder: (View) -> Holder
    ): ContentHolder<*, *> {
        // Cleared before inflating so only the new layout stays in the container. The view from
        // inflateAndAttach is handed to the factory.
        detailsContainer.removeAllViews()
        val holder = createViewHolder(detailsContainer.inflateAndAttach(layoutRes))
        // T::class is captured here through reification, which gives ContentHolder the class it
        // compares against later.
        return ContentHolder(T::class, holder) { content, _ -> renderContent(content) }
    }

    /**
     * Overload for render functions that also use the watch availability state, which is passed
     * through unchanged.
     */
    private inline fun <reified T : PlayerContent<*>, Holder> createContentHolder(
        layoutRes: Int,
        noinline renderContent: Holder.(T, WatchAvailabilityState) -> Unit,
        createViewHolder: (View) -> Holder
    ): ContentHolder<*, *> {
        detailsContainer.removeAllViews()
        val holder = createViewHolder(detailsContainer.inflateAndAttach(layoutRes))
        return ContentHolder(T::class, holder) { content, watchAvailability ->
            renderContent(content, watchAvailability)
        }
    }

    /**
     * Holds the constructor lambdas by name so the factories can read them as callbacks.x.
     */
    private class Callbacks(
        val addToBookmarks: () -> Unit,
        val removeFromBookmarks: () -> Unit,
        val voteUp: () -> Unit,
        val voteDown: () -> Unit,
        val onEpisodeClick: (ShortEpisodeItem) -> Unit,
        val onEventClick: (ProgramEventItem) -> Unit,
        val onReminderClick: (ProgramEventInfoItem) -> Unit,
        val onTrailerClick: (TrailerItem) -> Unit,
        val onMovieDownloadClick: (MovieDetailsItem) -> Unit,
        val onPauseMovieDownloadClick: (MovieDetailsItem) -> Unit,
        val onResumeMovieDownloadClick: (MovieDetailsItem) -> Unit,
        val onDeleteMovieDownloadClick: (MovieDetailsItem) -> Unit,
        val onRenewMovieDownloadClick: (MovieDetailsItem) -> Unit,
        val onDownloadSeriesClick: (SeriesDetailsWithDownloads) -> Unit,
        val goToProducts: () -> Unit,
        val goToRents: () -> Unit,
        val goToPurchases: () -> Unit,
        val goToSeasonsPurchaseOptions: () -> Unit,
        val onProductClick: (ProductItem) -> Unit,
        val onProductPriceClick: (ProductItem) -> Unit,
        val onRentClick: (PaymentPlan.RentPlan) -> Unit
    )
}
