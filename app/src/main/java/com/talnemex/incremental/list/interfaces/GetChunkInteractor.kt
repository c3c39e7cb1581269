package com.talnemex.incremental.list.interfaces

import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.mvp.interactors.SingleInteractor

/** Loads the chunk of a paged list that its parameters name. */
interface GetChunkInteractor<TParams, TItem> : SingleInteractor<ItemsChunk<TParams, TItem>, TParams>
