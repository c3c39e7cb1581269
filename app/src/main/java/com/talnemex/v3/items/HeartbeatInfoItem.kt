package com.talnemex.v3.items

import com.talnemex.v3.dto.HeartbeatDto
import java.util.concurrent.TimeUnit

/** A stream's single heartbeat; none without an address. */
data class HeartbeatInfoItem(val url: String, val intervalMs: Long) {
    companion object {
        fun from(dto: HeartbeatDto?) = dto?.url?.takeIf { it.isNotBlank() }?.let {
            HeartbeatInfoItem(it, TimeUnit.SECONDS.toMillis(dto.intervalSec))
        }
    }
}
