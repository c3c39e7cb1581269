/*
 * Keeps at most one dialog open for a screen and records it in lastState, so repeated calls update
 * or replace that dialog rather than stacking new ones. Plain alerts are matched by their state
 * value, and an equal state on a showing alert is ignored. Custom-view alerts and bottom sheets
 * inflate a layout into a FrameLayout and bind it to a DialogViewHolder; later calls that match
 * the layout, type, theme and state class only push the new state to that holder. Dismiss
 * listeners, hide() and the ON_PAUSE observer all clear lastState.
 */
package com.talnemex.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.kotlin.extensions.view.inflateAndAttach
import com.talnemex.mvp.di.annotations.MvpViewSingleton
import javax.inject.Inject
import kotlin.reflect.KClass

/**
 * Dialogs are built with the injected Activity as their context; the lifecycle owner is used only
 * to register the pause cleanup.
 */
@MvpViewSingleton
class ScreenDialogsHolder @Inject constructor(private val context: Activity, lifecycleOwner: LifecycleOwner) {

    /**
     * Records the dialog on screen and the state it was shown for; getCurrentState exposes that
     * state.
     */
    private abstract class ShownState private constructor() {
        abstract val dialog: Dialog
        abstract val state: Any

        data class Alert(override val state: Any, override val dialog: Dialog) : ShownState()

        /**
         * The layout, type, theme and state class decide whether a later call can reuse this
         * dialog; the holder receives the state updates.
         */
        data class CustomView<T : Any>(
            override val state: T,
            val layoutRes: Int,
            val type: Type,
            val holder: DialogViewHolder<T>,
            @param:StyleRes val themeRes: Int,
            override val dialog: Dialog,
            val stateClass: KClass<T>
        ) : ShownState() {
            enum class Type {
                BOTTOM_SHEET,
                ALERT
            }
        }
    }

    /**
     * update stores the state before calling onUpdate, so the state property already holds the new
     * value inside onUpdate and in later view callbacks.
     */
    abstract class DialogViewHolder<T> {
        protected var state: T? = null
            private set

        fun update(state: T) {
            this.state = state
            onUpdate(state)
        }

        protected abstract fun onUpdate(state: T)
    }

