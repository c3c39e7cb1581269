package com.talnemex.incremental.list

/** What a paged list shows: the items loaded so far, and whether more are loading. */
data class ItemsListState<TItem>(
    val items: List<TItem>,
    val isLoading: Boolean
) {
    companion object {
        fun <TItem> empty() = ItemsListState<TItem>(emptyList(), false)
    }
}
