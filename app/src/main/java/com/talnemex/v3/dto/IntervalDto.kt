package com.talnemex.v3.dto

/** A span of time in ms since the epoch, e.g. a catchup blackout. */
class IntervalDto(val start_at: Long, val end_at: Long)
