/*
 * A singleton that keeps the dialog currently shown under each id. Builders from alert dismiss the
 * previous dialog for the id when they show a new one, record the new one, and clear the entry
 * when it is dismissed.
 */
package com.talnemex.utils

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** The app's alert dialogs, each under an id: showing one closes the one shown under its id. */
class Messenger private constructor() {
    private val shown = HashMap<Int, AlertDialog>()

    fun alert(activity: Activity, id: Int): AlertDialog.Builder = object : AlertDialog.Builder(activity) {
        private var dismissListener: DialogInterface.OnDismissListener? = null

        // Keeps the caller's listener, because show replaces the dialog's dismiss listener and
        // must still forward to this one.
        override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?): AlertDialog.Builder {
            dismissListener = onDismissListener
            return super.setOnDismissListener(onDismissListener)
        }

        override fun show(): AlertDialog {
            shown.remove(id)?.dismiss()
            return super.show().also { dialog ->
                shown[id] = dialog
                dialog.setOnDismissListener {
                    // The identity check stops a late dismissal of a replaced dialog from removing
                    // the newer dialog's entry.
                    if (shown[id] === dialog) shown.remove(id)
                    dismissListener?.onDismiss(it)
                }
            }
        }
    }

    companion object {
        private val instance = Messenger()

        @JvmStatic
        fun getInstance(): Messenger = instance
    }
}
