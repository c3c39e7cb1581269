package com.talnemex.v3.dto

/**
 * A stream's ads: the VAST template, how many pre-roll ads and where the mid-rolls are (seconds
 * into the content).
 */
data class AdsParamsItem(
    val adUrlTemplate: String,
    val preRollCount: Int?,
    val midRoll: MidRollParams?
) {
    /** The mid-roll points, in milliseconds. */
    data class MidRollParams(val positionsMs: List<Int>) {
        /** The index of the last point at or before [position], -1 if none. */
        fun getLastIndexBeforePosition(position: Int?): Int =
            position?.let { positionsMs.indexOfLast { point -> point <= it } } ?: -1
    }

    companion object {
        fun from(dto: AdsDto?): AdsParamsItem? = dto?.let {
            AdsParamsItem(
                it.url_template.orEmpty(),
                it.preroll_count,
                it.midrolls?.takeIf { points -> points.isNotEmpty() }?.let { points -> MidRollParams(points.sorted().map { s -> s * 1000 }) }
            )
        }
    }
}

/** A stream's "ads" object. */
class AdsDto(val url_template: String?, val preroll_count: Int?, val midrolls: List<Int>?)
