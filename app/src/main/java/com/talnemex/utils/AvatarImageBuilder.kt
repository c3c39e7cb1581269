/*
 * Renders an avatar Drawable for an AvatarInfo at a square pixel size. build runs
 * buildImageInternal on the IO scheduler and delivers the result on the main thread.
 * buildImageInternal picks the icon by image kind: a Glide-loaded web image, a tinted drawable
 * resource or a round letter drawable. It stacks the icon over a background color and, for the
 * current user, an overlay. The stack is rasterized into a size-by-size bitmap and rounded to a
 * circle; if no icon can be made the result is null.
 */
package com.talnemex.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.talnemex.kotlin.extensions.rx.Rx
import com.talnemex.lib.R
import com.talnemex.textdrawable.TextDrawable
import com.talnemex.v3.items.AvatarInfo
import com.talnemex.widgets.IImageBase
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object AvatarImageBuilder {

    fun build(context: Context, info: AvatarInfo, size: Int): Single<Drawable?> {
            // The work starts only on subscription and runs on IO, because the Glide get call
            // below blocks until the image is loaded.
            return Rx.single { buildImageInternal(context, info, size) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun loadUserAvatar(context: Context, size: Int, image: IImageBase?): Drawable? {
        return if (image == null) {
            null
        } else {
            // target is kept outside try so finally can release the Glide request whether get
            // succeeds or throws.
            var target: FutureTarget<Drawable>? = null
            try {
                target = Glide.with(context)
                    .load(image.getImageUrl(size, size, ImageView.ScaleType.CENTER_CROP))
                    .submit(size, size)
                // The loaded drawable is redrawn into a bitmap of exactly size by size pixels.
                target.get()?.let {
                    BitmapDrawable(context.resources, drawableToBitmap(it, size))
                }
            } catch (e: Exception) {
                // Any load failure yields null, which makes buildImageInternal return null for the
                // whole avatar.
                null
            } finally {
                target?.let { Glide.with(context).clear(it) }
            }
        }
    }

    private fun getNewUserAvatar(context: Context, @DrawableRes resId: Int): Drawable {
        // A missing drawable falls back to an empty ColorDrawable, so the Resource case never
        // yields null.
        return ContextCompat.getDrawable(context, resId)?.also {
            DrawableCompat.setTint(
                    it,
                    ContextCompat.getColor(context, R.color.user_avatar_for_new))
        } ?: ColorDrawable()
    }

    /**
     * A null or empty name gives null; otherwise the first character is uppercased, so "anna"
     * renders "A".
     */
    private fun getNamedUserAvatar(context: Context, size: Int, name: String?) = name
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                TextDrawable.builder(context)
                        .beginConfig()
                        .textColorRes(R.color.user_avatar_for_name)
                        .sizePix(size, size)
                        .bold()
                        .backgroundColorRes(android.R.color.transparent)
                        .endConfig()
                        .buildRound(it.substring(0, 1).uppercase())
            }

    internal fun buildImageInternal(context: Context, info: AvatarInfo, size: Int): Drawable? {
        val icon = when (val internal = info.image) {
            is AvatarInfo.InternalImage.Web -> loadUserAvatar(context, size, internal.image)
            is AvatarInfo.InternalImage.Resource -> getNewUserAvatar(context, internal.resource)
            is AvatarInfo.InternalImage.Letter -> getNamedUserAvatar(context, size, internal.letter)
        } ?: return null

        val background = ColorDrawable(ContextCompat.getColor(context, R.color.user_avatar_background))
        // Layer order is drawing order: background at the bottom, then the icon, then the overlay
        // on top.
        val layers: Array<Drawable> = ArrayList<Drawable>().apply {
            add(background)
            add(icon)
            if (info.currentUser) {
                ContextCompat.getDrawable(context, R.drawable.circle_profile_avatar_current_overlay)?.also {
                    add(it)
                }
            }
        }.toTypedArray()
        val layeredDrawable = LayerDrawable(layers)
        val bitmap = drawableToBitmap(layeredDrawable, size)
        val roundedDrawable = RoundedBitmapDrawableFactory.create(context.resources, bitmap)
        // A radius of half the side makes a circle, so size 96 gives radius 48.
        roundedDrawable.cornerRadius = (size / 2).toFloat()
        return roundedDrawable
    }

    private fun drawableToBitmap(drawable: Drawable, size: Int): Bitmap {
        // Bounds must be set before draw; each layer of a LayerDrawable is stretched to these
        // bounds.
        drawable.setBounds(0, 0, size, size)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        return bitmap
    }
}
