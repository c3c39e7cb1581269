package com.talnemex.iot.interfaces.senml

/**
 * Arithmetic on SenML numbers: whole numbers stay whole (Long), others become Double. A missing
 * operand counts as 0 when the other is present.
 */
object NumbersHelper {
    fun plus(first: Number?, second: Number?): Number? = combine(first, second, Long::plus, Double::plus)

    /** [first] less [second]; null when [first] is missing. */
    fun minus(first: Number?, second: Number?): Number? =
        first?.let { combine(it, second, Long::minus, Double::minus) }

    private fun combine(
        first: Number?,
        second: Number?,
        longs: (Long, Long) -> Long,
        doubles: (Double, Double) -> Double
    ): Number? = when {
        first == null && second == null -> null
        first.isWhole() && second.isWhole() -> longs(first?.toLong() ?: 0L, second?.toLong() ?: 0L)
        else -> doubles(first?.toDouble() ?: 0.0, second?.toDouble() ?: 0.0)
    }

    private fun Number?.isWhole() = this == null || this is Long || this is Int || this is Short || this is Byte
}
