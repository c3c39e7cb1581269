package com.talnemex.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** The vote-for-us prompt: the app's page in the store, where the user rates it. */
object UserVoteHelper {
    fun showVoteForUs(context: Context) {
        val page = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(page)
        } catch (e: ActivityNotFoundException) {
            LogTv.e(this, e)
        }
    }
}
