package com.talnemex.v3.navigation

import com.talnemex.features.products.ProductInfo
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.NamedItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.SeasonItem
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.items.PageItem

/** Where the screens lead: the pages they open. */
interface Router {
    /** A page that the server defines, in the screen that shows its type. */
    fun showPage(page: PageItem)

    fun showCollectionDetails(collection: NamedItem)

    fun showCompetitionEventsCalendar(competitionId: String)

    fun showCompetitionMatchesList(competitionId: String)

    fun showTournamentGroupTable(competitionId: String, stageId: String)

    fun showSignleTableStage(competitionId: String, stageId: String)

    fun showFavoriteChannels()

    fun showFavoriteMovies()

    fun showWatchHistory()

    /** Plays the content in the main screen's player. */
    fun showPlayer(identity: ContentIdentity)

    fun showMovie(identity: ContentIdentity)

    /** Plays the event (catchup or live) or, when it can't play, shows its details. */
    fun showEventPlayerOrDetails(event: ProgramEventInfoItem, autoplay: Boolean)

    fun showTrailerPlayer(trailer: TrailerItem)

    fun showHighlightPlayer(highlight: MatchHighlightItem)

    /** Lets the user share [message] with another app. */
    fun share(message: String)

    fun showSeriesDownloadMode(seriesId: String)

    fun showProductPurchaseFlow(productId: String)

    fun showProductsByContent(content: ContentToPurchase)

    fun showRentsByContent(content: ContentToPurchase, type: PaymentPlan.RentPlan.Type)

    fun showRentsByContent(content: ContentToPurchase, plan: PaymentPlan.RentPlan)

    fun showPurchaseOptionsBySeasons(series: ContentToPurchase, seasons: List<SeasonItem>)

    fun signIn()

    fun subscriptions()

    /** Plays the downloaded content [id] in the offline player. */
    fun playOffline(id: String)

    fun showProductDescription(product: ProductInfo)

    /** Opens the payment service's form at [url], where a payment is finished. */
    fun showPaymentForm(url: String)

    /** Leaves the page, as the back button does. */
    fun goBack()
}
