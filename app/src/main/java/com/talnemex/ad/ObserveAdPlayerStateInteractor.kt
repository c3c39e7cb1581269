/*
 * Turns an ad-enabled flag, the current content and playback progress into a stream of ad player
 * states for one player screen. The host pushes events through the public on/set methods into
 * BehaviorSubjects, and interact() combines them with the config and the no-VPAID device list. For
 * each content with ads params it runs a pre-roll first and then one ad per reached mid-roll
 * index. Each ad lasts until the player's callbacks or the preparing timeout report COMPLETED. The
 * shown-index list, the last handled id and the status subject are shared by all of this and reset
 * by onContentChanged.
 */
package com.talnemex.ad

import com.talnemex.ad.AdPlayerState.Active
import com.talnemex.ad.AdPlayerState.Idle
import com.talnemex.ad.AdPlayerState.Loading
import com.talnemex.ad.ObserveAdPlayerStateInteractor.AdPlayerStatus.COMPLETED
import com.talnemex.ad.ObserveAdPlayerStateInteractor.AdPlayerStatus.LOADING
import com.talnemex.ad.ObserveAdPlayerStateInteractor.AdPlayerStatus.PREPARING
import com.talnemex.advertisement.AdSettings
import com.talnemex.advertisement.AdVastUrlProvider
import com.talnemex.advertisement.DefaultAdVastUrlProvider
import com.talnemex.advertisement.TemplateAdVastUrlProvider
import com.talnemex.utils.ConfigManager
import com.talnemex.utils.Log
import com.talnemex.utils.LogTv
import com.talnemex.v3.dto.AdsParamsItem
import com.talnemex.v3.dto.AdsParamsItem.MidRollParams
import com.talnemex.v3.items.ConfigItem
import com.talnemex.v3.items.NoVpaidDevicesList
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Single
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

/**
 * When adsDisabledForId returns true for a content id, that content only gets Idle(true).
 */
