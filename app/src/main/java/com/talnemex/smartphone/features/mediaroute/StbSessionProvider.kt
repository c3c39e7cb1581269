package com.talnemex.smartphone.features.mediaroute

import android.content.Context
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionProvider

/** Makes the sessions of the set-top box route ([StbMediaRouteProvider]): an [StbSession] each. */
class StbSessionProvider(context: Context) : SessionProvider(context, CATEGORY) {

    override fun createSession(sessionId: String?): Session = StbSession(context, category, sessionId)

    override fun isSessionRecoverable() = false

    companion object {
        /** The media route category of the set-top box. */
        const val CATEGORY = "com.talnemex.smartphone.CATEGORY_STB"
    }
}
