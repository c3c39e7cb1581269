package com.talnemex.utils

import java.util.Locale

/** Player times: "m:ss" under an hour, "h:mm:ss" from an hour on. */
object PlayerTimeFormatter {
    fun format(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = seconds / 60 % 60
        val rest = seconds % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
        else String.format(Locale.US, "%d:%02d", minutes, rest)
    }
}
