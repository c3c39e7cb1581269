package com.talnemex.kotlin.extensions.core

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.util.Linkify
import androidx.core.text.HtmlCompat

/** The texts joined with [separator], their spans kept. */
fun List<CharSequence>.joinToSpannedString(separator: CharSequence): SpannedString {
    val result = SpannableStringBuilder()
    forEachIndexed { index, text ->
        if (index > 0) result.append(separator)
        result.append(text)
    }
    return SpannedString(result)
}

/** The HTML text with its markup applied and its web addresses linked; null stays null. */
fun String?.toLinkifiedSpannableString(): SpannableString? = this?.let {
    SpannableString(HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY)).apply {
        Linkify.addLinks(this, Linkify.WEB_URLS)
    }
}
