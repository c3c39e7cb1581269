/*
 * Shows the overlay drawn over the player when content can't play yet, or when it is ready and
 * waiting to start, and routes the overlay's taps to the caller's callbacks. The caller feeds
 * `update(state, contentWithAvailabilityState)`. Only when the controller is idle with no blocking
 * type does that call refresh the reminder controls and the availability-dependent views. The
 * stored `availabilityState` is also read by the button listeners, so a tap acts on the latest
 * state. A purchase-options dialog may be opened from the positive button, and it is refreshed or
 * closed on each later availability change. Four observable properties recompute the overlay's
 * visibility whenever any of them is assigned.
 */
package com.talnemex.v3.holders

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

import com.talnemex.kotlin.extensions.view.inflate
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setTextResOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.player.items.ContentWithAvailabilityState
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.smartphone.screens.player.state.ControlsUiModeState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.AppCompatProgressBar
import com.talnemex.widgets.AutoResizeTextView
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.DonutProgressNoText

import kotlin.properties.Delegates

class PlayerAccessibilityOverlayHolder(
    playerRoot: View,
    private val router: Router,
    private val onAdultCheckAccepted: () -> Unit,
    private val onAdultCheckDeclined: () -> Unit,
    private val ouEulaAccepted: () -> Unit,
    private val play: () -> Unit,
    private val onReminderClick: (ProgramEventInfoItem) -> Unit,
    private val goToProducts: () -> Unit,
    private val goToRents: () -> Unit,
    private val goToPurchases: () -> Unit,
    private val goToSeasonsPurchaseOptions: () -> Unit,
) {

    private val accessibilityRoot: ConstraintLayout =
        playerRoot.findViewById(R.id.accessibilityOverlayRoot)
    private val message: AutoResizeTextView =
        accessibilityRoot.findViewById(R.id.message)
    private val positiveButton: AppCompatButton =
        accessibilityRoot.findViewById(R.id.positiveButton)
    private val negativeButton: AppCompatButton =
        accessibilityRoot.findViewById(R.id.negativeButton)
    private val platformRestrictionLogo: BaseImageView =
        accessibilityRoot.findViewById(R.id.platformRestrictionLogo)
    private val loadingIndicator: AppCompatProgressBar =
        accessibilityRoot.findViewById(R.id.loadingIndicator)
    private val watchProgress: DonutProgressNoText =
        accessibilityRoot.findViewById(R.id.watchedProgress)
    private val watchProgressText: TextView =
        accessibilityRoot.findViewById(R.id.watchedProgressText)
    private val playButton: ImageView =
        accessibilityRoot.findViewById(R.id.playButton)
    private val reminderButton: ImageView =
        accessibilityRoot.findViewById(R.id.reminderButton)
    private val reminderText: TextView =
        accessibilityRoot.findViewById(R.id.reminderText)

    /**
     * Starts as `Unavailable()`. Views are only rebound when `updateAvailability` receives a state
     * that is not equal to this one.
     */
    private var availabilityState: WatchAvailabilityState = WatchAvailabilityState.Unavailable()
    /**
     * Held only for the `!=` check in `updateContent`, so reminder views and the listener are
     * rebound when the content changes.
     */
    private var content: PlayerContent<*>? = null

    init {
        // Lets link spans inside the message text, such as those built for the EULA sentence,
        // react to taps.
        message.movementMethod = LinkMovementMethod.getInstance()

        playButton.setOnClickListener {
            play()
        }

        // The negative button acts only during the adult check, the one state for which
        // `findNegativeButtonTextRes` gives it a label.
        negativeButton.setOnClickListener {
            if (availabilityState is WatchAvailabilityState.AdultCheckRequired) {
                onAdultCheckDeclined()
            }
        }

        // `availabilityState` is read at tap time and copied into `state` so the purchase branch
        // can pass the smart-cast value. States without a positive label fall into `else`.
        positiveButton.setOnClickListener {
            when (val state = availabilityState) {
                is WatchAvailabilityState.WithPurchases.AuthRequired -> {
                    router.signIn()
                }
                is WatchAvailabilityState.AdultCheckRequired -> {
                    onAdultCheckAccepted()
                }
                is WatchAvailabilityState.EulaAcceptanceRequired -> {
                    ouEulaAccepted()
                }
                is WatchAvailabilityState.UnpaidSubscription -> {
                    router.subscriptions()
                }
                is WatchAvailabilityState.WithPurchases.PurchaseRequired -> {
                    showPurchaseOptions(state)
                }
                else -> {
                    // Do nothing
                }
            }
        }
    }

    private fun showPurchaseOptions(state: WatchAvailabilityState.WithPurchases.PurchaseRequired) {
        // With several options the user chooses in a dialog. Otherwise the first non-null price
        // wins, in the order subscription, purchase, rent, seasons. For example, with only
        // `rentMinPrice` set, `goToRents()` runs.
        if (state.options.hasMoreThanOneOption) {
            showSubscriptionDialog()
        } else {
            when {
                state.options.subscriptionOptions?.price != null -> goToProducts()
                state.options.purchaseMinPrice != null -> goToPurchases()
                state.options.rentMinPrice != null -> goToRents()
                state.options.bySeasonsMinPrice != null -> goToSeasonsPurchaseOptions()
                else -> {
                    /* do nothing */
                }
            }
        }
    }

    /**
     * Set together while the dialog is open, and cleared by its dismiss listener. A non-null
     * dialog is how the other methods know it is showing.
     */
    private var productsAlertDialog: AlertDialog? = null
    private var productsAlertDialogHolder: PurchaseOptionsHolder? = null

    private fun showSubscriptionDialog() {
        // Already opened
        if (productsAlertDialog != null) {
            // Prevents stacking a second dialog on top of an already open one.
            return
        }

        val dialogView = accessibilityRoot.inflate(R.layout.item_content_purchase_options)
        val holder = PurchaseOptionsHolder(
            view = dialogView,
            goToProducts = goToProducts,
            goToRents = goToRents,
            goToPurchases = goToPurchases,
            goToSeasonsPurchaseOptions = goToSeasonsPurchaseOptions
        ).also { productsAlertDialogHolder = it }

        // Passes null if the current state is not a `WithPurchases` state.
        holder.update(availabilityState as? WatchAvailabilityState.WithPurchases)

        productsAlertDialog = AlertDialog.Builder(accessibilityRoot.context)
            .setTitle(R.string.payment_options)
            .setView(dialogView)
            .setNegativeButton(R.string.close, null)
            .setOnDismissListener {
                // Runs on every dismissal, including user close and `hidePaymentOptionsDialog`, so
                // both references are dropped together.
                productsAlertDialog = null
                productsAlertDialogHolder = null
            }
            .show()

        // Sync the shown dialog with the current availability state
        updateProductsDialogIfNeeded()
    }

    private fun update() {
        // Visible only when maximized, idle, and the controls are not expanded. If `controlsState`
        // is not `Shown.Controls`, the cast yields null, and `null != true` keeps the overlay
        // visible. `isFullscreen` takes no part here.
        accessibilityRoot.setVisible(isMaximized && playerIsIdle && (lastState?.controlsState as? ControlsUiModeState.Shown.Controls)?.relatedExpanded != true)
    }

    private fun updateContent(content: PlayerContent<*>?) {
        if (this.content != content) {
            this.content = content
            // Non-null only for `PlayerContent.Event` content. Any other content hides the
            // reminder button and text.
            val programEventItem = (content as? PlayerContent.Event)?.item?.info
            when (programEventItem?.type) {
                EventType.FUTURE_WITH_REMINDER -> setReminderRes(R.drawable.ic_reminder_on, R.string.reminder_delete)
                EventType.FUTURE -> setReminderRes(R.drawable.ic_reminder_off, R.string.reminder_add)
                else -> {
                    reminderButton.setVisible(false)
                    reminderText.setVisible(false)
                }
            }

            // Rebound on every content change, so a tap never uses a previous event. For non-event
            // content the listener does nothing.
            reminderButton.setOnClickListener {
                programEventItem?.let {
                    onReminderClick(it.info)
                }
            }
        }
    }

    /**
     * `Delegates.observable` fires on every assignment, even when the value is unchanged, so each
     * set reruns `update()`.
     */
    var playerIsIdle: Boolean by updateOnChange(true)
    var isFullscreen: Boolean by updateOnChange(false)
    var isMaximized: Boolean by updateOnChange(false)
    var lastState: PlayerControllerState? by updateOnChange<PlayerControllerState?>(null)

    fun update(state: PlayerControllerState, contentWithAvailabilityState: ContentWithAvailabilityState) {
        // A blocked `Idle` state counts as not idle. Content and availability are then left as
        // they were, and the overlay is hidden through `playerIsIdle`.
        val isIdle = state is PlayerControllerState.Idle && state.blockingType == null
        if (isIdle) {
            updateContent(contentWithAvailabilityState.content)
            updateAvailability(contentWithAvailabilityState.watchAvailability)
        }
        // Both flags are set after the views are refreshed, so `update()` runs twice per call and
        // sees the new views.
        playerIsIdle = isIdle
        lastState = state
    }

    /**
     * `image` is a drawable resource and `text` a string resource, for the two future-event cases.
     */
    private fun setReminderRes(image: Int, text: Int) {
        reminderButton.setImageResource(image)
        reminderButton.setVisible(true)
        reminderText.setTextResOrHide(text)
    }

    private fun updateAvailability(
        availabilityState: WatchAvailabilityState,
    ) {
        if (this.availabilityState != availabilityState) {
            this.availabilityState = availabilityState

            // `Loading` is matched by equality. All other states use type checks.
            loadingIndicator.setVisible(availabilityState == WatchAvailabilityState.Loading)
            platformRestrictionLogo.setVisible(availabilityState is WatchAvailabilityState.RestrictedForPlatform)
            negativeButton.setTextResOrHide(findNegativeButtonTextRes(availabilityState))
            positiveButton.setTextResOrHide(findPositiveButtonTextRes(availabilityState))
            message.setTextOrHide(findMessageText(availabilityState))

            // Non-null only in `ReadyToWatch`, which is the only state that shows the play button.
            val readyToWatch = availabilityState.readyToWatch
            playButton.setVisible(readyToWatch != null)
            // Percentages go through `toInt()`, so a fractional value such as 42.7 shows as 42.
            // The progress views are updated only when a value exists.
            readyToWatch?.watchedPercents?.toInt()?.let { percents ->
                watchProgress.progress = percents
                watchProgressText.text = getString(
                    R.string.percent_watched,
                    percents
                )
            }
            // With no percentage, the progress views are hidden but keep their last values.
            watchProgress.setVisible(availabilityState.readyToWatch?.watchedPercents != null)
            watchProgressText.setVisible(availabilityState.readyToWatch?.watchedPercents != null)

            // Keeps an open purchase dialog consistent with the new state.
            updateProductsDialogIfNeeded()
        }
    }

    private fun updateProductsDialogIfNeeded() {
        if (productsAlertDialog != null) {
            // When the state leaves the `WithPurchases` family, the holder receives null first and
            // the dialog is then closed.
            val state = (availabilityState as? WatchAvailabilityState.WithPurchases)
            productsAlertDialogHolder?.update(state)
            if (state == null) {
                hidePaymentOptionsDialog()
            }
        }
    }

    private fun hidePaymentOptionsDialog() {
        // Dismissal fires the listener, which already clears both references. The assignment below
        // only repeats this for the dialog.
        productsAlertDialog?.dismiss()
        productsAlertDialog = null
    }

    /**
     * Shorthand used to read `ReadyToWatch`-only data from any state.
     */
    private val WatchAvailabilityState.readyToWatch: WatchAvailabilityState.ReadyToWatch?
        get() = this as? WatchAvailabilityState.ReadyToWatch

    /**
     * Maps each blocking state to its overlay text. `ReadyToWatch`, `Loading` and any other state
     * give null, leaving only the play and progress controls.
     */
    private fun findMessageText(state: WatchAvailabilityState): CharSequence? = when (state) {
        is WatchAvailabilityState.WithPurchases.AuthRequired -> getString(R.string.authorize_to_watch)
        is WatchAvailabilityState.AdultCheckRequired -> getString(
            R.string.adult_limitation_video_question,
            state.minAge
        )
        is WatchAvailabilityState.BlockedByAgeRestriction -> getString(
            R.string.adult_limitation_video_message,
            state.minAge
        )
        is WatchAvailabilityState.EulaAcceptanceRequired -> {
            // The EULA text needs a `Context` to be built, unlike the plain string resources.
            state.sentence.format(accessibilityRoot.context)
        }
        is WatchAvailabilityState.UnpaidSubscription -> getString(R.string.hold_subscription_label)
        is WatchAvailabilityState.WithPurchases.PurchaseRequired -> getString(R.string.for_watching_subscribe)
        is WatchAvailabilityState.RestrictedForPlatform -> getString(
            R.string.content_available_on,
            state.platforms.joinToString()
        )
        is WatchAvailabilityState.Unavailable -> state.message
        else -> null
    }

    /**
     * Each non-null label here matches a branch of the positive button listener. Null is given for
     * states the listener ignores.
     */
    private fun findPositiveButtonTextRes(state: WatchAvailabilityState): Int? = when (state) {
        is WatchAvailabilityState.WithPurchases.AuthRequired -> R.string.sign_in_action
        is WatchAvailabilityState.AdultCheckRequired -> R.string.yes
        is WatchAvailabilityState.EulaAcceptanceRequired -> R.string.accept
        is WatchAvailabilityState.UnpaidSubscription -> R.string.go_to_subscriptions
        is WatchAvailabilityState.WithPurchases.PurchaseRequired -> R.string.subscribe
        else -> null
    }

    private fun findNegativeButtonTextRes(state: WatchAvailabilityState): Int? = when (state) {
        is WatchAvailabilityState.AdultCheckRequired -> R.string.no
        else -> null
    }

    /**
     * Resources are resolved through the overlay view, since the holder has no `Context` of its
     * own.
     */
    private fun getString(@StringRes res: Int): String = accessibilityRoot.resources.getString(res)
    private fun getString(@StringRes res: Int, vararg args: Any): String =
        accessibilityRoot.resources.getString(res, *args)

    /**
     * The default callback is the private no-argument `update()`, which recomputes overlay
     * visibility. The observable ignores the property, old value and new value.
     */
    private fun <T> updateOnChange(initialValue: T, update: () -> Unit = this::update) =
        Delegates.observable(initialValue) { _, _, _ -> update() }
}
