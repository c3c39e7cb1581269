package com.talnemex.smartphone.screens.player.state

/** What the player's navigation button does: minimize the player, go back to the parent content, or close. */
enum class NavigationButtonMode { MINIMIZE, BACK, CLOSE }
