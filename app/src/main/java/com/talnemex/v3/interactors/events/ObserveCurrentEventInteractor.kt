/*
 * Emits the event airing on the chosen channel at the NTP-corrected time plus an offset, or null
 * when no event covers that time. Callers push the channel through onContentChanged and the offset
 * through onOffsetFromNowChanged. Each change of either input, or the minute tick, switchMaps into
 * a fresh EventsManager lookup and drops the previous one.
 */
package com.talnemex.v3.interactors.events

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.RawEventItem
import java.util.Date
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.subjects.BehaviorSubject

class ObserveCurrentEventInteractor : ObservableInteractor<RawEventItem?, NoParams> {

    /**
     * This subject has no initial value, so interact emits nothing until onContentChanged has been
     * called once.
     */
    private val channelIdSubject = BehaviorSubject.create<String?>()
    private val offsetFromNowSubject = BehaviorSubject.create<Int>(0)
    var lastEvent: RawEventItem? = null
    private val ntp = Ntp.getInstance(TvApplication.getInstance())

    override fun interact(params: NoParams): Observable<RawEventItem?> {
        return Observable.combineLatest(
            channelIdSubject.distinctUntilChanged(),
            // Current time shifted by the offset, refreshed every minute
            Observable.combineLatest(
                offsetFromNowSubject.distinctUntilChanged(),
                Observable.interval(0, 1, TimeUnit.MINUTES)
            ) { offset, _ -> Date(ntp.currentTimeMillis + offset) }.distinctUntilChanged()
        ) { first, second -> first to second }
            .onBackpressureLatest()
            .switchMap { (channelId, date) ->
                loadEvent(channelId, date)
            }
            .distinctUntilChanged()
    }

    private fun loadEvent(channelId: String?, time: Date): Observable<RawEventItem?> {
        return EventsManager.observeAndFetchEventsByTime(listOf(channelId), time)
            .map { events ->
                events[channelId]?.takeIf {
                    // If the found event's timeline does not cover the requested time, the result
                    // is null rather than that event.
                    it.timeline.isOnDate(time)
                }
            }
    }

    fun onContentChanged(content: ContentIdentity?) {
        // Content that is null or not a channel turns into a null id, and that id is still passed
        // to loadEvent.
        channelIdSubject.onNext(content?.takeIf { it.type == ContentIdentity.Type.CHANNEL }?.id)
    }

    fun onOffsetFromNowChanged(offsetFromNow: Int) {
        offsetFromNowSubject.onNext(offsetFromNow)
    }
}
