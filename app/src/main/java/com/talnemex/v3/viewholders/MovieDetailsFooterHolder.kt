/*
 * Fills a movie page's footer views from a MovieInfoItem. update can run again for each new item,
 * and each text view hides when its value is missing or its list is empty.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.kotlin.extensions.core.toLinkifiedSpannableString
import com.talnemex.kotlin.extensions.view.setTextOrHide
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.MovieInfoItem
import com.talnemex.v3.items.TrailerItem

/** A movie's description, who made it and where, and its trailer. */
class MovieDetailsFooterHolder(view: View, private val onTrailerClick: (TrailerItem) -> Unit) {
    private val description = view.findViewById<TextView>(R.id.description)
    private val countries = view.findViewById<TextView>(R.id.countries)
    private val directors = view.findViewById<TextView>(R.id.directors)
    private val actors = view.findViewById<TextView>(R.id.actors)
    private val trailer = view.findViewById<Button>(R.id.trailerButton)

    fun update(info: MovieInfoItem) {
        description.setTextOrHide(info.description.toLinkifiedSpannableString())
        // joinToString separates with ", ", so ["FR", "IT"] shows "FR, IT". An empty list gives
        // "", which takeIf turns into null so the view hides.
        countries.setTextOrHide(info.countries.joinToString().takeIf { it.isNotEmpty() })
        directors.setTextOrHide(info.directors.joinToString().takeIf { it.isNotEmpty() })
        actors.setTextOrHide(info.actors.joinToString().takeIf { it.isNotEmpty() })
        val first = info.trailers.firstOrNull()
        // Only the first trailer is offered. The listener is set again on each update, so a click
        // reports the trailer of the item last shown.
        trailer.setVisible(first != null)
        trailer.setOnClickListener { first?.let(onTrailerClick) }
    }
}
