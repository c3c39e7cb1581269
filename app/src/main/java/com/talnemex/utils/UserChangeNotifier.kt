package com.talnemex.utils

import android.content.Intent

/** Tells the app that the signed-in account changed (signed in, renewed or signed out). */
class UserChangeNotifier private constructor() {

    /** Sends [ACTION_ACCOUNT_CHANGED] on the local broadcast manager. */
    fun onAccountChanged() {
        TvLocalBroadcastManager.getInstance().sendBroadcast(Intent(ACTION_ACCOUNT_CHANGED))
    }

    companion object {
        const val ACTION_ACCOUNT_CHANGED = "com.talnemex.tv.account_changed"
        private val instance = UserChangeNotifier()

        @JvmStatic
        fun getInstance(): UserChangeNotifier = instance
    }
}
