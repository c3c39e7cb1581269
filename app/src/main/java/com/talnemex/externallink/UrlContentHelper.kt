package com.talnemex.externallink

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.talnemex.utils.Log

object UrlContentHelper {
    /** Opens [url] in the app that views it; false when there is none. */
    @JvmStatic
    fun tryLaunchExternalActivity(context: Context, url: String): Boolean = try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        true
    } catch (e: ActivityNotFoundException) {
        Log.e(this, e)
        false
    }
}
