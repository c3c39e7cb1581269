/*
 * Builds the analytics listeners for one player session from a stream's analytics settings. When
 * the stream has no analytics block, it returns an empty list. Otherwise the detected device type
 * is mapped onto the analytics library's own enum. The same user, resource and version data then
 * goes to two listeners, PlayerAnalyticsService and the one from
 * PlayerAnalyticsManager.createListener.
 */
package com.talnemex.utils

import com.talnemex.api.util.Device
import com.talnemex.app.TvApplication
import com.talnemex.libdeviceutils.DeviceIdUtils
import com.talnemex.libmediaplayercommon.base.player.PlayerAnalyticsManager
import com.talnemex.libmediaplayercommon.base.states.IMediaPlayerEventsListener
import com.talnemex.player.analytics.v2.PlayerAnalyticsService
import com.talnemex.player.analytics.v2.data.PlayerAnalyticsDeviceType
import com.talnemex.v3.items.StreamItem
import com.talnemex.v3.utils.DeviceType

object PlayerAnalyticsCreator {

    /**
     * JvmStatic lets Java callers invoke this as a plain static method on the object.
     */
    @JvmStatic
    fun createPlayerEventsListener(stream: StreamItem, contentSlug: String): List<IMediaPlayerEventsListener> {
        // Inside run, names such as url, applicationId, userType and resourceUid come from the
        // analytics object. The stream's own url and protocol are reached explicitly through
        // stream.
        return stream.analytics?.run {
            // There is no else branch, so each DeviceType value needs a matching
            // PlayerAnalyticsDeviceType here.
            val deviceType = when (RosingDeviceTypeCalculator.deviceType) {
                DeviceType.MOBILE -> PlayerAnalyticsDeviceType.MOBILE
                DeviceType.TABLET -> PlayerAnalyticsDeviceType.TABLET
                DeviceType.STB -> PlayerAnalyticsDeviceType.STB
                DeviceType.SMARTTV -> PlayerAnalyticsDeviceType.SMARTTV
                DeviceType.OTHER -> PlayerAnalyticsDeviceType.OTHER
            }
            // listOfNotNull drops a null listener, so the result holds at most two entries. It can
            // only lose the second, since the constructor result is never null.
            listOfNotNull<IMediaPlayerEventsListener>(
                    PlayerAnalyticsService(
                            context = TvApplication.getInstance(),
                            url = url,
                            applicationId = applicationId,
                            sendIntervalSeconds = intervalSec,
                            userType = userType,
                            userId = userId,
                            deviceType = deviceType,
                            watchSessionId = watchSessionId,
                            resourceId = resourceUid,
                            resourceType = resourceType,
                            applicationVersion = Device.getClientVersion(TvApplication.getInstance())
                    ),
                    PlayerAnalyticsManager.createListener(
                            userType = userType,
                            userId = userId,
                            resource = resourceType,
                            resourceUid = resourceUid,
                            streamUrl = stream.url,
                            applicationVersion = Device.getClientVersion(TvApplication.getInstance()),
                            deviceId = DeviceIdUtils.getDeviceId(TvApplication.getInstance()),
                            protocol = stream.protocol,
                            clientConfig = ConfigManager.getInstance().config.analyticsClientConfig,
                            externalContentId = contentSlug
                    )
            )
        }.orEmpty()
    }
}
