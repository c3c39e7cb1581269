package com.talnemex.utils

/** Reports failures that the app survives: to the app's log. */
object CrashReporter {
    @JvmStatic
    fun nonFatal(tag: Any, error: Throwable) = LogTv.e(tag, "non-fatal: ", error)
}
