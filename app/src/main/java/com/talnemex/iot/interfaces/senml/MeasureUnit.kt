package com.talnemex.iot.interfaces.senml

import com.talnemex.kotlin.extensions.enums.WithKey

/**
 * Each key is the SenML unit string.
 */
enum class MeasureUnit(override val key: String) : WithKey {
    CELSIUS("Cel"),
    HUMIDITY("%RH"),
    KILOGRAM("kg"),
    LUX("lx"),
    MMHG("mmHg"),
    WATT("W"),
    HERTZ("Hz"),
    NOTHING("n0thing"), //equivalent of null for humans
    ;
}
