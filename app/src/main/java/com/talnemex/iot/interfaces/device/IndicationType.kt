/*
 * Enumerates the kinds of reading or control a device exposes, each with a text tag.
 */
package com.talnemex.iot.interfaces.device

/**
 * Each tag is the constant name in lowercase with digits kept, for example TRIGGER2 becomes
 * trigger2.
 */
enum class IndicationType(val tag:String) {
    TEMPERATURE("temperature"),
    TARGET_TEMPERATURE("target_temperature"),
    HUMIDITY("humidity"),
    PRESSURE("pressure"),
    LUMINOSITY("luminosity"),
    WEIGHT("weight"),
    ELECTRICITY_DAY("electricity_day"),
    ELECTRICITY_NIGHT("electricity_night"),
    ELECTRICITY_POWER("electricity_power"),
    ELECTRICITY_POWER2("electricity_power2"),
    MULTI_INPUT("multi_input"),
    TRIGGER("trigger"),
    TRIGGER2("trigger2"),
    BRIGHTNESS("brightness"),
    COLOR("color"),
    TOGGLE("toggle")
}
