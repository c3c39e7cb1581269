package com.talnemex.v3.entities.stream

import com.talnemex.api.Api
import com.talnemex.v3.interactors.MergeStreamExtrasFromFull
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import java.util.concurrent.ConcurrentHashMap
import rx.Single

/**
 * Loads the streams of playable contents from the API. A stream for the cast player is the one
 * made for it, with the heartbeats, analytics and ads of the content's full stream.
 */
class StreamLoader(private val api: Api = Api()) {

    /** The content's stream, always loaded afresh (and kept as its last loaded one). */
    fun loadByContentNoCache(content: PlayableContent, forChromecast: Boolean): Single<StreamItem> {
        val full = load(content, null)
        val stream = if (forChromecast) Single.zip(load(content, CHROMECAST), full, MergeStreamExtrasFromFull) else full
        return stream.doOnSuccess { lastLoaded[content.id] = it }
    }

    private fun load(content: PlayableContent, player: String?): Single<StreamItem> =
        api.getStream(content.type.name.lowercase(), content.contentId, player).map { StreamItem.from(it) }

    companion object {
        private const val CHROMECAST = "chromecast"
        private val lastLoaded = ConcurrentHashMap<String, StreamItem>()

        /** Forgets the streams loaded so far. */
        fun clearCache() = lastLoaded.clear()
    }
}
