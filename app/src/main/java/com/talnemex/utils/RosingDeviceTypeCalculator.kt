package com.talnemex.utils

import android.content.Context
import com.talnemex.v3.utils.DeviceType

/** Tells what kind of device the app runs on: a TV (leanback), a tablet (smallest width 600 dp and more) or a phone. */
object RosingDeviceTypeCalculator {
    class Result(val type: String)

    val deviceType: DeviceType
        get() = RosingDeviceTypeCalculatorDeviceType()

    fun calculate(context: Context) = Result(
        when {
            RosingDeviceTypeCalculatorHasLeanbackFeature() -> "tv"
            context.resources.configuration.smallestScreenWidthDp >= 600 -> "tablet"
            else -> "phone"
        }
    )
}
