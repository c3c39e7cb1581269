package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName

/** A stream's single "heartbeat": the address called every [intervalSec] seconds. */
class HeartbeatDto(
    val url: String?,
    @SerializedName("interval")
    val intervalSec: Long
)
