package com.talnemex.utils

import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.bumptech.glide.Glide
import com.talnemex.app.Page
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.screens.main.MainScreenActivity
import com.talnemex.smartphone.R
import com.talnemex.v3.items.Image
import kotlin.concurrent.thread

/**
 * Pins a channel to the home screen: a shortcut with the channel's logo that opens the channel's
 * page (and plays it) in the main screen.
 */
object HomeScreenLinkCreator {
    fun create(channelId: String, name: String?, logo: Image) {
        val context = TvApplication.instance
        thread {
            val size = Resources().getDimensionPixelSize(R.dimen.home_screen_link_icon_size)
            val icon = logo.url?.let { url ->
                val target = Glide.with(context).asBitmap().load(url).submit(size, size)
                // The icon keeps its own copy, as the loader's bitmap goes back to its pool when cleared.
                runCatching { target.get().copy(Bitmap.Config.ARGB_8888, false) }.getOrNull().also { Glide.with(context).clear(target) }
            }?.let(IconCompat::createWithBitmap) ?: IconCompat.createWithResource(context, R.drawable.ic_add_to_home_screen)
            val intent = Intent(Page.CHANNEL_DETAILS)
                .setClassName(context, MainScreenActivity::class.java.name)
                .putExtra("id", channelId)
            val shortcut = ShortcutInfoCompat.Builder(context, "channel_$channelId")
                .setShortLabel(name ?: channelId)
                .setIcon(icon)
                .setIntent(intent)
                .build()
            ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)
        }
    }
}
