package com.talnemex.ad

/** What the web ad player is given: the VAST [url] and how to play it. */
data class AdWebPlayerParams(
    val url: String,
    val preRollCount: Int,
    val timeoutSec: Long,
    val useLocalCdnForVpaid: Boolean,
    val ignoreSkip: Boolean,
    val disableVPAID: Boolean
)
