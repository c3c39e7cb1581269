package com.talnemex.v3.items

/** The date over a group of continue watching items. */
data class ContinueWatchingHeader(val text: String?)
