/*
 * Holds one resolved SenML entry tied to its pack. fillDto turns it back into wire form by
 * subtracting the pack's base value, sum and times.
 */
package com.talnemex.iot.interfaces.senml

open class SenMLRecord<T>(
    private val parent: SenMLPack,
    val name: String? = null,
    val value: T? = null,
    var unit: String? = null,
    var time: Number? = null,
    var sum: Number? = null,
    var updateTime: Number? = null,
) {
    fun fillDto(dto: SenMLDto): SenMLDto {
        dto.apply {
            name = this@SenMLRecord.name
            // Only a Number, String, Boolean or ByteArray fills a value field; any other value
            // leaves them all unset. Bytes are decoded as UTF-8, mirroring how addRecord encodes
            // them.
            when (val value = this@SenMLRecord.value) {
                is Number -> this.value = NumbersHelper.minus(value, parent.baseValue)
                is String -> stringValue = value
                is Boolean -> booleanValue = value
                is ByteArray -> dataValue = String(value, Charsets.UTF_8)

            }
            unit = this@SenMLRecord.unit
            valueSum = NumbersHelper.minus(sum, parent.baseSum)
            updateTime = NumbersHelper.minus(this@SenMLRecord.updateTime, parent.baseTime)
            time = NumbersHelper.minus(this@SenMLRecord.time, parent.baseTime)
        }
        return dto
    }
}
