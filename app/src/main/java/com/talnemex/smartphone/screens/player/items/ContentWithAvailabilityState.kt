/*
 * Pairs a watch-availability state with the player content to show, plus optional playable info,
 * and offers factories for the two starting states.
 */
package com.talnemex.smartphone.screens.player.items

import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.WatchAvailabilityState

data class ContentWithAvailabilityState(
    val watchAvailability: WatchAvailabilityState,
    val content: PlayerContent<*>?,
    val playableContentInfo: PlayableContentInfo? = null
) {
    companion object {

        /**
         * The loading state carries the content identity, while playableContentInfo keeps its null
         * default.
         */
        fun createLoading(identity: ContentIdentity) = ContentWithAvailabilityState(
            watchAvailability = WatchAvailabilityState.Loading,
            content = PlayerContent.Loading(identity)
        )

        /**
         * The unavailable state has no content, so callers must handle a null content here.
         */
        fun createUnavailable() = ContentWithAvailabilityState(
            watchAvailability = WatchAvailabilityState.Unavailable(),
            content = null
        )
    }
}
