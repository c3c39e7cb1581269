/*
 * Turns each page of watch history into a mixed list where date headers come before the entries
 * from that day. Pages come from GetWatchHistoryInteractor, and only their items are rewritten;
 * the next-chunk params and total count pass through unchanged. Each call starts with no last
 * header, so a day that continues from the previous page gets its header again.
 */
package com.talnemex.v3.interactors.watched

import android.text.format.DateFormat
import android.text.format.DateUtils

import com.talnemex.app.TvApplication
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.lib.R
import com.talnemex.v3.items.ContinueWatchingHeader
import com.talnemex.v3.items.WatchHistoryItem
import com.talnemex.v3.items.WatchedItem
import com.talnemex.v3.items.params.PaginationParams

import java.util.Date

import rx.Single

class GetWatchHistoryWithHeadersInteractor : GetChunkInteractor<PaginationParams, Any> {

    private val getWatchedInteractor = GetWatchHistoryInteractor()

    override fun interact(params: PaginationParams): Single<ItemsChunk<PaginationParams, Any>> =
        getWatchedInteractor.interact(params).map { page ->
            ItemsChunk(
                items = createListWithHeaders(page.items),
                nextChunkParams = page.nextChunkParams,
                possibleTotalCount = page.possibleTotalCount)
        }

    private fun createListWithHeaders(source: List<WatchHistoryItem>): List<Any> {
        val result = mutableListOf<Any>()
        var lastHeader: ContinueWatchingHeader? = null
        for (item in source) {
            val label = getLastUpdateDateLabel(item.updatedAt)
            // Only the most recent header is compared, so items must arrive grouped by date for
            // each day to get a single header; an item with a null date gets no header and joins
            // the group before it.
            if (label != lastHeader?.text && label != null) {
                val header = ContinueWatchingHeader(label)
                lastHeader = header
                result.add(header)
            }
            result.add(WatchedItem.fromHistory(item))
        }
        return result
    }

    /**
     * Null date gives null; today's date gives the localized "today" string; any other date is
     * formatted with headerFormat.
     */
    private fun getLastUpdateDateLabel(updateDate: Date?): String? =
        updateDate?.let {
            if (DateUtils.isToday(it.time)) TvApplication.instance.getString(R.string.today) else
                DateFormat.format(headerFormat, it.time).toString()
        }

    companion object {
        private const val headerFormat = "d MMMM yyyy"
    }
}
