/*
 * Wraps a match's highlight items as a segment keyed by match id, titled with a localized string.
 */
package com.talnemex.v3.items

import com.talnemex.app.TvApplication
import com.talnemex.lib.R

data class HighligtsSegment(
        val matchId: String,
        override val items: List<MatchHighlightItem>
) : SegmentItem {
    override val id = matchId
    override val name: String? = TvApplication.instance.getString(R.string.best_moments)
    /**
     * The setter is private, so only this class can change it.
     */
    override var hasMoreItems = false
        private set
}