class ObserveAdPlayerStateInteractor(
    private val observeAdEnabled: ObserveAdEnabledInteractor,
    private val adsDisabledForId: (String) -> Boolean = { false }
) {

    // Starts at null, so before any stream is loaded the state is Idle(false).
    private val contentInfoSubject = BehaviorSubject.create<ContentInfo?>(null as ContentInfo?)
    // Guards onStreamLoaded so that loading the same id again does not restart the ad flow.
    var lastHandledContentId: String? = null
        private set

    private val controlsVisible = BehaviorSubject.create(true)
    // One status channel, written by the ad player callbacks and read by observeAdPlayerStatus;
    // whichever ad is running owns it.
    private val adPlayerStatusSubject = BehaviorSubject.create(AdPlayerStatus.PREPARING)
    private val progressSubject: BehaviorSubject<Int?> = BehaviorSubject.create(0)
    private val isPlayingSubject = BehaviorSubject.create(false)

    // Holds -1 for a finished pre-roll and each finished mid-roll index; it is cleared only by
    // onContentChanged, not by onStreamLoaded.
    private val adShownForIndexes = mutableListOf<Int>()
    // Kept outside the stream so it survives resubscription; it stays null until the first value
    // arrives.
    private var lastAdEnabled: Boolean? = null

    // A null before the first enabled value becomes true, so ads count as on until told otherwise.
    // switchMap drops the running ad flow whenever the flag flips, and the outer
    // startWith(Loading) gives subscribers a state at once.
    fun interact(): Observable<AdPlayerState> = observeAdEnabled.interact()
        .doOnNext { enabled ->
            // save updated value to be used on resubscribe later
            lastAdEnabled = enabled
        }
        .startWith(lastAdEnabled) // restore last saved ad enabled state on re-subscribe without waiting for an update
        .map { it ?: true } // replace null with true until state is restored
        .distinctUntilChanged()
        .doOnNext { Log.d(this, "interactenabled=$it") }
        .switchMap(::observeAdPlayerState)
        .startWith(Loading)
        .distinctUntilChanged()
        .subscribeOn(Schedulers.io())
        .doOnCompleted { Log.d(this) { "on ad completed" } }
        .doOnNext { Log.d(this) { "on next ad state $it" } }

    // Config and the no-VPAID list are fetched once each time ads switch on; each new content
    // value cancels the previous content's flow through switchMap.
    private fun observeAdPlayerState(enabled: Boolean): Observable<AdPlayerState> =
        if (enabled) Single.zip(
            ConfigManager.getInstance().configAsync.toSingle(),
            NoVpaidDevicesListCache.get()
        ) { config, noVpaidDevicesList -> config to noVpaidDevicesList }
            .flatMapObservable { (config, noVpaidDevicesList) ->
                contentInfoSubject.switchMap { content ->

                    Log.d(
                        this,
                        "url=${content?.adsParams?.adUrlTemplate} adsDisabledForId=${adsDisabledForId(content?.contentId ?: " ")}"
                    )

                    // A content without ads params, or one disabled by id, yields Idle(true); a
                    // cleared content yields Idle(false).
                    if (content?.adsParams != null && !adsDisabledForId(content.contentId)) {
                        observeAdPlayerState(
                            content,
                            config,
                            noVpaidDevicesList,
                        )
                    } else Observable.just(Idle(content != null))
                }
            } else contentInfoSubject.map { Idle(it != null) }

    fun onPlaybackPositionChanged(vodPlaybackPosition: Int?) {
        progressSubject.onNext(vodPlaybackPosition)
    }

    fun onPlaybackStatusChanged(isPlaying: Boolean) {
        isPlayingSubject.onNext(isPlaying)
    }

    // Resets status to PREPARING before publishing the content, so the new flow does not read a
    // COMPLETED left from the previous ad.
    fun onStreamLoaded(contentId: String, adData: AdsParamsItem?) {
        if (lastHandledContentId != contentId) {
            lastHandledContentId = contentId
            adPlayerStatusSubject.onNext(AdPlayerStatus.PREPARING)
            contentInfoSubject.onNext(ContentInfo(contentId, adData))
        }
    }

    // Pushing null cancels any running ad flow, and clearing the shown indexes lets the next
    // content start with its pre-roll again.
    fun onContentChanged() {
        lastHandledContentId = null
        adShownForIndexes.clear()
        adPlayerStatusSubject.onNext(AdPlayerStatus.PREPARING)
        contentInfoSubject.onNext(null)
    }

    fun setAdControlsVisibility(visible: Boolean) {
        controlsVisible.onNext(visible)
    }

    private fun observeAdPlayerState(
        content: ContentInfo,
        config: ConfigItem,
        noVpaidDevicesList: NoVpaidDevicesList,
    ): Observable<AdPlayerState> {
        // Computed once per content; it is null when no VAST url can be built, and then every
        // built state is Idle(true).
        val params = getAdWebPlayerParams(content, config, noVpaidDevicesList)
        Log.d(this) { "observe ad player state with params $params" }

        // startWith(-1) makes the pre-roll run first; concatMap queues mid-roll indexes reached
        // during an ad until that ad completes.
        return observeMidRollIndexWhenReached(
            content.adsParams?.midRoll
        )
            .distinctUntilChanged()
            .startWith(-1)
            .concatMap { index ->
                Log.d(this) { "reached mid-roll index (-1 for preroll) $index" }
                // A null index (no mid-roll reached, playback paused) or an index already shown
                // yields Idle(true) at once.
                if (index != null && index !in adShownForIndexes) {
                    observeAdPlayerStatus(config)
                        .flatMap { status ->
                            val cParams =
                                if (index < 0) params else params?.copy(preRollCount = 1)
                            // Visibility changes rebuild the state without restarting the status
                            // flow.
                            controlsVisible.map { visible ->
                                status to buildState(
                                    content = content,
                                    adParams = cParams,
                                    adStatus = status,
                                    controlsEnabled = visible,
                                )
                            }
                        }
                        .takeUntil { it.first == COMPLETED }
                        .map { it.second }
                        .doOnCompleted {
                            // Runs only on normal completion. If the content or the enabled flag
                            // switches mid-ad, the stream is unsubscribed instead, the index stays
                            // unmarked and that ad can play again.
                            adShownForIndexes.add(index)
                        }
                } else Observable.just(Idle(true))
            }
    }

    private fun observeMidRollIndexWhenReached(params: MidRollParams?): Observable<Int?> {
        Log.d(this) { "observe mid-roll index with params $params" }
        // With no mid-roll params a single null is emitted, so only the pre-roll runs.
        if (params == null) return Observable.just(null)
        var currentMidRollIndex =
            -1 // last reached index, so each index is emitted only once
        return Observable
            .combineLatest(
                isPlayingSubject.distinctUntilChanged(),
                progressSubject.distinctUntilChanged()
            ) { isPlaying, position ->
                Log.d(this, "playback state changed $isPlaying $position")
                // An unknown position emits null instead of an index.
                position ?: return@combineLatest null
                val desiredMidRollIndex = params.getLastIndexBeforePosition(position)
                Log.d(this, "playback state change $isPlaying $desiredMidRollIndex")

                // Example: current starts at -1. While playing, a position whose desired index is
                // 0 sets current to 0 and emits 0. Later positions that still map to 0 emit null.
                // Seeking back so that it maps to -1 sets current to -1 but still emits null.
                // Paused playback always emits null.
                if (isPlaying && currentMidRollIndex != desiredMidRollIndex) {
                    currentMidRollIndex = desiredMidRollIndex
                    desiredMidRollIndex.takeIf { desiredMidRollIndex >= 0 }
                } else null
            }
    }

    // Active only with content, ad params and a player url, until the ad is completed;
    // LOADING and PREPARING are reported as the loading state
    private fun buildState(
        content: ContentInfo?,
        adParams: AdWebPlayerParams?,
        adStatus: AdPlayerStatus,
        controlsEnabled: Boolean
    ): AdPlayerState {
        // A blank preference counts as no player url.
        val playerUrl = AdPlayerUrlPreference.value.takeIf { it.isNotBlank() }

        return when {
            content == null -> Idle()
            adParams == null -> Idle(true)
            playerUrl == null -> Idle(true)
            adStatus == COMPLETED -> Idle(true)
            else -> Active(
                playerUrl = playerUrl,
                adParams = adParams,
                isControlsVisible = controlsEnabled,
                isLoadingState = adStatus == LOADING || adStatus == PREPARING,
                onAdSequenceStarted = ::onAdSequenceStarted,
                onAdSequenceFinished = ::onAdSequenceCompleted,
                onAdChunkStarted = ::onAdChunkStarted,
                onAdChunkFinished = ::onAdChunkCompleted
            )
        }
    }

    private fun getAdWebPlayerParams(
        content: ContentInfo?,
        config: ConfigItem,
        noVpaidDevicesList: NoVpaidDevicesList,
    ) = buildAdUrl(
        content = content,
        disableVPAID = noVpaidDevicesList.isNoVpaidDevice
    )?.let { url ->
        AdWebPlayerParams(
            url = url,
            preRollCount = content?.adsParams?.preRollCount ?: 1,
            timeoutSec = TimeUnit.MILLISECONDS.toSeconds(AdSettings.getInstance().vastResolvingTimeoutMs),
            useLocalCdnForVpaid = AdSettings.getInstance().localCdn,
            ignoreSkip = config.adsDisableProductId.isNotEmpty(),
            disableVPAID = noVpaidDevicesList.isNoVpaidDevice,
        )
    }

    // These four callbacks are handed to Active and are the only code that pushes LOADING, PLAYING
    // or COMPLETED into the status subject.
    private fun onAdSequenceStarted() {
        LogTv.d(this, "onAdSequenceStarted")
        adPlayerStatusSubject.onNext(AdPlayerStatus.LOADING)
    }

    private fun onAdChunkStarted() {
        LogTv.d(this, "onAdChunkStarted")
        adPlayerStatusSubject.onNext(AdPlayerStatus.PLAYING)
    }

    private fun onAdChunkCompleted() {
        LogTv.d(this, "onAdChunkCompleted")
        // Going back to LOADING between chunks makes the state show loading until the next chunk
        // starts.
        adPlayerStatusSubject.onNext(AdPlayerStatus.LOADING)
    }

    private fun onAdSequenceCompleted() {
        LogTv.d(this, "onAdSequenceCompleted")
        adPlayerStatusSubject.onNext(AdPlayerStatus.COMPLETED)
    }

    // Restarts from PREPARING; if the ad view stays in PREPARING longer than
    // the configured timeout, the ad is treated as completed
    private fun observeAdPlayerStatus(config: ConfigItem): Observable<AdPlayerStatus> {
        val timeout = config.adViewPreparingTimeout
        // Pushed when the inner flow is built, so the BehaviorSubject does not replay the last
        // ad's COMPLETED, which would end this ad at once.
        adPlayerStatusSubject.onNext(AdPlayerStatus.PREPARING)
        // switchMap cancels the timer as soon as any new status arrives. For example, with a 10000
        // ms timeout, staying in PREPARING for 10 s emits COMPLETED. With no timeout configured,
        // PREPARING can last with no limit.
        return adPlayerStatusSubject.switchMap { status ->
            if (status == PREPARING && timeout != null) {
                Observable.timer(timeout, TimeUnit.MILLISECONDS)
                    .map { COMPLETED }
                    .startWith(status)
            } else Observable.just(status)
        }
    }

    private fun buildAdUrl(content: ContentInfo?, disableVPAID: Boolean): String? {
        val vodId = content?.contentId ?: return null
        val adsParams = content.adsParams ?: return null
        val adUrlTemplate = adsParams.adUrlTemplate
        val serverPreference = AdSettings.getInstance().serverPreference
        val urlProvider: AdVastUrlProvider =
            if (serverPreference.default == serverPreference.value &&
                adUrlTemplate.isNotEmpty()
            )
                TemplateAdVastUrlProvider(vodId, adUrlTemplate, disableVPAID)
            else
                DefaultAdVastUrlProvider(vodId, disableVPAID)

        // A null vastUrl makes the whole set of player params null.
        return urlProvider.vastUrl?.toString()
    }

    enum class AdPlayerStatus {
        PREPARING,
        LOADING,
        PLAYING,
        COMPLETED
    }

    data class ContentInfo(
        val contentId: String,
        val adsParams: AdsParamsItem?,
    )
}
