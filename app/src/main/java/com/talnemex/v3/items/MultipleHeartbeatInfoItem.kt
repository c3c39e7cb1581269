/*
 * Converts a heartbeat DTO into an immutable item that holds its interval in milliseconds and
 * keeps action URLs only when they contain non-blank text.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.MultipleHeartbeatDto
import java.util.concurrent.TimeUnit

data class MultipleHeartbeatInfoItem(
    val name: String?,
    val intervalMs: Long,
    val actions: HeartbeatActions
) {
    companion object {
        /**
         * Seconds become milliseconds, so an intervalSec of 30 gives 30000, and an overflowing
         * value clamps to Long.MAX_VALUE; a blank URL becomes null, the same as a missing one.
         */
        fun fromDto(dto: MultipleHeartbeatDto) = MultipleHeartbeatInfoItem(
            name = dto.name,
            intervalMs = TimeUnit.SECONDS.toMillis(dto.intervalSec),
            actions = HeartbeatActions(
                onStartUrl = dto.actions.onStartUrl?.takeIf { it.isNotBlank() },
                onHeartbeatUrl = dto.actions.onHeartbeatUrl?.takeIf { it.isNotBlank() },
                onPauseUrl = dto.actions.onPauseUrl?.takeIf { it.isNotBlank() },
                onResumeUrl = dto.actions.onResumeUrl?.takeIf { it.isNotBlank() },
                onRewindUrl = dto.actions.onRewindUrl?.takeIf { it.isNotBlank() },
                onStopUrl = dto.actions.onStopUrl?.takeIf { it.isNotBlank() }
            )
        )
    }
}
