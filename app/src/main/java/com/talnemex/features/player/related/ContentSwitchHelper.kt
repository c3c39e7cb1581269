package com.talnemex.features.player.related

import com.talnemex.v3.items.WithContentIdentity

/** Switches to the content [offset] places from the current one in a list, going round at its ends. */
class ContentSwitchHelper(private val switchTo: (WithContentIdentity) -> Unit) {
    fun switchContentWithIndexOffset(currentId: String, items: List<WithContentIdentity>, offset: Int) {
        val index = items.indexOfFirst { it.identity.id == currentId }
        if (index >= 0 && items.size > 1) {
            switchTo(items[Math.floorMod(index + offset, items.size)])
        }
    }
}
