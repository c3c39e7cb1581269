package com.talnemex.kotlin.extensions.utils

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * A Bundle of the pairs: null, strings, numbers, booleans, Bundle, Parcelable or Serializable values.
 * Typed as a nullable Bundle, like the page arguments it makes.
 */
fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle? = Bundle(pairs.size).apply {
    for ((key, value) in pairs) {
        when (value) {
            null -> putString(key, null)
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Boolean -> putBoolean(key, value)
            is Double -> putDouble(key, value)
            is Bundle -> putBundle(key, value)
            is Parcelable -> putParcelable(key, value)
            is Serializable -> putSerializable(key, value)
            else -> throw IllegalArgumentException("Can't put ${value.javaClass.name} for \"$key\" in a Bundle")
        }
    }
}
