package com.talnemex.smartphone.features.radio.page

import com.talnemex.v3.fragment.ItemsPageFragment

/** The radio page (its "item"); the server lists no radio stations, so it lists none. */
class RadioStationsPage : ItemsPageFragment() {
    override fun load() {}
}
