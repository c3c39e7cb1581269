package com.talnemex.v3.interactors.accessability

import com.talnemex.cache.AdultMinAgeProvider
import com.talnemex.cache.ProfileCache
import com.talnemex.utils.ConfigManager
import com.talnemex.utils.EulaAcceptedPreference
import com.talnemex.utils.SentenceWithLinksFactory
import com.talnemex.utils.UserChangeNotifier
import com.talnemex.v3.entities.WatchProgressCache
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.PurchaseOptions
import com.talnemex.v3.items.WatchAvailabilityState
import rx.Observable

/**
 * Whether a content may be watched, as its playable info and the user decide, in this order: a
 * content for signed-in users needs one; a content the user has no right to waits for the payment
 * of the product they bought for it, or is to be bought (its purchase options); an adult content
 * asks whether the user is an adult (and stays blocked when they said no); a content with a licence
 * agreement needs it accepted. Then it is ready, behind the parental PIN when its info asks for it.
 * Changes of the user, the adult answer, the acceptance and the watch progress are followed.
 */
class ObserveWatchAvailabilityStateInteractor {

    fun interact(info: PlayableContentInfo): Observable<WatchAvailabilityState> = Observable.combineLatest(
        UserChangeNotifier.getInstance().observeUserAuthorized(),
        ProfileCache.observeAdult(),
        EulaAcceptedPreference.observe(),
        WatchProgressCache.observeProgresses(listOf(info.content.id)).onErrorReturn { emptyMap() }.startWith(emptyMap<String, Int>())
    ) { authorized, adult, eulaAccepted, progresses ->
        val minAge = info.minAge ?: 0
        when {
            info.authRequired && !authorized -> WatchAvailabilityState.WithPurchases.AuthRequired(info.purchaseOptions ?: PurchaseOptions())
            info.purchaseUnpaid -> WatchAvailabilityState.UnpaidSubscription
            info.purchaseOptions != null -> WatchAvailabilityState.WithPurchases.PurchaseRequired(info.purchaseOptions)
            minAge >= AdultMinAgeProvider() && adult.value == null -> WatchAvailabilityState.AdultCheckRequired(minAge)
            minAge >= AdultMinAgeProvider() && adult.value == false -> WatchAvailabilityState.BlockedByAgeRestriction(minAge)
            info.eulaRequired && !eulaAccepted -> WatchAvailabilityState.EulaAcceptanceRequired(
                SentenceWithLinksFactory.instance.createSignUpLicenseSentence(ConfigManager.getInstance().config)
            )
            else -> WatchAvailabilityState.ReadyToWatch(info.pinRequired, progresses[info.content.id]?.takeIf { it > 0 }?.toFloat())
        }
    }.distinctUntilChanged()
}
