/*
 * Custom Cast session for sending content to a set-top box. It reports start, resume and end
 * straight to the Cast framework, and play turns a PlayableContent into a deeplink. sendToSTB only
 * logs the link and shows it in a long toast.
 */
package com.talnemex.smartphone.features.mediaroute

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.google.android.gms.cast.framework.Session
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.R
import com.talnemex.utils.LogTv
import com.talnemex.v3.items.PlayableContent

class StbSession(
        applicationContext: Context,
        category: String,
        sessionId: String?
) : Session(applicationContext, category, sessionId) {

    companion object {
        private var SESSION_ID = "stb_session.id"

        fun sendToSTB(deeplink: String) {
            LogTv.i(StbSession::class.java, "sendToSTB:", deeplink)
            Toast.makeText(TvApplication.getInstance(), "Sent to STB\n".plus(deeplink), Toast.LENGTH_LONG).show()
        }
    }

    val name: String = TvApplication.getInstance().getString(R.string.stb)

    override fun start(routeInfoExtra: Bundle?) {
        notifySessionStarted(SESSION_ID)
    }

    override fun resume(routeInfoExtra: Bundle?) {
        notifySessionResumed(false)
    }

    override fun end(stopCasting: Boolean) {
        LogTv.i(this, "StbSession, end", stopCasting)
        notifySessionEnded(0)
    }

    /**
     * Returns true only for channels, movies and episodes. For example, a MOVIE with id 42 yields
     * <deeplink_scheme>://movies/42?autoplay=true. Any other type sends nothing and returns false.
     */
    fun play(content: PlayableContent): Boolean {
        val scheme = TvApplication.getInstance().getString(R.string.deeplink_scheme)
        val contentPath =
                when (content.type) {
                    PlayableContent.Type.CHANNEL -> "channels"
                    PlayableContent.Type.MOVIE -> "movies"
                    PlayableContent.Type.EPISODE -> "series"
                    else -> null
                }
        return contentPath?.apply {
            sendToSTB(scheme.plus("://").plus(this).plus("/").plus(content.id).plus("?autoplay=true"))
        } != null
    }
}
