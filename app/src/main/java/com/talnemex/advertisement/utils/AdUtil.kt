package com.talnemex.advertisement.utils

/** The device's advertising id. */
object AdUtil {
    /**
     * The id comes from Google Play services' advertising id provider, which this build does not
     * include: none.
     */
    @JvmStatic
    fun getAdvertisingId(): String? = null
}
