package com.talnemex.utils

/** The Kotlin side of [LogTv]: a message may be given lazily. */
object Log {
    @JvmStatic
    fun d(tag: Any, message: String) = LogTv.d(tag, message)

    @JvmStatic
    fun d(tag: Any, message: () -> String) = LogTv.d(tag, message())

    @JvmStatic
    fun e(error: Throwable) = LogTv.e(LogTv, error)

    @JvmStatic
    fun e(tag: Any, error: Throwable?) = LogTv.e(tag, error)
}
