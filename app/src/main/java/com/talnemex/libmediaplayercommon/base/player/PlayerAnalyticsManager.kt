package com.talnemex.libmediaplayercommon.base.player

import com.talnemex.libmediaplayercommon.base.states.AbstractMediaPlayerEventsListener
import com.talnemex.libmediaplayercommon.base.states.IMediaPlayerEventsListener
import com.talnemex.utils.LogTv

/**
 * The player's quality-of-service analytics, for the analytics account that the config names
 * ([clientConfig]). The provider's client is not part of this build: the listener writes each
 * event of the watch, with what it would report, to the log.
 */
object PlayerAnalyticsManager {
    /** None when the config names no analytics account. */
    fun createListener(
        userType: String,
        userId: String,
        resource: String,
        resourceUid: String,
        streamUrl: String,
        applicationVersion: String,
        deviceId: String,
        protocol: String,
        clientConfig: String?,
        externalContentId: String
    ): IMediaPlayerEventsListener? = clientConfig?.takeIf { it.isNotBlank() }?.let { account ->
        val session = "account=$account user=$userType/$userId content=$resource/$resourceUid ($externalContentId) " +
                "stream=$streamUrl ($protocol) device=$deviceId app=$applicationVersion"
        object : AbstractMediaPlayerEventsListener() {
            override fun onPrepared() = log("prepared")
            override fun onStart() = log("start")
            override fun onPause() = log("pause")
            override fun onError(what: Int, extra: Int) = log("error $what/$extra")
            override fun onRelease() = log("stop")

            private fun log(event: String) = LogTv.i(PlayerAnalyticsManager, event, session)
        }
    }
}
