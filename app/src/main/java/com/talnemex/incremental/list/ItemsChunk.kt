package com.talnemex.incremental.list

/**
 * One chunk of a paged list: its items and the parameters that load the next chunk, null at the
 * end of the list.
 */
data class ItemsChunk<TParams, TItem>(
    val items: List<TItem>,
    val nextChunkParams: TParams?,
    val possibleTotalCount: Int? = null
) {
    companion object {
        /** The items of [loaded] followed by those of [next], which also gives what comes after. */
        fun <TParams, TItem> combine(loaded: ItemsChunk<TParams, TItem>, next: ItemsChunk<TParams, TItem>) =
            ItemsChunk(loaded.items + next.items, next.nextChunkParams, next.possibleTotalCount)
    }
}
