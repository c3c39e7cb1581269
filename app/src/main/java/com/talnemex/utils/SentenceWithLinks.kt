package com.talnemex.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import androidx.annotation.StringRes

/**
 * A sentence (a string resource with one %n$s place per link) whose places hold link captions,
 * each caption linked to its URL. A link without a URL is plain text.
 */
class SentenceWithLinks private constructor(
    @StringRes val sentence: Int,
    val links: List<Link>
) {
    class Link(@StringRes val caption: Int, val url: String?)

    /** The sentence with the captions in their places and linked. */
    fun format(context: Context): CharSequence {
        val captions = links.map { context.getString(it.caption) }
        val text = SpannableString(context.getString(sentence, *captions.toTypedArray()))
        var from = 0
        links.zip(captions).forEach { (link, caption) ->
            val start = text.indexOf(caption, from)
            if (start >= 0) {
                from = start + caption.length
                link.url?.let { text.setSpan(URLSpan(it), start, from, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            }
        }
        return text
    }

    class Builder(@StringRes private val sentence: Int) {
        private val links = mutableListOf<Link>()

        fun addLink(@StringRes caption: Int, url: String?): Builder = apply { links += Link(caption, url) }

        fun build(): SentenceWithLinks = SentenceWithLinks(sentence, links.toList())
    }
}
