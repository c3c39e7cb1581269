/*
 * A sleep timer choice with its duration in seconds and display name.
 */
package com.talnemex.smartphone.screens.player.items

data class SleepTimerOption(
    val durationSec: Int,
    val name: String
)