    init {
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                lastState?.dialog?.dismiss()
                lastState = null
            }
        })
    }

    private var lastState: ShownState? = null

    /**
     * For alerts shown without a state this is a bare Any() object.
     */
    fun getCurrentState(): Any? = lastState?.state

    fun showAlertByState(state: AlertDialogState) {
        // Stays NONE unless a button handler overwrites it before the dismiss callback reads it.
        var result = AlertDialogState.Result.NONE
        showAlertOnce(
                state,
                {
                    // The result is read when the dialog is dismissed, so a button press reports
                    // POSITIVE or NEGATIVE, and Back or an outside tap NONE. A pause dismisses it
                    // without a result.
                    state.onResult(result)
                }
        ) { alertState ->
            setTitle(alertState.title)
            setMessage(alertState.message)
            setPositiveButton(alertState.positiveButtonText) { _, _ ->
                result = AlertDialogState.Result.POSITIVE
            }
            setNegativeButton(alertState.negativeButtonText) { _, _ ->
                result = AlertDialogState.Result.NEGATIVE
            }
        }
    }

    fun showAlertOnce(onDismiss: (() -> Unit)? = null, create: AlertDialog.Builder.() -> Unit) {
        // A fresh Any() equals only itself, so these alerts never pass the duplicate check and
        // each call replaces the current dialog.
        showAlertOnce(Any(), onDismiss) { create.invoke(this) }
    }

    fun <T : Any> showAlertOnce(state: T, onDismiss: (() -> Unit)? = null, create: AlertDialog.Builder.(T) -> Unit) {
        // Duplicates are detected with equals, so two data-class states with the same fields count
        // as the same alert and the second call does nothing while the first is still showing.
        if (lastState is ShownState.Alert && (lastState as ShownState.Alert).dialog.isShowing && (lastState as ShownState.Alert).state == state) {
            return
        }
        hide()
        // The builder is configured by the caller's block, and show() both displays the dialog and
        // returns it.
        val alert = AlertDialog.Builder(context).run {
            create(state)
            show()
        }
        alert.setOnDismissListener {
            // The identity check keeps a replaced dialog's late callback from clearing the newer
            // dialog's state or calling its onDismiss.
            if (lastState?.dialog == alert) {
                lastState = null
                onDismiss?.invoke()
            }
        }
        lastState = ShownState.Alert(state, alert)
    }

    inline fun <reified T : Any> showOrUpdateCustomAlert(
        state: T,
        @LayoutRes layoutRes: Int,
        title: String? = null,
        noinline onDismiss: (() -> Unit)? = null,
        noinline createHolder: (View) -> DialogViewHolder<T>
    ) {
        // The reified type gives the KClass that reuse later compares, so a state of a different
        // class always opens a new dialog.
        return showOrUpdateCustomAlert(state, layoutRes, T::class, title, onDismiss, createHolder)
    }

    fun <T : Any> showOrUpdateCustomAlert(
        state: T,
        @LayoutRes layoutRes: Int,
        stateClass: KClass<T>,
        title: String? = null,
        onDismiss: (() -> Unit)? = null,
        createHolder: (View) -> DialogViewHolder<T>
    ) {
        showOrUpdateCustomViewDialog(
            state,
            layoutRes,
            ShownState.CustomView.Type.ALERT,
            stateClass,
            onDismiss = onDismiss,
            createDialog = { view ->
                androidx.appcompat.app.AlertDialog.Builder(context).run {
                    // Calling the view factory inflates the layout and creates the holder as a
                    // side effect.
                    setView(view(context))
                    setTitle(title)
                    create()
                }
            },
            createHolder = createHolder
        )
        (lastState?.dialog as? AlertDialog)?.setTitle(title)
    }

    inline fun <reified T : Any> showOrUpdateBottomSheet(
        state: T,
        @LayoutRes layoutRes: Int,
        @StyleRes themeRes: Int = 0,
        noinline onDismiss: (() -> Unit)? = null,
        noinline createHolder: (View) -> DialogViewHolder<T>
    ) {
        return showOrUpdateBottomSheet(state, layoutRes, themeRes, T::class, onDismiss, createHolder)
    }

    fun <T : Any> showOrUpdateBottomSheet(
        state: T,
        @LayoutRes layoutRes: Int,
        @StyleRes themeRes: Int,
        stateClass: KClass<T>,
        onDismiss: (() -> Unit)? = null,
        createHolder: (View) -> DialogViewHolder<T>
    ) {
        showOrUpdateCustomViewDialog(
            state,
            layoutRes,
            ShownState.CustomView.Type.BOTTOM_SHEET,
            stateClass,
            themeRes,
            onDismiss,
            { view ->
                BottomSheetDialog(context, themeRes).apply {
                    setContentView(view(context))
                    // The sheet is opened fully expanded; the non-null assertion requires the
                    // design_bottom_sheet view to exist after setContentView.
                    BottomSheetBehavior.from(findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!).apply {
                        this.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            },
            createHolder
        )
    }

    private fun <T : Any> showOrUpdateCustomViewDialog(
        state: T,
        @LayoutRes layoutRes: Int,
        type: ShownState.CustomView.Type,
        stateClass: KClass<T>,
        @StyleRes themeRes: Int = 0,
        onDismiss: (() -> Unit)? = null,
        createDialog: (((Context) -> View) -> Dialog),
        createHolder: (View) -> DialogViewHolder<T>
    ) {
        lastState.let { shownState ->
            if (shownState is ShownState.CustomView<*> && shownState.dialog.isShowing) {
                @Suppress("UNCHECKED_CAST")
                (shownState as ShownState.CustomView<T>).takeIf {
                    it.layoutRes == layoutRes && it.type == type && it.themeRes == themeRes && it.stateClass == stateClass
                }?.also {
                    Log.d(this@ScreenDialogsHolder) { "showOrUpdateCustomViewDialog: update existing $type ${stateClass.java.simpleName}" }
                    // copy keeps the same dialog and holder and swaps only the state, so
                    // getCurrentState returns the newest value.
                    it.copy(state = state).also {
                        it.holder.update(state)
                        lastState = it
                    }
                    return
                }
            }
            Log.d(this@ScreenDialogsHolder) { "showOrUpdateCustomViewDialog: showing new $type ${stateClass.java.simpleName} over of ${shownState?.state?.let { it::class.java.simpleName }}" }
        }
        hide()
        // Filled in only when createDialog calls the view factory; if it never does, the dialog is
        // neither shown nor tracked.
        var holder: DialogViewHolder<T>? = null
        createDialog {  context ->
            FrameLayout(context).apply {
                inflateAndAttach(layoutRes)
                holder = createHolder(this)
            }
        }.let { dialog ->
            holder?.let {
                // The holder is bound before show(), so the first frame already shows the state.
                it.update(state)
                dialog.setOnDismissListener {
                    if (lastState?.dialog == dialog) {
                        lastState = null
                        onDismiss?.invoke()
                    }
                }
                dialog.show()
                lastState = ShownState.CustomView(state, layoutRes, type, it, themeRes, dialog, stateClass)
            }
        }
    }

    /**
     * Dismisses whatever is tracked and clears lastState; with nothing shown it only logs.
     */
    fun hide() {
        Log.d(this) { "hide $lastState" }
        lastState?.dialog?.dismiss()
        lastState = null
    }
}
