/*
 * Builds "title: value" text whose title part is bold and optionally colored, and joins a
 * BaseVodInfo's three ratings into one spanned line.
 */
package com.talnemex.utils

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.talnemex.app.TvApplication
import com.talnemex.kotlin.extensions.core.joinToSpannedString
import com.talnemex.lib.R
import com.talnemex.v3.items.BaseVodInfo
import java.util.Locale

object ContentDetailsUtils {
    fun getBoldTitleWithValue(title: String, @ColorInt titleColor: Int, value: String): CharSequence {
        val str = SpannableStringBuilder()
        str.append(title + ": " + value)
        // Spans cover only the title's characters, so ": " and the value keep the plain style.
        str.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, 0)
        str.setSpan(ForegroundColorSpan(titleColor), 0, title.length, 0)
        return str
    }

    fun getBoldTitleWithValue(title: String, value: String): CharSequence {
        val str = SpannableStringBuilder()
        str.append(title + ": " + value)
        str.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, 0)
        return str
    }

    /**
     * A null rating gives null so getAllRatings can drop it; 7.46f is shown as "7.5", or "7,5" in
     * a locale that uses a comma.
     */
    fun ratingString(@StringRes sourceNameRes: Int, rating: Float?, @ColorInt titleColor: Int): CharSequence? = rating
            ?.let {
                TvApplication
                    .instance
                    .applicationContext
                    .resources
                    .getString(sourceNameRes)
                    .let {
                        // formatted with the default locale's decimal separator
                        getBoldTitleWithValue(it, titleColor, String.format(Locale.getDefault(),"%.1f", rating))
                    }
            }

    /**
     * Missing ratings are filtered out before joining with two spaces, so an item with no ratings
     * gives empty text.
     */
    fun getAllRatings(info: BaseVodInfo, @ColorInt titleColor: Int): SpannedString {
        return listOf(
                ratingString(R.string.imdb, info.imdbRating, titleColor),
                ratingString(R.string.kinopoisk, info.kinopoiskRating, titleColor),
                ratingString(R.string.app_name, info.userRating, titleColor))
                .filterNotNull()
                .joinToSpannedString("  ")
    }
}
