/*
 * Maps a reading kind to the key of its measurement unit, for labelling values.
 */
package com.talnemex.iot.interfaces.device

import com.talnemex.iot.interfaces.senml.MeasureUnit

fun IndicationType.getMeasureUnitKey(): String {
    return when (this) {
        IndicationType.TARGET_TEMPERATURE,
        IndicationType.TEMPERATURE -> MeasureUnit.CELSIUS.key
        IndicationType.HUMIDITY -> MeasureUnit.HUMIDITY.key
        IndicationType.WEIGHT -> MeasureUnit.KILOGRAM.key
        IndicationType.LUMINOSITY -> MeasureUnit.LUX.key
        IndicationType.PRESSURE -> MeasureUnit.MMHG.key
        // Day, night and power electricity readings all use the watt key.
        IndicationType.ELECTRICITY_NIGHT -> MeasureUnit.WATT.key
        IndicationType.ELECTRICITY_DAY -> MeasureUnit.WATT.key
        IndicationType.ELECTRICITY_POWER -> MeasureUnit.WATT.key
        else -> MeasureUnit.NOTHING.key
    }
}
