/*
 * Keeps a paged list state, adding each loaded chunk to loadedChunk with ItemsChunk.combine and
 * storing each emitted state in lastState. Scrolling near the end pushes the next chunk's params.
 * reloadChunks restarts from the first chunk and keeps loading until the previous item count is
 * reached. Params that don't match loadedChunk.nextChunkParams are filtered out.
 */
package com.talnemex.v3.interactors.list

import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.ItemsListState
import com.talnemex.incremental.list.interfaces.CanHandleScrollNearToEnd
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.utils.Log
import rx.Observable
import rx.subjects.PublishSubject

class ObserveListStateWithReloadInteractor<TParams : Any, TItem>(
    private val loadItemsInteractor: SingleInteractor<ItemsChunk<TParams, TItem>, TParams>,
    private val firstChunkParams: TParams
) : ObservableInteractor<ItemsListState<TItem>, NoParams>,
    CanHandleScrollNearToEnd {

    private val loadNextSubject = PublishSubject.create<TParams>()
    private var loadedChunk: ItemsChunk<TParams, TItem> = ItemsChunk(emptyList(), firstChunkParams)
    private var lastState: ItemsListState<TItem> = ItemsListState.empty()
    /**
     * This is the item count a reload must reach again; 0 means normal paging.
     */
    private var reloadUpTo: Int = 0

    private val isNeedLoadNextChunk: Boolean
        get() {
            val loadedSize = loadedChunk.items.size
            // For example, with 45 items shown and chunks of 20, loading goes on after 20 and
            // after 40 and stops at 60.
            return (loadedSize < reloadUpTo).also {
                Log.d(this, "isNeedLoadNextChunk result=$it")
            }
        }

    // Restarts loading from the first chunk until as many items as were shown are loaded again
    fun reloadChunks(): Boolean {
        reloadUpTo = lastState.items.size
        Log.d(this, "reloadChunks reloading to index $reloadUpTo")
        // With an empty list there is nothing to reload, so the subject is not fed and false is
        // returned.
        if (reloadUpTo <= 0) return false

        val chunkToSee = firstChunkParams
        // This rebuilds the empty chunk from the first params, as at startup, so the filter in
        // observeParamsToLoad accepts those params again.
        loadedChunk = ItemsChunk(emptyList(), chunkToSee)
        Log.d(this, "loadedChunk.nextChunkParams=${loadedChunk.nextChunkParams}")
        loadNextSubject.onNext(chunkToSee)
        return true
    }

    override fun interact(params: NoParams): Observable<ItemsListState<TItem>> {
        // During a reload the placeholder keeps the old items with isLoading false, so the list
        // stays visible while it refills. switchMap drops a load that is still running when new
        // params pass.
        return observeParamsToLoad()
            .switchMap { paramsToLoad ->
                loadChunk(paramsToLoad)
                    .startWith(
                        lastState.copy(
                            isLoading = reloadUpTo == 0
                        )
                    )
            }
            .startWith(lastState)
            .doOnNext { lastState = it }
    }

    private fun loadChunk(paramsToLoad: TParams): Observable<ItemsListState<TItem>> =
        loadItemsInteractor.interact(paramsToLoad)
            .toObservable()
            .map { result ->
                loadedChunk = ItemsChunk.combine(loadedChunk, result)
                Log.d(this, "loaded chunk size=${loadedChunk.items.size}")
                result
            }
            .flatMap {
                val nextChunkParams = it.nextChunkParams
                    ?.takeIf { isNeedLoadNextChunk }
                // Chunks load one after another in this recursion within a single subscription,
                // until no next params are left or the reload target is met.
                if (nextChunkParams != null) loadChunk(nextChunkParams)
                else {
                    // Ends the reload, so later chunks load only on scroll.
                    reloadUpTo = 0
                    Observable.just(it)
                }
            }
            .map {
                // The state holds every item accumulated so far, not only the chunk just loaded.
                ItemsListState(
                    items = loadedChunk.items,
                    isLoading = false
                )
            }

    // Only params that continue the currently loaded chunk are loaded
    private fun observeParamsToLoad(): Observable<TParams> = loadNextSubject
        .onBackpressureLatest()
        .startWith(firstChunkParams)
        .filter { it == loadedChunk.nextChunkParams }

    /**
     * Does nothing when the loaded chunk has no next params.
     */
    override fun handleScrollNearToEnd() {
        loadedChunk.nextChunkParams?.also { loadNextSubject.onNext(it) }
    }
}
