/*
 * Supplies the adult minimum age as a function value, re-reading the integer resource on each
 * call.
 */
package com.talnemex.cache

import com.talnemex.app.TvApplication
import com.talnemex.lib.R

internal object AdultMinAgeProvider : () -> Int {
    override fun invoke(): Int =
        TvApplication.getInstance().resources.getInteger(R.integer.adult_min_age)
}
