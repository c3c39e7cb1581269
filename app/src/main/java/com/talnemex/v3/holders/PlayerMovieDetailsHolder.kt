/*
 * Binds a movie's details panel inside the player: a title, a header with bookmark, vote and
 * download buttons, a footer with trailers, and purchase options, each handled by a child holder
 * built on a view found in the root view. renderContent stores the current movie and pushes its
 * data to every child holder. Click callbacks read that stored movie only when they fire, so they
 * act on whatever was rendered last. Download clicks branch on the DownloadState into starting a
 * download, a renew alert, or a bottom sheet of actions, and deletion is confirmed through an
 * alert.
 */
package com.talnemex.v3.holders

import android.content.DialogInterface
import android.content.res.Resources
import android.view.View

import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.ActionsBottomBarState
import com.talnemex.v3.items.DownloadState
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.TrailerItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ActionsBottomBarViewHolder
import com.talnemex.v3.viewholders.MovieDetailsFooterHolder

/**
 * Most constructor callbacks are only forwarded to child holders. The four download callbacks,
 * dialogsHolder and router are kept as fields because dialogs and sheets call them later.
 */
class PlayerMovieDetailsHolder(
    rootView: View,
    addToBookmarks: () -> Unit,
    removeFromBookmarks: () -> Unit,
    voteUp: () -> Unit,
    voteDown: () -> Unit,
    private val userActionsEnabled: Boolean,
    onTrailerClick: (item: TrailerItem) -> Unit,
    startMovieDownload: (MovieDetailsItem) -> Unit,
    private val pauseMovieDownloadClick: (MovieDetailsItem) -> Unit,
    private val resumeMovieDownloadClick: (MovieDetailsItem) -> Unit,
    private val deleteMovieDownloadClick: (MovieDetailsItem) -> Unit,
    private val renewMovieDownloadClick: (MovieDetailsItem) -> Unit,
    goToProducts: () -> Unit,
    goToRents: () -> Unit,
    goToPurchases: () -> Unit,
    goToSeasonsPurchaseOptions: () -> Unit,
    onProductClick: (product: ProductItem) -> Unit,
    onProductPriceClick: (product: ProductItem) -> Unit,
    onRentClick: (product: PaymentPlan.RentPlan) -> Unit,
    private val dialogsHolder: ScreenDialogsHolder,
    private val router: Router
) {
    private val resources: Resources = rootView.resources
    /**
     * The last movie passed to renderContent, or null before the first render or after a null
     * render; while it is null, every content?.item action does nothing.
     */
    private var content: PlayerContent.Movie? = null
    private val titleHolder = VodTitleHolder(rootView.findViewById(R.id.titleContainer))
    private val headerHolder = VodDetailsHeaderHolder(
        rootView.findViewById(R.id.header),
        addToBookmarks,
        removeFromBookmarks,
        voteUp,
        voteDown
    ) { downloadState: DownloadState ->
        // Download button: start a new download or offer actions for the existing one
        if (downloadState.downloadInfo == null) {
            // With no download yet, a click starts one only when the state says it is available;
            // otherwise the click is ignored.
            if (downloadState.available) {
                content?.item?.let { item -> startMovieDownload(item) }
            }
        } else if (downloadState.downloadInfo!!.isExpired) {
            // Expiry is checked before completion, so an expired download that had finished gets
            // the renew dialog rather than play and delete.
            showRenewDownloadDialog(downloadState)
        } else if (downloadState.downloadInfo!!.isCompleted) {
            showCompletedDownloadOptions()
        } else {
            // Any download that is neither expired nor completed is treated as still in progress.
            showActiveDownloadOptions(downloadState)
        }
    }
    private val footerHolder =
        MovieDetailsFooterHolder(rootView.findViewById(R.id.footer), onTrailerClick)
    private val purchaseHolder = PurchaseOptionsHolder(
        view = rootView.findViewById(R.id.purchaseOptions),
        goToProducts = goToProducts,
        goToRents = goToRents,
        goToPurchases = goToPurchases,
        goToSeasonsPurchaseOptions = goToSeasonsPurchaseOptions,
        recycler = rootView.findViewById(R.id.productList),
        onProductClick = onProductClick,
        onProductPriceClick = onProductPriceClick,
        onRentClick = onRentClick
    )

    /**
     * Offers offline playback, which passes the stored movie's content id to the router, and
     * deletion, which first asks for confirmation.
     */
    private fun showCompletedDownloadOptions() {
        dialogsHolder.showOrUpdateBottomSheet(
            ActionsBottomBarState(listOfNotNull(
                ActionsBottomBarState.Action(
                    iconRes = R.drawable.ic_icon_play_download,
                    title = resources.getString(R.string.play_offline),
                    onClick = { content?.item?.let { router.playOffline(it.playableInfo.content.id) } }
                ),
                ActionsBottomBarState.Action(
                    iconRes = R.drawable.ic_icon_delete,
                    title = resources.getString(R.string.delete_download),
                    onClick = { showDeleteMovieDialog() }
                )
            )),
            R.layout.item_bottom_bar_actions
        ) { ActionsBottomBarViewHolder(it, dialogsHolder) }
    }

    /**
     * Pause appears only when canPause is true and resume only when isPaused is true.
     * listOfNotNull drops the missing entries, and delete is always present, so the sheet shows
     * one to three actions. For example, a paused download with canPause false shows resume and
     * delete.
     */
    private fun showActiveDownloadOptions(item: DownloadState) {
        dialogsHolder.showOrUpdateBottomSheet(
            ActionsBottomBarState(listOfNotNull(
                if (item.downloadInfo?.canPause == true) {

                    ActionsBottomBarState.Action(
                        iconRes = R.drawable.ic_icon_pause_download,
                        title = resources.getString(R.string.pause_download),
                        onClick = { content?.item?.let { pauseMovieDownloadClick(it) } }
                    )
                } else null,
                if (item.downloadInfo?.isPaused == true) {
                    ActionsBottomBarState.Action(
                        iconRes = R.drawable.ic_icon_download,
                        title = resources.getString(R.string.resume_download),
                        onClick = { content?.item?.let { resumeMovieDownloadClick(it) } }
                    )
                } else null,
                ActionsBottomBarState.Action(
                    iconRes = R.drawable.ic_icon_delete,
                    title = resources.getString(R.string.delete_download),
                    onClick = { showDeleteMovieDialog() }
                )
            )),
            R.layout.item_bottom_bar_actions
        ) { ActionsBottomBarViewHolder(it, dialogsHolder) }
    }

    /**
     * Keeps a reference to the holder and reads its content only when the button is pressed, not
     * when the dialog is built.
     */
    private class PositiveClickListener(private val holder: PlayerMovieDetailsHolder) :
        DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            holder.content?.item?.let { holder.deleteMovieDownloadClick(it) }
        }
    }

    private fun showRenewDownloadDialog(state: DownloadState) {
        dialogsHolder.showAlertOnce {
            setTitle(R.string.download_expired)
            setMessage(resources.getString(R.string.renew_download_dialog_message))
            // Confirming renews whichever movie is stored at the moment of the click.
            setPositiveButton(
                R.string.renew_download_dialog_confirm
            ) { _, _ ->
                content?.item?.let { renewMovieDownloadClick(it) }
            }
            // A null listener leaves the button to simply dismiss the dialog.
            setNegativeButton(android.R.string.cancel, null)
        }
    }

    private fun showDeleteMovieDialog() {
        dialogsHolder.showAlertOnce {
            setTitle(R.string.delete_download)
            setMessage(
                resources.getString(
                    R.string.delete_download_message,
                    content?.item?.info?.name
                )
            )

            // Confirming deletion goes through PositiveClickListener, which passes the stored
            // movie to deleteMovieDownloadClick.
            setPositiveButton(R.string.delete, PositiveClickListener(this@PlayerMovieDetailsHolder))
            setNegativeButton(android.R.string.cancel, null)
        }
    }

    fun renderContent(content: PlayerContent.Movie?, watchAvailabilityState: WatchAvailabilityState) {
        // Stored before the null check. A null render therefore disarms the click handlers but
        // leaves the child views showing the previous movie.
        this.content = content
        if (content != null) {
            titleHolder.update(content.item.info)
            // The safe cast passes null for any availability state other than WithPurchases.
            purchaseHolder.update(watchAvailabilityState as? WatchAvailabilityState.WithPurchases)

            // Favorite and vote buttons are both governed by userActionsEnabled; a null favorite
            // flag counts as not favorite.
            headerHolder.update(
                item = content.item.info,
                showFavoriteButton = userActionsEnabled,
                isFavorite = content.item.favorite == true,
                showVoteButtons = userActionsEnabled,
                vote = content.item.vote,
                downloadState = content.downloadState,
                watchAvailabilityState = watchAvailabilityState
            )
            footerHolder.update(content.item.info)
        }
    }
}
