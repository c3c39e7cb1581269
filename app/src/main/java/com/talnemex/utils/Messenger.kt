package com.talnemex.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** The app's alert dialogs, each under an id: showing one closes the one shown under its id. */
class Messenger private constructor() {
    private val shown = HashMap<Int, AlertDialog>()

    fun alert(activity: Activity, id: Int): AlertDialog.Builder = object : AlertDialog.Builder(activity) {
        override fun show(): AlertDialog {
            shown.remove(id)?.dismiss()
            return super.show().also { dialog ->
                shown[id] = dialog
                dialog.setOnDismissListener { if (shown[id] === dialog) shown.remove(id) }
            }
        }
    }

    companion object {
        private val instance = Messenger()

        @JvmStatic
        fun getInstance(): Messenger = instance
    }
}
