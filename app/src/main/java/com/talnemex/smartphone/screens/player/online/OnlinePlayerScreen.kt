package com.talnemex.smartphone.screens.player.online

import com.talnemex.eventbasedplayer.state.RewindDirection
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.smartphone.features.player.PlayerController
import com.talnemex.smartphone.screens.player.state.OnlinePlayerScreenState
import com.talnemex.v3.contract.PinCodeValidator
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads
import com.talnemex.v3.items.WithContentIdentity
import com.talnemex.v3.navigation.Router

/**
 * Contract between the online player view and its presenter; the presenter pushes state and
 * dialogs to the view through View.
 */
object OnlinePlayerScreen {
    interface View {
        fun showToast(text: String, duration: Int)
        val pinInputView: PinCodeValidator.View
        val router: Router
        /**
         * Receives the whole screen state in one call.
         */
        fun renderState(state: OnlinePlayerScreenState)

        /**
         * Returns nothing: the chosen quality arrives through the callback, so work that depends
         * on it has to continue inside the callback.
         */
        fun showDownloadQualitySelection(onQualitySelected: ((DownloadQuality) -> Unit))

        fun showDownloadError(message: String)

        fun showHUDAfterPermission()
    }

    interface Presenter {
        fun close(): Boolean

        fun minimize(): Boolean

        fun onMaximized()
        fun onMinimized()

        fun onAdultCheckAccepted()
        fun onAdultCheckDeclined()

        fun onEulaAccepted()

        fun onScrolledToItem(position: Int)

        /**
         * Switch to previous item in current list
         */
        fun switchToPreviousContent()

        /**
         * Switch to next item in current list
         */
        fun switchToNextContent()

        /**
         * Switches to parent content and make this content as current
         */
        fun switchToParent(): Boolean

        /**
         * Switches to related content and make this content as parent on other list
         */
        fun switchToRelatedContent(contentItem: WithContentIdentity)

        /**
         * Go to content products
         */
        fun goToContentProducts()

        /**
         * Go to content purchases
         */
        fun goToContentPurchases()

        /**
         * Go to content rent purchases
         */
        fun goToContentRents()

        fun goToSeasonsPurchaseOptions()

        /**
         * Show product details dialog
         */
        fun showProductDetails(product: ProductItem)

        /**
         * Показать сомодальное окно с датами окончания аренды
         */
        fun showRentDetails(rentPlan: PaymentPlan.RentPlan)

        fun playWithPinCheckIfNeeded()

        /**
         * The method to change system brightness
         */
        fun setOverridingSystemBrightness(shouldOverrideBrightness: Boolean)

        /**
         * The candidate events and the direction are both passed in, so the seek target is picked
         * from the given list.
         */
        fun seekToNearEvent(timeshiftEvents: List<ProgramEventItem>, direction: RewindDirection)

        fun toggleReminder(event: ProgramEventInfoItem)

        fun addToFavorites()

        fun removeFromFavorites()

        fun voteUp()

        fun voteDown()

        fun onPlayerDismissed()

        val player: PlayerController

        /**
         * Each download call receives the item it acts on as an argument.
         */
        fun downloadMovie(item: MovieDetailsItem)

        fun onDownloadSeriesClick(item: SeriesDetailsWithDownloads)

        fun pauseMovieDownload(item: MovieDetailsItem)

        fun resumeMovieDownload(item: MovieDetailsItem)

        fun renewMovieDownload(item: MovieDetailsItem)

        fun deleteMovieDownload(item: MovieDetailsItem)
    }
}
