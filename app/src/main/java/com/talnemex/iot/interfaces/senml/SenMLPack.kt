/*
 * Models a SenML pack: base fields shared by its records, plus the list of records. fromDto reads
 * the base fields from the first DTO and turns every DTO into a typed record, adding the base
 * value, time and sum. toDto reverses this: it writes the base fields into the first DTO only, and
 * SenMLRecord.fillDto subtracts the same bases.
 */
package com.talnemex.iot.interfaces.senml

class SenMLPack(
    val name: String? = null,
    val baseValue: Number? = null,
    val baseTime: Number? = null,
    val baseUnit: String? = null,
    val baseSum: Number? = null,
    val version: Number? = null // Version of the base SenML.
) {
    val records = mutableListOf<SenMLRecord<*>>()

    fun hasRecords() = records.isNotEmpty()

    fun addRecord(senmlDto: SenMLDto) {
        // Value kinds are checked in the order boolean, string, number, data, so a DTO carrying
        // several keeps only the first one found; with none, the record's value is null.
        val senmlRecord = when {
            senmlDto.booleanValue != null -> SenMLRecord<Boolean>(this, senmlDto.name, senmlDto.booleanValue)
            senmlDto.stringValue != null -> SenMLRecord<String>(this, senmlDto.name, senmlDto.stringValue)
            senmlDto.value != null -> SenMLRecord<Number>(this, senmlDto.name, NumbersHelper.plus(senmlDto.value, baseValue))
            senmlDto.dataValue != null -> SenMLRecord<ByteArray>(this, senmlDto.name, senmlDto.dataValue?.toByteArray())
            else -> SenMLRecord<Any>(this, senmlDto.name, null)
        }
        // Times and sum are stored with the base added, so fillDto has to subtract the same base
        // to restore the relative form.
        senmlRecord.time = NumbersHelper.plus(senmlDto.time, baseTime)
        senmlRecord.updateTime = NumbersHelper.plus(senmlDto.updateTime, baseTime)
        senmlRecord.sum = NumbersHelper.plus(senmlDto.valueSum, baseSum)
        senmlRecord.unit = senmlDto.unit

        records.add(senmlRecord)
    }


    /**
     * Only the first DTO gets the base fields, which matches fromDto reading them from the first
     * element.
     */
    fun toDto(): List<SenMLDto> =
        records.mapIndexed { index, record -> record.fillDto(if (index == 0) SenMLDto(name, baseTime, baseUnit, baseValue, baseSum, version) else SenMLDto()) }


    companion object {
        fun fromDto(listDto: List<SenMLDto>): SenMLPack? {
            val senMLPack = listDto.firstOrNull()?.run {
                // When the base time is missing, it defaults to the current time in seconds as a
                // Double.
                SenMLPack(
                    baseName,
                    baseValue, baseTime
                        ?: System.currentTimeMillis() / 1000.0,
                    baseUnit,
                    baseSum,
                    version
                )
            }

            // The first DTO, which holds the base fields, is also added as a record; an empty list
            // gives null.
            listDto.forEach {
                senMLPack?.addRecord(it)
            }
            return senMLPack
        }
    }
}
