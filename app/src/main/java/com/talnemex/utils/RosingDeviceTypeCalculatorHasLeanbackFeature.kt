/*
 * Lambda reading the is_leanback boolean resource on each call.
 */
package com.talnemex.utils

import com.talnemex.app.TvApplication

internal val RosingDeviceTypeCalculatorHasLeanbackFeature = {
    TvApplication.getInstance().resources.getBoolean(com.talnemex.lib.R.bool.is_leanback)
}
