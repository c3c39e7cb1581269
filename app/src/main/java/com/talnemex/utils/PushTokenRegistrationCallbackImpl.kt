/*
 * Stores the push token under KEY_TOKEN in the private "push" preferences when the push service
 * reports a registration. A later token overwrites the earlier one.
 */
package com.talnemex.utils

import android.content.Context
import com.norvolin.tv.push.v2.interfaces.PushTokenRegistrationCallback
import com.talnemex.app.TvApplication

/** Keeps the device's push token, which the push service gives on registration. */
class PushTokenRegistrationCallbackImpl : PushTokenRegistrationCallback {
    override fun onPushTokenRegistered(token: String) {
        // Logs only that registration happened, not the token itself.
        LogTv.d(this, "push token registered")
        TvApplication.instance.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply()
    }

    companion object {
        const val PREFERENCES = "push"
        const val KEY_TOKEN = "token"
    }
}
