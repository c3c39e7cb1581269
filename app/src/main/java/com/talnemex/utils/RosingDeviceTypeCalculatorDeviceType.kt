package com.talnemex.utils

import com.talnemex.app.TvApplication
import com.talnemex.v3.utils.DeviceType

/**
 * Lambda that recomputes the device type on each call, mapping the calculator's type string and
 * sending unknown strings to OTHER.
 */
internal val RosingDeviceTypeCalculatorDeviceType = {
        when (RosingDeviceTypeCalculator.calculate(TvApplication.getInstance()).type) {
            "tv" -> DeviceType.SMARTTV
            "tablet" -> DeviceType.TABLET
            "phone" -> DeviceType.MOBILE
            "stb" -> DeviceType.STB
            else -> DeviceType.OTHER
        }
}
