package com.talnemex.v3.navigation

import com.talnemex.app.Page
import com.talnemex.kotlin.extensions.utils.bundleOf
import androidx.fragment.app.FragmentActivity
import com.talnemex.pagemanager.PageManager
import com.talnemex.smartphone.screens.audioshowPlayer.AudioPlayerFragment
import com.talnemex.v3.items.AudioItem
import com.talnemex.v3.items.ContentIdentity

/** Opens a content for watching: the main screen's player shows the page of its kind (an audio show has its own). */
object ContentPages {
    fun open(identity: ContentIdentity) {
        val id = identity.id
        when (identity.type) {
            ContentIdentity.Type.CHANNEL -> show(Page.CHANNEL_DETAILS, "id" to id)
            ContentIdentity.Type.MOVIE -> show(Page.MOVIE_DETAILS, "id" to id)
            ContentIdentity.Type.SERIES -> show(Page.SERIAL_DETAILS, "id" to id)
            ContentIdentity.Type.EPISODE -> show(Page.SERIAL_DETAILS, "episode_id" to id)
            ContentIdentity.Type.EVENT -> show(Page.EVENT_DETAILS, "id" to id)
            ContentIdentity.Type.MATCH -> show(Page.MATCH_DETAILS, "id" to id)
            ContentIdentity.Type.NEWS -> show(Page.NEWS_DETAILS, "id" to id)
            ContentIdentity.Type.AUDIOSHOW -> show(Page.AUDIOSHOW_DETAILS, "id" to id)
            else -> show(Page.MAIN_PLAYER, "item" to identity)
        }
    }

    /** Plays a radio station in the main screen's audio player; opens an audio show's page. */
    fun open(item: AudioItem, activity: FragmentActivity?) =
        if (item.type == ContentIdentity.Type.RADIO_STATION) AudioPlayerFragment.play(activity, item.playable) else open(item.identity)

    private fun show(page: String, arg: Pair<String, Any>) = PageManager.getInstance().showPage(page, bundleOf(arg))
}
