package com.talnemex.v3.items

/** An episode as the details list shows it: the episode of its season. */
typealias ShortEpisodeItem = EpisodeInSeriesItem
