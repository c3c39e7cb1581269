/*
 * Turns two pushed inputs, visibility and query text, into search widget state. While hidden the
 * stream emits Empty. While visible, each distinct query becomes one combined list of top matches,
 * saved local queries and server suggestions, and switchMap drops the load for the previous query.
 * Server and top-match requests are subscribed only after a delay, so a query replaced within that
 * time never reaches the API. Channel top matches get their current event text from the events
 * cache before being emitted.
 */
package com.talnemex.v3.interactors

import com.talnemex.api.Api
import com.talnemex.app.TvApplication
import com.talnemex.cache.ChannelsCurrentEventsCache
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.utils.SearchSuggestionsHelper
import com.talnemex.v3.contracts.SearchWidget
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.EpgInfo
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.SearchSuggestionItem
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Single
import rx.subjects.BehaviorSubject

class ObserveSearchWidgetStateInteractor(
    private val suggestionHelperProvider: () -> SearchSuggestionsHelper?
) : ObservableInteractor<SearchWidget.State, NoParams> {
    private val dateFormat = android.text.format.DateFormat.getTimeFormat(TvApplication.instance)
    /**
     * Starts false, so a new subscriber sees Empty until setVisibility(true); distinctUntilChanged
     * ignores repeated values.
     */
    private val visibilitySubject = BehaviorSubject.create<Boolean>(false)
    /**
     * Starts with an empty query, which loadSuggestions maps to an empty list without any request.
     */
    private val querySubject = BehaviorSubject.create<String>("")

    override fun interact(params: NoParams): Observable<SearchWidget.State> =
        visibilitySubject
            .distinctUntilChanged()
            .switchMap {
                if (it) {
                    querySubject
                        .distinctUntilChanged()
                        .switchMap(::loadSuggestions)
                        .map { suggestions -> SearchWidget.State.Loaded(suggestions) }
                } else {
                    Observable.just(SearchWidget.State.Empty)
                }
            }

    /**
     * A blank query such as "   " yields one empty list and makes no request. Otherwise
     * combineLatest emits once every source has a value: the two startWith empty lists plus the
     * local result give an immediate local-only list. Later emissions order items as top matches,
     * then local, then server. An error from any source replaces the whole stream with a single
     * empty list.
     */
    internal fun loadSuggestions(query: String) = if (query.isBlank()) {
        Observable.just(emptyList<SearchSuggestionItem>())
    } else {
        Observable.combineLatest(
            loadServerSuggestions(query)
                .toObservable()
                .delaySubscription(queryProcessingDelayMs, TimeUnit.MILLISECONDS)
                // Instantly send empty values to clear previous values
                .startWith(Observable.just(emptyList())),
            loadLocalSuggestions(query).toObservable(),
            loadTopMatch(query)
                .delaySubscription(queryProcessingDelayMs, TimeUnit.MILLISECONDS)
                // Instantly send empty values to clear previous values
                .startWith(Observable.just(emptyList())),
            { serverItems, localItems, topMatchItems ->
                topMatchItems + localItems + serverItems
            }
        ).onErrorResumeNext { _ ->
            Observable.just(emptyList<SearchSuggestionItem>())
        }
    }

    private fun loadServerSuggestions(query: String) = Api().searchSuggestions(query)
        .map { dto -> dto.map { SearchSuggestionItem.fromDto(it) } }

    private fun loadLocalSuggestions(query: String) = suggestionHelperProvider()
        ?.getSuggestions(query)
        ?.map { list -> list.map { savedQuery -> SearchSuggestionItem.fromLocal(savedQuery) } }
        ?: Single.just(emptyList())

    private fun loadTopMatch(query: String) = Api().searchTopMatch(query)
        .map { dto ->
            dto.mapNotNull { item ->
                runCatching { ContentType.values().firstOrNull { type -> type.key == item.type } }.getOrNull()?.let {
                    SearchSuggestionItem(
                        item.id,
                        item.name,
                        "",
                        SearchSuggestionItem.Info.TopMatch(item.id, it, Image.all(item.images), null)
                    )
                }
            }
        }
        .toObservable()
        .switchMap {
            val list = it ?: emptyList()
            val channelsIds = list
                .filter { item -> item.info is SearchSuggestionItem.Info.TopMatch && item.info.type == ContentType.Channel }
                .map { item -> item.info as SearchSuggestionItem.Info.TopMatch }
                .map { item -> item.id }

            // Without channel matches the list is emitted unchanged and the events cache is not
            // queried.
            if (channelsIds.isEmpty()) {
                Observable.just(list)
            } else {
                ChannelsCurrentEventsCache.getData(channelsIds)
                    .map { channelsEpgs ->
                        list.map { suggestion ->
                            when (val tmpInfo = suggestion.info) {
                                is SearchSuggestionItem.Info.TopMatch -> copyChannelSuggestionWithEvent(suggestion, tmpInfo, channelsEpgs)
                                else -> suggestion
                            }
                        }
                    }
            }
        }

    private fun copyChannelSuggestionWithEvent(
        suggestion: SearchSuggestionItem,
        topMatch: SearchSuggestionItem.Info.TopMatch,
        currentEvents: Map<String, EpgInfo>
    ): SearchSuggestionItem {
        // A missing entry or a non-Loaded EpgInfo gives a null currentEvent. Otherwise the text is
        // the start time in the device time format followed by the event name, e.g. "9:30 PM
        // News".
        val currentEvent = currentEvents[topMatch.id] as? EpgInfo.Loaded
        val currentEventText = currentEvent?.let { dateFormat.format(it.event.startAt) + " " + it.event.name }
        return suggestion.copy(
            info = topMatch.copy(
                currentEvent = currentEventText
            )
        )
    }

    fun setVisibility(visible: Boolean) {
        visibilitySubject.onNext(visible)
    }

    fun onQueryChanged(query: String) {
        querySubject.onNext(query)
    }

    companion object {
        /**
         * Delay before subscribing to server and top-match requests after each query change.
         */
        private const val queryProcessingDelayMs = 700L
    }
}
