package com.norvolin.tv.vote

import android.content.Context
import android.content.Intent
import com.talnemex.libapplication.ApplicationBase
import com.talnemex.utils.TvLocalBroadcastManager

/**
 * Decides when to ask the user to vote for the app: once, when the watches that went well (little
 * buffering) add up to [MIN_WATCH_SECONDS]. Then it broadcasts [ACTION_SHOW_VOTE_FOR_US] locally,
 * and the app's receiver of it shows the prompt.
 */
class UserVoteHelper private constructor() {

    fun onWatchComplete(info: PlayerWatchInfo) {
        val preferences = ApplicationBase.instance.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        if (preferences.getBoolean(KEY_ASKED, false)) return
        if (info.bufferingSeconds * BUFFERING_SHARE_DIVISOR > info.watchSeconds) return
        val watched = preferences.getLong(KEY_WATCHED_SECONDS, 0) + info.watchSeconds
        val ask = watched >= MIN_WATCH_SECONDS
        preferences.edit().putLong(KEY_WATCHED_SECONDS, watched).putBoolean(KEY_ASKED, ask).apply()
        if (ask) TvLocalBroadcastManager.getInstance().sendBroadcast(Intent(ACTION_SHOW_VOTE_FOR_US))
    }

    companion object {
        const val ACTION_SHOW_VOTE_FOR_US = "UserVoteHelper.action_show_vote_for_us"
        /** Good watching time before the prompt: 30 minutes. */
        const val MIN_WATCH_SECONDS = 1800L
        /** A watch went well when at most a tenth of it was buffering. */
        private const val BUFFERING_SHARE_DIVISOR = 10
        const val PREFERENCES = "user_vote"
        const val KEY_WATCHED_SECONDS = "watched_seconds"
        private const val KEY_ASKED = "asked"

        private val instance = UserVoteHelper()

        @JvmStatic
        fun getInstance(): UserVoteHelper = instance
    }
}
