/*
 * Action that, given a player screen view, opens the player for the stored content item's identity
 * through that view's router.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.items.WithContentIdentity

class SwitchToRelatedContentAction(
    private val contentItem: WithContentIdentity
) : (OnlinePlayerScreen.View) -> Unit {
    override fun invoke(receiver: OnlinePlayerScreen.View) {
        receiver.router.showPlayer(contentItem.identity)
    }
}
