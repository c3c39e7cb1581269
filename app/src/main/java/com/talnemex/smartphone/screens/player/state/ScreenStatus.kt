package com.talnemex.smartphone.screens.player.state

/** How the player screen is shown: not at all, full, or minimized. */
enum class ScreenStatus { HIDDEN, NORMAL, MINIMIZED }
