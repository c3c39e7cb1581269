package com.talnemex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.talnemex.api.TokenAuthenticator
import rx.Emitter
import rx.Observable

/** Tells the app that the signed-in account changed (signed in, renewed or signed out). */
class UserChangeNotifier private constructor() {

    /** Sends [ACTION_ACCOUNT_CHANGED] on the local broadcast manager. */
    fun onAccountChanged() {
        TvLocalBroadcastManager.getInstance().sendBroadcast(Intent(ACTION_ACCOUNT_CHANGED))
    }

    /** Whether a user is signed in, now and after each account change. */
    fun observeUserAuthorized(): Observable<Boolean> = Observable.create<Boolean>({ emitter ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = emitter.onNext(TokenAuthenticator.getInstance().isUserAuthorized)
        }
        TvLocalBroadcastManager.getInstance().registerReceiver(receiver, IntentFilter(ACTION_ACCOUNT_CHANGED))
        emitter.setCancellation { TvLocalBroadcastManager.getInstance().unregisterReceiver(receiver) }
        emitter.onNext(TokenAuthenticator.getInstance().isUserAuthorized)
    }, Emitter.BackpressureMode.LATEST)

    companion object {
        const val ACTION_ACCOUNT_CHANGED = "com.talnemex.tv.account_changed"
        private val instance = UserChangeNotifier()

        @JvmStatic
        fun getInstance(): UserChangeNotifier = instance
    }
}
