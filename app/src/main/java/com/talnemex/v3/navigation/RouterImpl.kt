/*
 * Each Router call becomes a page name plus a Bundle handed to the protected show helper. Only
 * share, the payment form and goBack work on the activity directly. The class is open and both
 * show and activity are protected, so subclasses can add pages the same way.
 */
package com.talnemex.v3.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talnemex.app.Page
import com.talnemex.externallink.UrlContentHelper
import com.talnemex.features.products.ProductInfo
import com.talnemex.kotlin.extensions.utils.bundleOf
import com.talnemex.pagemanager.PageManager
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.SeasonItem
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.items.PageItem

/**
 * Opens pages through PageManager, which starts the screen registered for each. A page's
 * arguments: "item" (the page's item), "id" (the content's id), "stage_id". With [finishOnBack],
 * going back closes the screen at once, whatever its back button would do.
 */
open class RouterImpl(protected val activity: Activity, private val finishOnBack: Boolean = false) : Router {

    /**
     * The page's own action string is used as the page name, so the server chooses the screen; the
     * whole PageItem travels under ARG_ITEM.
     */
    override fun showPage(page: PageItem) = show(page.action, bundleOf(ARG_ITEM to page))

    override fun showCollectionDetails(collection: NamedItem) = show(Page.COLLECTION, bundleOf(ARG_ITEM to collection))

    override fun showCompetitionEventsCalendar(competitionId: String) =
        show(Page.COMPETITION_EVENTS, bundleOf(ARG_ID to competitionId))

    override fun showCompetitionMatchesList(competitionId: String) =
        show(Page.COMPETITION_MATCHES, bundleOf(ARG_ID to competitionId))

    /**
     * The competition and stage travel under separate keys; the single-stage table below takes the
     * same pair.
     */
    override fun showTournamentGroupTable(competitionId: String, stageId: String) =
        show(Page.COMPETITION_TABLES, bundleOf(ARG_ID to competitionId, ARG_STAGE_ID to stageId))

    override fun showSignleTableStage(competitionId: String, stageId: String) =
        show(Page.SINGLE_STAGE_TABLE, bundleOf(ARG_ID to competitionId, ARG_STAGE_ID to stageId))

    /**
     * These pages get null arguments, since they need nothing from the caller.
     */
    override fun showFavoriteChannels() = show(Page.FAVORITE_CHANNELS, null)

    override fun showFavoriteMovies() = show(Page.FAVORITE_MOVIES, null)

    override fun showWatchHistory() = show(Page.CONTINUE_WATCHING, null)

    /**
     * Every page-based method goes through here, so changing how pages open touches only this
     * helper; args may be null.
     */
    protected fun show(page: String, args: Bundle?) = PageManager.getInstance().showPage(page, args)

    /**
     * Passes true under ARG_FORCE_START, the key that showEventPlayerOrDetails fills with its
     * autoplay flag instead.
     */
    override fun showPlayer(identity: ContentIdentity) =
        show(Page.MAIN_PLAYER, bundleOf(ARG_ITEM to identity, ARG_FORCE_START to true))

    /**
     * Only identity.id is passed; the identity's type is dropped.
     */
    override fun showMovie(identity: ContentIdentity) = show(Page.MOVIE_DETAILS, bundleOf(ARG_ID to identity.id))

    /**
     * Both outcomes open the event details page; playing or not is left to that page, which gets
     * autoplay under ARG_FORCE_START.
     */
    override fun showEventPlayerOrDetails(event: ProgramEventInfoItem, autoplay: Boolean) =
        show(Page.EVENT_DETAILS, bundleOf(ARG_ID to event.id, ARG_FORCE_START to autoplay))

    override fun showTrailerPlayer(trailer: TrailerItem) = show(Page.TRAILER, bundleOf(ARG_ITEM to trailer))

    override fun showHighlightPlayer(highlight: MatchHighlightItem) = show(Page.HIGHLIGHT, bundleOf(ARG_ITEM to highlight))

    override fun share(message: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message)
        // createChooser with a null title makes Android show its app picker each time, instead of
        // a remembered default app.
        activity.startActivity(Intent.createChooser(intent, null))
    }

    override fun showSeriesDownloadMode(seriesId: String) = show(Page.DOWNLOAD_SERIES, bundleOf(ARG_ID to seriesId))

    override fun showProductPurchaseFlow(productId: String) = show(Page.PRODUCT_DETAILS_INFO, bundleOf(ARG_ID to productId))

    /**
     * The payment flow's pages are named by this class's constants, not by Page.
     */
    override fun showProductsByContent(content: ContentToPurchase) = show(PRODUCTS_BY_CONTENT, bundleOf(ARG_ITEM to content))

    /**
     * The rent type goes as its enum name string, so the page can read it back with the enum's
     * valueOf.
     */
    override fun showRentsByContent(content: ContentToPurchase, type: PaymentPlan.RentPlan.Type) =
        show(RENTS_BY_CONTENT, bundleOf(ARG_ITEM to content, ARG_TYPE to type.name))

    /**
     * The plan's own type is also sent under ARG_TYPE, so both overloads fill that key the same
     * way.
     */
    override fun showRentsByContent(content: ContentToPurchase, plan: PaymentPlan.RentPlan) =
        show(RENTS_BY_CONTENT, bundleOf(ARG_ITEM to content, ARG_PLAN to plan, ARG_TYPE to plan.type.name))

    /**
     * The seasons are copied into an ArrayList, a concrete Serializable list the Bundle can carry.
     */
    override fun showPurchaseOptionsBySeasons(series: ContentToPurchase, seasons: List<SeasonItem>) =
        show(Page.SEASONS_PURCHASES, bundleOf(ARG_ITEM to series, ARG_SEASONS to ArrayList(seasons)))

    override fun signIn() = show(Page.SIGN_IN, null)

    override fun subscriptions() = show(Page.SUBSCRIPTIONS, null)

    override fun playOffline(id: String) = show(Page.OFFLINE_PLAYER, bundleOf(ARG_ID to id))

    override fun showProductDescription(product: ProductInfo) = show(Page.PRODUCT_DESCRIPTION, bundleOf(ARG_ITEM to product))

    override fun showPaymentForm(url: String) {
        // The URL is handed to an outside app through UrlContentHelper; it never becomes an in-app
        // page.
        UrlContentHelper.tryLaunchExternalActivity(activity, url)
    }

    /**
     * With finishOnBack the activity closes without its own back handling; otherwise onBackPressed
     * runs the usual back steps.
     */
    override fun goBack() = if (finishOnBack) activity.finish() else activity.onBackPressed()

    /**
     * These keys are shared with the pages that read them, so renaming one on this side only
     * leaves those pages without their arguments.
     */
    companion object {
        const val ARG_ITEM = "item"
        const val ARG_ID = "id"
        const val ARG_STAGE_ID = "stage_id"
        const val ARG_FORCE_START = "force_start"
        const val ARG_TYPE = "type"
        const val ARG_PLAN = "plan"
        const val ARG_SEASONS = "seasons"
        /** The payment flow's pages of a content's products and of its rent or purchase plans. */
        const val PRODUCTS_BY_CONTENT = "com.talnemex.tv.page.products_by_content"
        const val RENTS_BY_CONTENT = "com.talnemex.tv.page.rents_by_content"
        /** The payment flow's page of the products that turn the ads off. */
        const val DISABLE_ADS = "com.talnemex.tv.page.disable_ads"
    }
}
