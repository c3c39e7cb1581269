package com.talnemex.utils

import android.os.Bundle
import java.util.Arrays

object BundleUtils {
    /** Whether the bundles hold the same keys with equal values (nested bundles compared alike). */
    @JvmStatic
    fun equals(first: Bundle?, second: Bundle?): Boolean {
        if (first == null || second == null) return first === second
        if (first.keySet() != second.keySet()) return false
        return first.keySet().all { key ->
            @Suppress("DEPRECATION")
            val a = first.get(key)
            @Suppress("DEPRECATION")
            val b = second.get(key)
            if (a is Bundle && b is Bundle) equals(a, b) else Arrays.deepEquals(arrayOf<Any?>(a), arrayOf<Any?>(b))
        }
    }
}
