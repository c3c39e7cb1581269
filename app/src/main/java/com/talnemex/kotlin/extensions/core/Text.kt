package com.talnemex.kotlin.extensions.core

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.URLSpan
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

/**
 * The HTML text with its markup applied and its web addresses linked; null stays null. Linkify
 * removes the links that the text has, so the markup's own links are put back after it.
 */
fun String?.toLinkifiedSpannableString(): SpannableString? = this?.let {
    SpannableString(HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY)).apply {
        val anchors = getSpans(0, length, URLSpan::class.java).map { span -> Triple(span, getSpanStart(span), getSpanEnd(span)) }
        Linkify.addLinks(this, Linkify.WEB_URLS)
        anchors.forEach { (span, start, end) -> setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
}
