package com.talnemex.iot.interfaces.senml

import kotlin.math.abs

object ActionSenMLCreator {
    /**
     * @param actions list of name to value to time
     */
    fun <T> create(actions: List<Triple<String, T, Number>>): SenMLPack {
        val pack = SenMLPack(baseTime = 0)
        actions.map {
            SenMLRecord(pack, it.first, it.second, time = it.third)
        }.forEach {
            pack.records.add(it)
        }
        return pack
    }

    /**
     * Values step by at least one unit toward end; with start 0 and end 25 the step is 2, so
     * end itself is appended after 24.
     */
    fun createSmooth(name: String, start: Int, end: Int, timeMillis: Long): SenMLPack? {
        // roughly ten steps between start and end, at least one unit each
        val step = (abs(start - end) / 10).coerceAtLeast(1)
        val rangeProgression = if (start > end) start downTo end else start..end
        val range = (rangeProgression step step).toList().let { if (it.last() != end) it + end else it }
        // Integer division happens first: 1000 ms over 11 values gives 90 ms, so record times are
        // 0, 0.09, 0.18 seconds.
        val timeStep = (timeMillis / range.count()).toDouble() / 1000
        return create(range.mapIndexed { index, value -> Triple(name, value.toInt(), index * timeStep) })
    }

}
