/*
 * Pairs a nullable playable content item with the player controller state, so both can be handled
 * as one value.
 */
package com.talnemex.smartphone.screens.player.state

import com.talnemex.v3.items.PlayableContent

class ControllerStateWithContent(val playableContent: PlayableContent?, val controllerState: PlayerControllerState)
