package com.talnemex.iot.interfaces.senml

import com.talnemex.kotlin.extensions.enums.WithKey

/**
 * Each key is the SenML unit string that getKey returns.
 */
enum class MeasureUnit(private val key: String) : WithKey {
    CELSIUS("Cel"),
    HUMIDITY("%RH"),
    KILOGRAM("kg"),
    LUX("lx"),
    MMHG("mmHg"),
    WATT("W"),
    HERTZ("Hz"),
    NOTHING("n0thing"), //equivalent of null for humans
    ;

    override fun getKey(): String = key
}
