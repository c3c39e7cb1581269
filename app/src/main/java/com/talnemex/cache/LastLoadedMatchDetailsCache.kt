/*
 * Loads match details by id from the API, then converts the response with its toSingle method
 * using this object's NTP clock.
 */
package com.talnemex.cache

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.v3.items.MatchDetailsItem
import rx.Single

object LastLoadedMatchDetailsCache : LastLoadedItemCache<MatchDetailsItem, String>() {
    private val api: Api = Api()
    internal val ntp: Ntp = Ntp.getInstance(TvApplication.getInstance())

    override fun load(id: String): Single<MatchDetailsItem> = api.getMatchDetails(id)
            .flatMap { it.toSingle(ntp) }
}
