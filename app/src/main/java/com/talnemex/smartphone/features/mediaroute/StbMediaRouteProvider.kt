package com.talnemex.smartphone.features.mediaroute

import android.content.Context
import android.content.IntentFilter
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouter
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PlayableContent

/**
 * Offers the set-top box as a media route, next to the cast devices: choosing it opens an
 * [StbSession], which sends the content that plays to the box.
 */
class StbMediaRouteProvider(context: Context) : MediaRouteProvider(context) {

    init {
        descriptor = MediaRouteProviderDescriptor.Builder()
            .addRoute(
                MediaRouteDescriptor.Builder(ROUTE_ID, context.getString(R.string.stb))
                    .addControlFilter(IntentFilter().apply { addCategory(StbSessionProvider.CATEGORY) })
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setEnabled(true)
                    .build()
            )
            .build()
    }

    override fun onCreateRouteController(routeId: String): RouteController? =
        if (routeId == ROUTE_ID) object : RouteController() {
            override fun onSelect() = ToSTBCaster.open(context)

            override fun onUnselect() = ToSTBCaster.close()
        } else null

    /** Sends the content that plays to the box while its route is chosen. */
    object ToSTBCaster {
        private var session: StbSession? = null
        private var content: PlayableContent? = null

        /** Offers the box's route to the media router (the cast button's list). */
        fun init(context: Context) {
            MediaRouter.getInstance(context).addProvider(StbMediaRouteProvider(context.applicationContext))
        }

        /** The content that plays now; sent to the box at once while its route is chosen. */
        fun setContent(content: PlayableContent?) {
            this.content = content
            content?.let { session?.play(it) }
        }

        internal fun open(context: Context) {
            session = StbSessionProvider(context).createSession(null) as StbSession
            content?.let { session?.play(it) }
        }

        internal fun close() {
            session = null
        }
    }

    private companion object {
        const val ROUTE_ID = "stb"
    }
}
