package com.talnemex.smartphone.features.radio.page

import com.talnemex.api.Api
import com.talnemex.v3.fragment.ItemsPageFragment
import com.talnemex.v3.items.AudioItem
import com.talnemex.v3.items.ContentIdentity

/** The radio page (its "item"): the radio stations; choosing one plays it in the main screen's audio player. */
class RadioStationsPage : ItemsPageFragment() {
    override fun load() = run(Api().getRadioStations().toObservable()) { stations ->
        adapter.showItems(stations.map { AudioItem.fromDto(it, ContentIdentity.Type.RADIO_STATION) })
    }
}
